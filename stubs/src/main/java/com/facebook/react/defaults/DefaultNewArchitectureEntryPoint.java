package com.facebook.react.defaults;

import com.facebook.react.common.ReleaseLevel;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The new-architecture entry point: the release level of the feature flags and fabric. */
public class DefaultNewArchitectureEntryPoint {
    public static ReleaseLevel releaseLevel = ReleaseLevel.STABLE;
    public static boolean fabricEnabled;
}
