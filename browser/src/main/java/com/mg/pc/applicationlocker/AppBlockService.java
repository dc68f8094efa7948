/*
 * onStartCommand posts a self-reposting tick on the main looper once, and check runs on each tick;
 * because all of it runs on the main thread, the fields need no locking. check works in a fixed
 * order: refresh network time, then the usage-access and device-admin screens, which end the tick
 * early, then time accounting, then the lock test. foregroundPackage and foregroundSince carry the
 * app in front from one tick to the next and are shared by check, addTimeSpent and
 * currentForegroundPackage.
 */
package com.mg.pc.applicationlocker;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import app.login.LoginState;
import app.remote.api.NetworkTimeUtil;

import com.mg.pc.ui.AppUsageActivateActivity;
import com.mg.pc.ui.DeviceAdminActivateActivity;
import com.mg.pc.ui.PCLoginActivity;
import com.mg.pc.ui.PCValidateActivity;

/**
 * The app locker's engine. Once a second it looks at the app in front: a locked one (by its own
 * lock, its schedule or its time limit, or the settings app while "manage_apps" is locked) gets
 * PCValidateActivity over it. It adds the time an app spends in front to its time spent, keeps the
 * stored server time moving, and asks for usage access and device admin while they are missing.
 */
public class AppBlockService extends Service {

    static final long TICK_MS = 1000;
    static final String SETTINGS_PACKAGE = "com.android.settings";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private String foregroundPackage;
    private long foregroundSince;
    private long lastTimeUpdate;

    /**
     * Reposts itself after each check, so the loop lasts until onDestroy removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            check();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public static void startBlockService(Context context) {
        context.startService(new Intent(context, AppBlockService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated startService calls, as from the alarm receiver, arrive here too; the running
        // flag keeps a second tick loop from being posted.
        if (!running) {
            running = true;
            lastTimeUpdate = SystemClock.elapsedRealtime();
            handler.post(tick);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startScreen(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void check() {
        Context context = getApplicationContext();
        long now = SystemClock.elapsedRealtime();
        // Network time is refreshed at most once per 10 seconds of elapsed time, however often
        // check runs.
        if (now - lastTimeUpdate >= 10000) {
            NetworkTimeUtil.updateTime(context);
            lastTimeUpdate = now;
        }

        // While hasUsageAccess is true the tick ends here, after opening AppUsageActivateActivity
        // when TopApplication.blockingEnabled is off; nothing below runs on such a tick.
        if (PCLoginActivity.hasUsageAccess(context)) {
            if (!TopApplication.blockingEnabled) {
                startScreen(new Intent(context, AppUsageActivateActivity.class));
            }
            return;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // Device admin is asked only of a logged-in user with protectionEnabled off, and the
        // screen is opened again on every tick until MGDeviceAdmin is active.
        if (new LoginState(context).isLoggedIn() && !TopApplication.protectionEnabled
                && !dpm.isAdminActive(new ComponentName(context, MGDeviceAdmin.class))) {
            startScreen(new Intent(context, DeviceAdminActivateActivity.class));
            return;
        }

        String current = currentForegroundPackage();
        if (current == null) {
            return;
        }
        // Time is flushed on a switch and every 10 seconds within one app. Example: an app in
        // front from 0 ms gets 10000 added at the 10000 ms tick; a switch at 13000 adds 3000 more
        // and starts the new app at 13000.
        if (!current.equals(foregroundPackage)) {
            addTimeSpent(context, now);
            foregroundPackage = current;
            foregroundSince = now;
        } else if (now - foregroundSince >= 10000) {
            addTimeSpent(context, now);
            foregroundSince = now;
        }

        // This app and home screens are never locked, though their time is still counted above.
        if (current.equals(getPackageName()) || isHome(current)) {
            return;
        }
        LockerPreferences prefs = LockerPreferences.getInstance(context);
        // The settings app is locked through the "manage_apps" entry, not through its own package.
        boolean locked = current.equals(SETTINGS_PACKAGE) ? prefs.isEntityLocked("manage_apps")
                : prefs.isEntityLocked(current);
        if (locked) {
            Intent intent = new Intent(context, PCValidateActivity.class);
            intent.putExtra("Action", "ValidatePWD");
            intent.putExtra("package_name", current);
            startScreen(intent);
        }
    }

    private void addTimeSpent(Context context, long now) {
        // Nothing is added before the first app is seen, or when no time has passed.
        if (foregroundPackage != null && now > foregroundSince) {
            AppsDatabase.setAppUsageTimeLimits4Day2(context, null, now - foregroundSince,
                    new String[] { foregroundPackage });
        }
    }

    private String currentForegroundPackage() {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long end = System.currentTimeMillis();
        // Only usage events of the last hour are read; the latest MOVE_TO_FOREGROUND wins, and
        // with none the previous package is kept, so null comes only before any app has been seen.
        UsageEvents events = usm.queryEvents(end - 60 * 60 * 1000, end);
        UsageEvents.Event event = new UsageEvents.Event();
        String last = foregroundPackage;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                last = event.getPackageName();
            }
        }
        return last;
    }

    private boolean isHome(String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, 0)) {
            if (packageName.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
