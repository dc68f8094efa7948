package com.facebook.react.bridge;

import java.util.List;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public interface WritableArray {
    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushNull();

    void pushMap(WritableMap value);

    void pushArray(WritableArray value);

    List<Object> toArrayList();
}
