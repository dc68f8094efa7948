package com.taltelio;

import kotlin.enums.EnumEntries;

public enum UserType {
    INTERNATIONAL, IRANIAN_CONSUMER, IRANIAN_VENDOR;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
