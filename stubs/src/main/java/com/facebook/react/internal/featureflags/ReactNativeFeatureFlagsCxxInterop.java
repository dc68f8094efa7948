package com.facebook.react.internal.featureflags;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public class ReactNativeFeatureFlagsCxxInterop {
    public static void override(Object flags) {
    }
}
