package app.util;

import android.os.Build;
import android.os.Environment;

import app.resources.StringResources;
import com.mg.pc.applicationlocker.TopApplication;

import java.io.File;

public class CrashLogger implements Thread.UncaughtExceptionHandler {

    private static final String errorLogPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    TopApplication.getAppContext().getString(StringResources.error_log_name);

    private static final String debugLogPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    TopApplication.getAppContext().getString(StringResources.debug_log_name);

    private static final String ANDROID_VERSION = Build.VERSION.RELEASE;

    public static void logMessage(String tag, String message) {
    }

    public static void logError(String tag, String errorLocation, String message, String stacktrace) {
    }

    public static boolean deleteLogFiles() {
        try {
            File debugFile = new File(debugLogPath);
            File appConfigFile = new File(AppHelper.propertiesPath);

            appConfigFile.delete();

            boolean result = debugFile.delete();

            return result;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
    }
}
