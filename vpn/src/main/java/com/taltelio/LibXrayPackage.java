package com.taltelio;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import unnamed.c41;
import unnamed.df0;
import unnamed.er;
import unnamed.zy;

public final class LibXrayPackage implements c41 {
    @Override
    public List<ReactContextBaseJavaModule> createNativeModules(ReactApplicationContext reactContext) {
        df0.n(reactContext, "reactContext");
        return er.q(new LibXrayModule(reactContext));
    }
    
    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        df0.n(reactContext, "reactContext");
        return zy.i;
    }

    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        df0.n(name, "name");
        df0.n(reactContext, "reactContext");
        return null;
    }
}
