package com.taltelio;

import kotlin.enums.EnumEntries;

import unnamed.u41;

public enum UserType {
    INTERNATIONAL, IRANIAN_CONSUMER, IRANIAN_VENDOR;

    private static final EnumEntries $ENTRIES = u41.w(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
