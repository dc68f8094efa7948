package com.taltelio;

import android.app.Application;
import android.content.Context;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import unnamed.br;
import unnamed.c41;
import unnamed.e9;
import unnamed.er;
import unnamed.n01;
import unnamed.sz0;
import unnamed.t31;
import unnamed.u31;
import unnamed.v31;
import unnamed.vy0;
import unnamed.w31;
import unnamed.xo;
import unnamed.yq;
import unnamed.z11;

public final class MainApplication extends Application implements n01 {
    private final w31 reactNativeHost = new br(this) {
        {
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
        public List<c41> getPackages() {
            List packages = Arrays.asList(new c41[] {
                new xo(1),
                new e9(1),
                new e9(0),
                new vy0(),
                new xo(2),
                new sz0(1),
                new sz0(0)
            });
            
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
            return BuildConfig.DEBUG;
        }
    };

    @Override
    public z11 getReactHost() {
        Context context = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        w31 host = getReactNativeHost();
        Intrinsics.checkNotNullParameter(host, "reactNativeHost");
        if (host instanceof br) {
            return ((br) host).toReactHost$ReactAndroid_release(context, null);
        }
        throw new IllegalArgumentException("You can call getDefaultReactHost only with instances of DefaultReactNativeHost");
    }

    @Override
    public w31 getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Initialize performance optimizations
        PerformanceOptimizer.INSTANCE.optimizeMemory();
        
        try {
            OpenSourceMergedSoMapping soMapping = OpenSourceMergedSoMapping.a;
            synchronized (SoLoader.class) {
                SoLoader.o = soMapping;
            }
            SoLoader.init(this, 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Initialize new architecture flags
        switch (yq.a.ordinal()) {
            case 0:
                u31 stableFeatureFlags = new u31();
                ReactNativeFeatureFlagsCxxInterop.override(stableFeatureFlags);
                break;
            case 1:
                t31 betaFeatureFlags = new t31();
                ReactNativeFeatureFlagsCxxInterop.override(betaFeatureFlags);
                break;
            case 2:
                v31 experimentalFeatureFlags = new v31();
                ReactNativeFeatureFlagsCxxInterop.override(experimentalFeatureFlags);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        
        yq.b = true;
        
        if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
            er.r();
        }
        
        LogUtils.INSTANCE.success("MainApplication", "Application initialized with performance optimizations");
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        PerformanceOptimizer.INSTANCE.cleanup();
        LogUtils.INSTANCE.info("MainApplication", "Application terminated, resources cleaned up");
    }
}
