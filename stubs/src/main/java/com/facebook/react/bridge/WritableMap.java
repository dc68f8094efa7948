package com.facebook.react.bridge;

import java.util.Map;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public interface WritableMap {
    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putNull(String key);

    void putMap(String key, WritableMap value);

    void putArray(String key, WritableArray value);

    Map<String, Object> toHashMap();
}
