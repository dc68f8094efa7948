package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The promise the bridge hands a module: keeps how it settled for the JavaScript side. */
public class PromiseImpl implements Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile Throwable error;

    @Override
    public void resolve(Object value) {
        this.value = value;
        settled.countDown();
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.error = throwable;
        settled.countDown();
    }

    public boolean isSettled() {
        return settled.getCount() == 0;
    }

    public boolean await(long millis) throws InterruptedException {
        return settled.await(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        return code != null ? "rejected " + code + ": " + message : "resolved " + value;
    }
}
