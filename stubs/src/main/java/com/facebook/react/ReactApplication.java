package com.facebook.react;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** An application that holds a React Native host. */
public interface ReactApplication {
    ReactHost getReactHost();

    ReactNativeHost getReactNativeHost();
}
