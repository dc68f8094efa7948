package com.google.firebase.messaging;

import java.util.Map;

/** Stand-in for a Firebase push message: its data pairs. */
public class d {
    public final Map<String, String> data;

    public d(Map<String, String> data) {
        this.data = data;
    }
}
