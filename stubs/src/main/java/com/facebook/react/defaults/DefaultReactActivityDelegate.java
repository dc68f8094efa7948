package com.facebook.react.defaults;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The default activity delegate, with the fabric switch. */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    public final boolean fabricEnabled;

    public DefaultReactActivityDelegate(Activity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }
}
