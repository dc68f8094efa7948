/*
 * Gathers app-wide helpers around a key/value properties file on external storage, plus device,
 * network and hashing utilities. loadProperties reads the whole file into a Properties object on
 * each call. saveProperty rewrites the whole file after changing one key, so every write is a
 * read-modify-write with no locking between callers. The static appContext starts as the
 * application context and is replaced by whatever context the most recent constructor call passed.
 * The instance methods that use a context read that shared value.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import app.resources.StringResources;
import app.remote.api.RemoteServiceClient;
import com.mg.pc.applicationlocker.TopApplication;
import com.mg.pc.ui.PCLoginActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Properties;

public class AppHelper {

    /**
     * Computed once when the class loads, so TopApplication must already hold its context by then;
     * CrashLogger.deleteLogFiles also deletes this file.
     */
    public static final String propertiesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
            TopApplication.getAppContext().getString(StringResources.properties_file_name);
    /**
     * Static and shared by all instances; the constructor below reassigns it.
     */
    private static Context appContext = TopApplication.getAppContext();
    private static final String logTag = AppHelper.class.getSimpleName();

    /**
     * Each construction overwrites the shared static context for every instance, not just this
     * one.
     */
    public AppHelper(Context context) {
        appContext = context;
    }

    /**
     * @param key   The name of the property used when saving it.
     * @param value The new value for the key
     */
    public static void saveProperty(String key, String value) {
        // If reading fails, for example because the file does not exist yet, an empty set is used,
        // so the rewritten file then holds only this key.
        Properties properties = loadProperties();
        if (properties == null)
            properties = new Properties();

        // Opening the stream truncates the file, and store then writes back every entry, including
        // the updated one.
        try (FileOutputStream propertiesOutputStream = new FileOutputStream(propertiesPath)) {
            properties.setProperty(key, value);
            properties.store(propertiesOutputStream, null);
        } catch (Exception e) {
            Log.e(logTag, "Exception ::", e);
            e.printStackTrace();
        }
    }

    public static int getVersionCode() {
        // Stays 0 when the package lookup fails, while ApplicationUtils.getVersionCode returns -1
        // in that case.
        int v = 0;
        try {
            v = TopApplication.getAppContext().getPackageManager().getPackageInfo(TopApplication.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Returns the value stored under the key in the properties file, or null.
     */
    public static String loadProperty(String key) {
        String result = null;
        // A file that cannot be opened or parsed and a key that is absent both end in a null
        // result.
        Properties properties = loadProperties();
        if (properties != null)
            result = properties.getProperty(key);

        return result;
    }

    /**
     * The preferences file is named after the login activity's simple class name and is read
     * through the shared static context.
     */
    private SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(
                PCLoginActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    public static boolean isNetworkConnected() {
        Context context = TopApplication.getAppContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * Any failure, including a missing file, is logged and turned into null, which both callers
     * treat as an empty set.
     */
    private static Properties loadProperties() {
        try (FileInputStream inputStream = new FileInputStream(propertiesPath)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties;
        } catch (Exception e) {
            Log.e(logTag, "Exception is ::", e);
            e.printStackTrace();
            return null;
        }
    }

    /*
     * Sends an app status update built from an empty list to the server.
     */
    public static void syncHistory() {
        RemoteServiceClient serviceClient = new RemoteServiceClient
                (TopApplication.getAppContext());

        // The statuses are built from an empty list with all four flags false, and the result of
        // the call is not used.
        serviceClient.updateAppStatuses(serviceClient.buildAppStatusPayload(new ArrayList<>(),
                false, false, false, false));
    }

    public String getRegistrationId() {
        String registrationId = "";
        try {
            // Reads the key "registration_id" and returns "" both when it is absent and when
            // reading throws.
            registrationId = getPreferences().getString("registration_id", "");
            if (TextUtils.isEmpty(registrationId)) {
                Log.i(logTag, "Registration not found.");
            }
        } catch (Exception ex) {
            Log.e(logTag, "Exception getRegistrationId: " + ex.getMessage());
        }
        return registrationId;
    }

    public String stackTraceToString(Exception e) {
        StringWriter errors = new StringWriter();
        // Captures the full printed trace, including causes, into one string.
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * Create 256 hash
     */
    public String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try {
                digest.update(base.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 makes a three-digit hex string, so dropping its first digit keeps a
                // leading zero. Byte 0x0a gives 10+256=266, then "10a", then "0a". Byte 0xff (-1
                // when signed) masks to 255, then 511, "1ff", "ff". The result is 64 lowercase hex
                // characters.
                String hex = Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so this path is not
            // expected to run.
            throw new RuntimeException(e);
        }
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(AppHelper.appContext, msg, Toast.LENGTH_LONG);
        // Centered, shifted by 10 pixels on each axis.
        toast.setGravity(Gravity.CENTER, 10, 10);
        toast.show();
    }

    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matching is by suffix of the class name, so any running service whose class name
            // ends in AppBlockService counts.
            if (service.service.getClassName().endsWith("AppBlockService")) {
                return true;
            }
        }
        return false;
    }
}
