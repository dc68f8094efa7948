package com.taltelio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UserType {
    INTERNATIONAL, IRANIAN_CONSUMER, IRANIAN_VENDOR;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
