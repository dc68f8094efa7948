/*
 * Application object that holds process-wide state: the application context and provider authority
 * set in onCreate, two static flags, and a handler that posts service-connection toasts to the
 * main thread.
 */
package com.mg.pc.applicationlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import app.resources.StringResources;
import app.util.CrashLogger;

public class TopApplication extends android.app.Application implements ServiceConnection {

    public static boolean blockingEnabled;

    /**
     * Cleared by MGDeviceAdmin when removal of device admin is requested.
     */
    public static boolean protectionEnabled;

    private static Context appContext;

    private static String authority;

    public Handler handler = new Handler();

    public static String getAuthority() {
        return authority;
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = TopApplication.this.getApplicationContext();
        // From here on, uncaught exceptions on any thread go to CrashLogger.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger());
        authority = TopApplication.this.getResources().getString(StringResources.authority);
    }

    /**
     * on low memory
     */
    @Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }

    /**
     * @see ServiceConnection#onServiceConnected(ComponentName,
     * IBinder)
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // The handler belongs to the thread that created the application, the main thread, so the
        // toast is shown there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TopApplication.this, "Service connected", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * @see ServiceConnection#onServiceDisconnected(ComponentName)
     */
    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }
}
