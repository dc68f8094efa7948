package com.taltelio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SessionStatus {
    ACTIVE("active"), 
    COMPLETED("completed"), 
    DISCONNECTED("disconnected");
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;
    
    private SessionStatus(String value) {
        this.value = value;
    }
    
    public final String getValue() {
        return value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
