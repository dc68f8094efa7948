package com.taltelio;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import unnamed.c41;

public final class LibXrayPackage implements c41 {
    @Override
    public List<ReactContextBaseJavaModule> createNativeModules(ReactApplicationContext reactContext) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        return kotlin.collections.CollectionsKt.listOf(new LibXrayModule(reactContext));
    }
    
    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        return kotlin.collections.CollectionsKt.emptyList();
    }

    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reactContext, "reactContext");
        return null;
    }
}
