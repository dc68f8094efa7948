package com.facebook.react.bridge;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);
}
