package com.facebook.react.soloader;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public final class OpenSourceMergedSoMapping {
    public static final OpenSourceMergedSoMapping INSTANCE = new OpenSourceMergedSoMapping();
}
