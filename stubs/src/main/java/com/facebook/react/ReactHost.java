package com.facebook.react;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The React host made from a React Native host. */
public class ReactHost {
    public final ReactNativeHost host;

    public ReactHost(ReactNativeHost host) {
        this.host = host;
    }
}
