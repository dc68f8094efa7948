/*
 * Builds the React context and its modules synchronously on the first getCurrentReactContext call.
 * In React Native that method gives null until the context has been created in the background.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/**
 * Builds the native modules of the host's packages and calls their @ReactMethod methods as the
 * bridge does for JavaScript.
 */
public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /** The current React context, made with the modules on first use. */
    @SuppressWarnings("unchecked")
    public synchronized ReactApplicationContext getCurrentReactContext() {
        if (context == null) {
            context = new ReactApplicationContext(application);
            for (ReactPackage pkg : packages) {
                for (Object module : (List<Object>) pkg.createNativeModules(context)) {
                    modules.put(((NativeModule) module).getName(), (NativeModule) module);
                }
            }
        }
        return context;
    }

    public void onHostResume(Activity activity) {
        getCurrentReactContext().setCurrentActivity(activity);
    }

    public Map<String, NativeModule> getModules() {
        getCurrentReactContext();
        return modules;
    }

    /** Calls module.method(args..., promise) and hands back the promise. */
    public PromiseImpl call(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = getModules().get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                System.arraycopy(args, 0, values, 0, args.length);
                PromiseImpl promise = new PromiseImpl();
                if (types.length == args.length + 1 && types[args.length] == Promise.class) {
                    values[args.length] = promise;
                }
                method.invoke(module, values);
                return promise;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }
}
