package com.facebook.react.common;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The release levels of React Native's feature flags, in React Native's own order. */
public enum ReleaseLevel { EXPERIMENTAL, CANARY, STABLE }
