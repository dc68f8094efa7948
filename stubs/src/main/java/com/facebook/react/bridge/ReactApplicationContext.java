package com.facebook.react.bridge;

import android.content.Context;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}
