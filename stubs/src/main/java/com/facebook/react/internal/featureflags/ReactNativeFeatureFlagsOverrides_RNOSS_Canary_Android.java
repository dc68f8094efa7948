package com.facebook.react.internal.featureflags;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** A set of React Native feature flags. */
public class ReactNativeFeatureFlagsOverrides_RNOSS_Canary_Android {
}
