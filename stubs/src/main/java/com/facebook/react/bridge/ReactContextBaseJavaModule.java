package com.facebook.react.bridge;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
