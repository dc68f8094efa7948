/*
 * Registers InstallAPKModule with React Native: each createNativeModules call returns a new list
 * holding one fresh module, and no view managers are supplied.
 */
package com.taltelio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallAPKPackage implements ReactPackage {
    
    /**
     * This is not an override, and it returns null for every name, so the module comes only from
     * createNativeModules.
     */
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        return null;
    }
    
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
    
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new InstallAPKModule(reactContext));
        return modules;
    }
}
