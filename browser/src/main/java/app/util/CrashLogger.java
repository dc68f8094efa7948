/*
 * Writes timestamped text lines to two files on external storage: debug messages through
 * logMessage and error reports through logError. logError also serves as the uncaught-exception
 * handler. Both paths are fixed when the class loads, from string resources read through
 * TopApplication's context. append is synchronized on the class, so entries written from different
 * threads do not interleave. deleteLogFiles removes the debug log and the AppHelper properties
 * file, but not the error log.
 */
package app.util;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.resources.StringResources;
import com.mg.pc.applicationlocker.TopApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class CrashLogger implements Thread.UncaughtExceptionHandler {

    private static final String errorLogPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    TopApplication.getAppContext().getString(StringResources.error_log_name);

    private static final String debugLogPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    TopApplication.getAppContext().getString(StringResources.debug_log_name);

    private static final String ANDROID_VERSION = Build.VERSION.RELEASE;

    /**
     * Each entry is "<date> [Android <release>] <text>" followed by a newline. Parent directories
     * are created first, and write failures are only logged.
     */
    private static synchronized void append(String path, String text) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file, true);
            writer.write(new Date() + " [Android " + ANDROID_VERSION + "] " + text + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e("CrashLogger", "Could not write " + path, e);
        }
    }

    public static void logMessage(String tag, String message) {
        append(debugLogPath, tag + ": " + message);
    }

    public static void logError(String tag, String errorLocation, String message, String stacktrace) {
        append(errorLogPath, tag + " at " + errorLocation + ": " + message + "\n" + stacktrace);
    }

    public static boolean deleteLogFiles() {
        try {
            File debugFile = new File(debugLogPath);
            File appConfigFile = new File(AppHelper.propertiesPath);

            appConfigFile.delete();

            // The result reflects only the debug file; whether the properties file was removed is
            // ignored.
            boolean result = debugFile.delete();

            return result;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The location is the top stack frame, or "-" when the throwable carries no frames.
        logError(t.getName(), String.valueOf(e.getStackTrace().length > 0 ? e.getStackTrace()[0] : "-"),
                e.toString(), Log.getStackTraceString(e));
    }
}
