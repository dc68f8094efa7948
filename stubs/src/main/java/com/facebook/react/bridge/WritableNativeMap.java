package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }

    @Override public void putDouble(String key, double value) { values.put(key, value); }

    @Override public void putInt(String key, int value) { values.put(key, value); }

    @Override public void putString(String key, String value) { values.put(key, value); }

    @Override public void putNull(String key) { values.put(key, null); }

    @Override public void putMap(String key, WritableMap value) { values.put(key, value == null ? null : value.toHashMap()); }

    @Override public void putArray(String key, WritableArray value) { values.put(key, value == null ? null : value.toArrayList()); }

    @Override public Map<String, Object> toHashMap() { return values; }

    @Override public String toString() { return values.toString(); }
}
