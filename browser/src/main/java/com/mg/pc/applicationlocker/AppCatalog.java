/*
 * Builds an in-memory list of the device's launcher activities as AppInfo entries, sorted by
 * display name and held by one shared instance. loadApps is the only writer. It first seeds
 * AppsDatabase from the lock preferences when the database holds no apps, then rebuilds the list.
 * getApps hands out the live list, which AppListAdapter reads by position, so the adapter shows
 * whatever the last load produced. getAppFirstInstallTime supplies each entry's install time as
 * formatted text.
 */
package com.mg.pc.applicationlocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppCatalog {

    private static AppCatalog instance;
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private static String TAG = "d";


    /**
     * Returns the install time as "yyyy-MM-dd HH:mm:ss" in the default locale. It returns "0" when
     * the package is missing or any step throws, which matches AppInfo's default installTime.
     */
    public static String getAppFirstInstallTime(final Context pContext,
                                                final String pPackageName) {
        try {
            // Above API 8 the firstInstallTime field is read by reflection. On older versions the
            // last-modified time of the package's APK file is used instead.
            if (Build.VERSION.SDK_INT > 8) {
                final PackageManager packageManager = pContext.getPackageManager();
                final PackageInfo packageInfo = packageManager.getPackageInfo(
                        pPackageName, 0);
                final Class<PackageInfo> pCls = PackageInfo.class;
                final Field field = pCls.getField("firstInstallTime");
                long timeMS = field.getLong(packageInfo);
                Date date = new Date(timeMS);
                String datestring = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()).format(date);
                return datestring;
            } else {
                ApplicationInfo appInfo = null;
                final PackageManager pm = pContext.getPackageManager();
                appInfo = pm.getApplicationInfo(pPackageName, 0);
                final File packageFile = new File(appInfo.sourceDir);
                long timeMS = packageFile.lastModified();
                Date date = new Date(timeMS);
                String datestring = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()).format(date);
                return datestring;

            }

        } catch (final Exception e) {
            Log.e(TAG, "Exception getAppFirstInstallTime", e);
        }
        return "0";
    }

    /**
     * @return instance
     */
    public static AppCatalog getInstance() {
        // Creates the single instance on first use; the private constructor keeps other code from
        // making more.
        if (instance == null) {
            instance = new AppCatalog();
        }
        return instance;
    }


    private AppCatalog() {
        // empty
    }

    /**
     * @return apps list
     */
    public List<AppInfo> getApps() {
        // The list itself is returned, not a copy, so later loadApps calls change what earlier
        // callers hold.
        return apps;
    }

    /**
     * load apps
     *
     * @param context
     */
    public void loadApps(Context context) {
        // Clearing first means a reload never keeps entries for apps that are no longer listed.
        apps.clear();
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infoList = pm.queryIntentActivities(mainIntent, 0);
        // This sort fixes the order of the apps list, and the adapter uses that order for its
        // rows.
        Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(pm));
        if (infoList != null) {
            LockerPreferences.getInstance(
                    context).setDobro(false);
            // Seeding runs only while the database has no app rows. enableDatabaseUse and
            // disableDatabaseUse bracket the inserts, and setDobro(true) is set only after they
            // finish, while every load first resets it to false.
            if (AppsDatabase.isAppListEmpty(context)) {
                LockerPreferences.getInstance(
                        context).setDobro(false);
                LockerPreferences.getInstance(
                        context).enableDatabaseUse();
                for (ResolveInfo info : infoList) {
                    if (!info.activityInfo.packageName.equals("manage_apps")) {
                        // Each row gets the package name, then 1 when the preferences report the
                        // package as not locked and 0 when they report it locked, then its stored
                        // timeline, then 0. Entries for "manage_apps" are left out.
                        AppsDatabase.insertAppEntry(
                                context,
                                info.activityInfo.packageName,
                                !LockerPreferences.getInstance(
                                        context).isEntityLocked(info
                                        .activityInfo.packageName) ? 1 : 0, LockerPreferences
                                        .getInstance(
                                                context).getAppTimeLine(
                                        info.activityInfo.packageName),
                                0);

                    }

                }
                LockerPreferences.getInstance(
                        context).disableDatabaseUse();
                LockerPreferences.getInstance(
                        context).setDobro(true);
            }
            for (ResolveInfo info : infoList) {
                AppInfo app = new AppInfo();
                // Entries whose activity class is MPCBrowserMain are skipped, so that activity
                // never appears in the list.
                if(info.activityInfo.name.equals("com.mg.ui.activities.MPCBrowserMain")){
                    continue;
                }
                CharSequence label = info.loadLabel(pm);
                // When loadLabel returns null, the label field stays null.
                if (label != null) {
                    app.label = label;
                }
                app.packageName = info.activityInfo.packageName;
                String act = info.activityInfo.name;
                app.icon = info.activityInfo.loadIcon(pm);
                if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    app.systemApp = true;
                }
                // The install time is looked up once per entry, so a package with several launcher
                // activities is queried once for each.
                app.installTime = getAppFirstInstallTime(context,
                        app.packageName);
                apps.add(app);
            }
        }
    }
}
