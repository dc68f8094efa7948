package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** A package of native modules and view managers. */
@SuppressWarnings("rawtypes")
public interface ReactPackage {
    List createNativeModules(ReactApplicationContext reactContext);

    List createViewManagers(ReactApplicationContext reactContext);
}
