/*
 * Enumerates session states, each carrying the lowercase string returned by getValue.
 */
package com.taltelio;

public enum SessionStatus {
    ACTIVE("active"), 
    COMPLETED("completed"), 
    DISCONNECTED("disconnected");
    
    private final String value;
    
    private SessionStatus(String value) {
        this.value = value;
    }
    
    public final String getValue() {
        return value;
    }
}
