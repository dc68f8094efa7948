/*
 * Starts the Android application and hosts React Native. A DefaultReactNativeHost held in a field
 * supplies the JS entry module, the package list, and the Hermes and new-architecture switches,
 * and getReactHost turns that host into a ReactHost. onCreate runs in a fixed order: memory
 * tuning, native loader setup, feature-flag overrides chosen by release level, turning Fabric on,
 * then er.r(). onTerminate calls the optimizer cleanup.
 */
package com.taltelio;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Canary_Android;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Experimental_Android;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import unnamed.e9;
import unnamed.er;
import unnamed.sz0;
import unnamed.vy0;
import unnamed.xo;

public final class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
        {
            // Both switches are fixed to true here rather than read from BuildConfig, so editing
            // BuildConfig does not change what the host reports.
            isNewArchEnabled = true;
            isHermesEnabled = true;
        }

        private final boolean isNewArchEnabled;
        private final boolean isHermesEnabled;

        @Override
        public String getJSMainModuleName() {
            return "index";
        }

        @Override
        public List<ReactPackage> getPackages() {
            List packages = Arrays.asList(new ReactPackage[] {
                new xo(1),
                new e9(1),
                new e9(0),
                new vy0(),
                new xo(2),
                new sz0(1),
                new sz0(0)
            });
            
            // The list from Arrays.asList has a fixed size, so it is copied into an ArrayList
            // before the two local packages are appended at the end.
            ArrayList mutablePackages = new ArrayList(packages);
            mutablePackages.add(new LibXrayPackage());
            mutablePackages.add(new InstallAPKPackage());
            return mutablePackages;
        }

        @Override
        public Boolean isHermesEnabled() {
            return isHermesEnabled;
        }

        @Override
        public boolean isNewArchEnabled() {
            return isNewArchEnabled;
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // DEBUG is false in this build, so developer support is off.
            return BuildConfig.DEBUG;
        }
    };

    @Override
    public ReactHost getReactHost() {
        Context context = getApplicationContext();
        ReactNativeHost host = getReactNativeHost();
        // The field is always a DefaultReactNativeHost subclass and the class is final, so this
        // check passes, and each call builds a ReactHost with a null second argument.
        if (host instanceof DefaultReactNativeHost) {
            return ((DefaultReactNativeHost) host).toReactHost$ReactAndroid_release(context, null);
        }
        throw new IllegalArgumentException("You can call getDefaultReactHost only with instances of DefaultReactNativeHost");
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Initialize performance optimizations
        PerformanceOptimizer.INSTANCE.optimizeMemory();
        
        try {
            // The merged-library mapping is assigned before SoLoader.init so that init sees it;
            // the lock guards the static field.
            synchronized (SoLoader.class) {
                SoLoader.externalSoMapping = OpenSourceMergedSoMapping.INSTANCE;
            }
            SoLoader.init(this, 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Initialize new architecture flags
        switch (DefaultNewArchitectureEntryPoint.releaseLevel.ordinal()) {
            // Ordinals 0, 1 and 2 pick the experimental, canary and stable overrides, so a release
            // level with ordinal 2 installs the stable set; any other ordinal throws.
            case 0:
                ReactNativeFeatureFlagsCxxInterop.override(new ReactNativeFeatureFlagsOverrides_RNOSS_Experimental_Android());
                break;
            case 1:
                ReactNativeFeatureFlagsCxxInterop.override(new ReactNativeFeatureFlagsOverrides_RNOSS_Canary_Android());
                break;
            case 2:
                ReactNativeFeatureFlagsCxxInterop.override(new ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android());
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        
        // Fabric is turned on after the overrides, whatever the release level.
        DefaultNewArchitectureEntryPoint.fabricEnabled = true;
        
        if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
            er.r();
        }
        
        LogUtils.INSTANCE.success("MainApplication", "Application initialized with performance optimizations");
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on real devices this cleanup
        // does not run through this path.
        PerformanceOptimizer.INSTANCE.cleanup();
        LogUtils.INSTANCE.info("MainApplication", "Application terminated, resources cleaned up");
    }
}
