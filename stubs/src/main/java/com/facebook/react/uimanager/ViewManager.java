package com.facebook.react.uimanager;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public abstract class ViewManager<T, C> {
}
