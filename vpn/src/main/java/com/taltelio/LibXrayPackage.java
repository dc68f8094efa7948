/*
 * Registers LibXrayModule with React Native through Kotlin's listOf, giving one new module per
 * createNativeModules call and an empty view manager list.
 */
package com.taltelio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class LibXrayPackage implements ReactPackage {
    @Override
    public List<ReactContextBaseJavaModule> createNativeModules(ReactApplicationContext reactContext) {
        return CollectionsKt.listOf(new LibXrayModule(reactContext));
    }
    
    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        return CollectionsKt.emptyList();
    }

    /**
     * Returns null for any name, so createNativeModules is the only source of the module.
     */
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        return null;
    }
}
