package com.facebook.react.bridge;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
