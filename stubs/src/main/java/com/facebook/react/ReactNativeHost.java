package com.facebook.react;

import android.app.Application;

import java.util.List;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The React Native host: its packages and the instance manager made from them. */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract List<ReactPackage> getPackages();

    public abstract String getJSMainModuleName();

    public abstract boolean getUseDeveloperSupport();

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }
}
