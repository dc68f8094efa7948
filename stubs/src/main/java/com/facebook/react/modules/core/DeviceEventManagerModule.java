package com.facebook.react.modules.core;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object params);
    }
}
