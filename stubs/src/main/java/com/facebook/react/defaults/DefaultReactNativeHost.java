package com.facebook.react.defaults;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The default host, with its new-architecture and Hermes switches. */
public abstract class DefaultReactNativeHost extends ReactNativeHost {
    protected DefaultReactNativeHost(Application application) {
        super(application);
    }

    public boolean isNewArchEnabled() {
        return false;
    }

    public Boolean isHermesEnabled() {
        return Boolean.FALSE;
    }

    public ReactHost toReactHost$ReactAndroid_release(Context context, Object jsEngine) {
        return new ReactHost(this);
    }
}
