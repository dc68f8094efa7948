package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The React activity: its delegate puts up the root view; resuming makes it the current activity. */
public abstract class ReactActivity extends Activity {
    protected abstract ReactActivityDelegate createReactActivityDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createReactActivityDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().onHostResume(this);
    }
}
