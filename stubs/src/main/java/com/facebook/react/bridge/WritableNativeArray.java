package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override public void pushBoolean(boolean value) { values.add(value); }

    @Override public void pushDouble(double value) { values.add(value); }

    @Override public void pushInt(int value) { values.add(value); }

    @Override public void pushString(String value) { values.add(value); }

    @Override public void pushNull() { values.add(null); }

    @Override public void pushMap(WritableMap value) { values.add(value == null ? null : value.toHashMap()); }

    @Override public void pushArray(WritableArray value) { values.add(value == null ? null : value.toArrayList()); }

    @Override public List<Object> toArrayList() { return values; }

    @Override public String toString() { return values.toString(); }
}
