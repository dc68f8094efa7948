package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The app's context as modules see it; events emitted to JavaScript are kept in order. */
public class ReactContext extends ContextWrapper {

    /** One event sent to the JavaScript side. */
    public static final class JSEvent {
        public final String name;
        public final Object params;

        JSEvent(String name, Object params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public final List<JSEvent> emittedEvents = new CopyOnWriteArrayList<>();
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> type) {
        if (type != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + type.getName());
        }
        return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) (name, params) -> emittedEvents.add(new JSEvent(name, params));
    }
}
