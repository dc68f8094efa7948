/*
 * Checks how LockerPreferences decides whether an app is locked and which block message it shows,
 * along with the receivers that keep those rules current: package install and removal, app upgrade
 * and shutdown, plus CrashLogger's log files. Schedule tests store a server time through
 * AppsDatabase and pass allowed half-hour slots as comma-separated timelines. Limit tests add time
 * spent through setAppUsageTimeLimits4Day2. Tests that report to the server start a local HTTP
 * server on port 18081 and store a login with a hashed password before sending a package
 * broadcast.
 */
package com.mg.pc.applicationlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.BrowserStart.waitFor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import app.login.AccountStore;
import app.login.LoginState;
import app.remote.api.NetworkTimeUtil;
import app.resources.StringResources;
import app.util.AppHelper;
import app.util.CrashLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.RacServer;

@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {
    private Application context;
    private LockerPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = LockerPreferences.getInstance(context);
        // The fixed ANDROID_ID is the device id under which the server files reported apps, as in
        // server.apps("device-1").
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** Stores the server time as the remote sync does; returns its half-hour slot. */
    private int setServerTime(int dayOfWeek, int hour, int minute) {
        // Only the fields passed to set are fixed; the millisecond field keeps its value from now,
        // which stays inside the same half-hour slot.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(2026, Calendar.DECEMBER, 20, hour, minute, 0); // a Sunday
        // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so Saturday moves the date forward six
        // days within the same week.
        calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek - Calendar.SUNDAY);
        AppsDatabase.insertRACMiscEntry(context);
        // Stored in the same millis_sep_zone form that AppBlockServiceTest parses back.
        AppsDatabase.setCurrentTime(context, calendar.getTimeInMillis() + "_sep_UTC");
        // The returned slot comes from the same instant and zone, so callers can build timelines
        // without hard-coding slot numbers.
        return NetworkTimeUtil.getHalfHourSlot(calendar.getTimeInMillis(), "UTC");
    }

    @Test
    public void scheduleAllowsInsideItsSlotsAndBlocksOutsideWithTheNextFreeTime() {
        int slot = setServerTime(Calendar.SUNDAY, 10, 10);
        // Allowing the current slot and the one after it leaves the app unlocked.
        preferences.saveAppLockState("com.example.game", false, "," + slot + "," + (slot + 1) + ",", false);
        assertFalse(preferences.isEntityLocked("com.example.game"));

        // The expected message puts slot 30 at Sunday 14:30, which fits slot n starting (n - 1)
        // half hours after Sunday 00:00. At 10:10 with only slots 30 and 31 allowed, the next free
        // time is therefore 14:30 on the same day.
        preferences.lockAppWithTimeLine("com.example.game", false, ",30,31,", false);
        assertTrue(preferences.isEntityLocked("com.example.game"));
        assertEquals("This app is blocked until Sunday - 14:30 (allowed time).", preferences.getBlockMessage());
    }

    @Test
    public void scheduleWrapsToTheFirstSlotOfTheWeek() {
        setServerTime(Calendar.SATURDAY, 20, 0);
        // At Saturday 20:00 both allowed slots lie earlier in the week: slot 21 is Sunday 10:00
        // and slot 100 is Monday 01:30 under the same numbering. The search therefore wraps to the
        // next Sunday at 10:00.
        preferences.saveAppLockState("com.example.game", false, ",21,100,", false);
        assertTrue(preferences.isEntityLocked("com.example.game"));
        assertEquals("This app is blocked until Sunday - 10:00 (allowed time).", preferences.getBlockMessage());
    }

    @Test
    public void dailyLimitBlocksOnceTimeSpentReachesIt() {
        // The entry is marked locked, yet with a daily limit set the app stays open until the time
        // spent reaches that limit.
        preferences.saveAppLockState("com.example.game", true, "0", false);
        // The first call sets a one-hour limit (3600000 ms) with no time given. The second adds 30
        // minutes (1800000 ms), half the limit, so the app stays open.
        AppsDatabase.setAppUsageTimeLimits4Day2(context, 3600000L, null, new String[] {"com.example.game"});
        AppsDatabase.setAppUsageTimeLimits4Day2(context, null, 1800000L, new String[] {"com.example.game"});
        assertFalse(preferences.isEntityLocked("com.example.game"));

        // Another 30 minutes brings the time spent to 3600000 ms, equal to the limit, which locks
        // the app. The message then shows the limit as "01:00".
        AppsDatabase.setAppUsageTimeLimits4Day2(context, null, 1800000L, new String[] {"com.example.game"});
        assertTrue(preferences.isEntityLocked("com.example.game"));
        assertEquals(context.getString(StringResources.APP_Block_TimeLimit_Message, "01:00"), preferences.getBlockMessage());
    }

    @Test
    public void loadAppsSeedsTheTableOnce() {
        // The package gets a launcher activity so that loadApps lists it.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(context.getPackageManager()).installPackage(game);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.example.game", "com.example.game.Main"));
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName("com.example.game", "com.example.game.Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // Locking before the first load checks that seeding keeps a state that already exists.
        preferences.lockAppWithTimeLine("com.example.game", true, "0", false);

        AppCatalog.getInstance().loadApps(context);
        assertTrue(preferences.hasAppEntry("com.example.game"));
        assertTrue(preferences.isEntityLocked("com.example.game"));

        // After unlocking, a second load must not reset the entry, which shows the table is seeded
        // only once.
        preferences.lockAppWithTimeLine("com.example.game", false, "0", false);
        AppCatalog.getInstance().loadApps(context);
        assertFalse(preferences.isEntityLocked("com.example.game"));
    }

    /**
     * Builds the package: data URI used by package broadcasts and calls the receiver's onReceive
     * directly, without system dispatch. A non-null extra is added as a true boolean.
     */
    private void sendPackageBroadcast(String action, String packageName, String extra) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        if (extra != null) intent.putExtra(extra, true);
        new InstallationBlocker().onReceive(context, intent);
    }

    @Test
    public void installedPackagesAreLockedByTheRules() {
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.first", null);
        assertFalse(preferences.hasAppEntry("com.example.first")); // no account stored

        new AccountStore(context).saveLogin("parent@example.com", "x", "kid", null);
        // With new-app blocking off, an ordinary package stays unlocked, but the first package of
        // the block_pkg_9 array is locked all the same.
        preferences.setBlockNewlyInstalledApps(false);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.new", null);
        assertFalse(preferences.isEntityLocked("com.example.new"));
        String listed = context.getResources().getStringArray(app.core.ArrayResources.block_pkg_9)[0];
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, listed, null);
        assertTrue(preferences.isEntityLocked(listed));

        // With blocking on, a new package is locked, while an update carrying EXTRA_REPLACING
        // leaves com.example.new unlocked.
        preferences.setBlockNewlyInstalledApps(true);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other", null);
        assertTrue(preferences.isEntityLocked("com.example.other"));
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.new", Intent.EXTRA_REPLACING);
        assertFalse(preferences.isEntityLocked("com.example.new"));
    }

    @Test
    public void anInstalledAppIsReportedWithItsWholeStyledLabel() throws Exception {
        RacServer server = new RacServer(18081).start();
        try {
            // The install is reported to the server only after the account, user name and hashed
            // password have been stored.
            new AccountStore(context).saveLogin("parent@example.com", "x", "kid", null);
            preferences.setLoginUserName("parent@example.com");
            preferences.setLoginPassword(new AppHelper(context).sha256("secret123"));
            PackageInfo maps = new PackageInfo();
            maps.packageName = "com.example.maps";
            maps.applicationInfo = new android.content.pm.ApplicationInfo();
            maps.applicationInfo.packageName = "com.example.maps";
            // The label is a SpannedString rather than a plain String; the server must still
            // receive all of "Maps 2.0" as the title.
            maps.applicationInfo.nonLocalizedLabel = new android.text.SpannedString("Maps 2.0");
            shadowOf(context.getPackageManager()).installPackage(maps);
            sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps", null);
            // The report runs off the test thread, so the test waits until the server holds the
            // package under device-1.
            waitFor(() -> server.apps("device-1").containsKey("com.example.maps"));
            assertEquals("Maps 2.0", server.apps("device-1").get("com.example.maps").getString("title"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void removedPackageIsRetriedEveryMinuteAndDroppedOnceTheServerConfirms() throws Exception {
        // No server is running yet, so the first report of the removal fails.
        RacServer server = null;
        try {
            new AccountStore(context).saveLogin("parent@example.com", "x", "kid", null);
            preferences.setLoginUserName("parent@example.com");
            preferences.setLoginPassword(new AppHelper(context).sha256("secret123"));
            preferences.saveAppLockState("com.example.gone", true, "0", false);
            // The package is removed twice, the second time with EXTRA_DATA_REMOVED.
            sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone", null);
            sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone", Intent.EXTRA_DATA_REMOVED);
            waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> // the report failed:
                    thread.getKey().getState() == Thread.State.TIMED_WAITING // its thread waits its minute
                            && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(InstallationBlocker.class.getName()))));
            // While the report keeps failing, the entry stays in the table.
            assertTrue(preferences.hasAppEntry("com.example.gone"));
            server = new RacServer(18081).start();
            // Polls every 100 ms for up to 61 seconds, one retry interval plus a second. The loop
            // ends once the entry is dropped after the server confirms the removal.
            for (long end = System.currentTimeMillis() + 61000; preferences.hasAppEntry("com.example.gone")
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
            }
            assertFalse(preferences.hasAppEntry("com.example.gone"));
        } finally {
            if (server != null) server.stop();
        }
    }

    @Test
    public void upgradeHashesThePasswordAndLocksManageApps() {
        // Without a login, the upgrade stores nothing.
        new OnUpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(preferences.hasAppEntry("manage_apps")); // logged out: nothing

        new AccountStore(context).saveLogin("parent@example.com", "secret123", "kid", null);
        new LoginState(context).setLoggedIn(true);
        // An upgrade while logged in does several things. It replaces the plain password in
        // AccountStore with its sha256 value and copies that value and the user name into
        // LockerPreferences. It also locks manage_apps and starts AppBlockService.
        new OnUpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        String hash = new AppHelper(context).sha256("secret123");
        assertEquals(hash, new AccountStore(context).getPassword());
        assertEquals(hash, preferences.getLoginPassword());
        assertEquals("parent@example.com", preferences.getLoginUserName());
        assertTrue(preferences.isEntityLocked("manage_apps"));
        assertEquals(AppBlockService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shutdownTimeIsStored() throws Exception {
        // The stored time must fall between the clock readings taken before and after the receiver
        // runs.
        long before = System.currentTimeMillis();
        new ShutdownReceiver().onReceive(context, new Intent(Intent.ACTION_SHUTDOWN));
        long stored = preferences.getShutDownTime();
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
    }

    @Test
    public void crashLoggerWritesAndDeletesItsLogs() throws Exception {
        // The log paths are static fields read by reflection, so the test opens the same files the
        // logger writes.
        File debug = new File((String) ReflectionHelpers.getStaticField(CrashLogger.class, "debugLogPath"));
        File error = new File((String) ReflectionHelpers.getStaticField(CrashLogger.class, "errorLogPath"));
        CrashLogger.logMessage("Tag", "hello");
        // Called directly, so it runs on the test thread. The error log must hold the exception
        // line and a stack frame from this test class.
        new CrashLogger().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(new String(Files.readAllBytes(debug.toPath())).contains("Tag: hello"));
        String errors = new String(Files.readAllBytes(error.toPath()));
        assertTrue(errors.contains("java.lang.IllegalStateException: boom"));
        assertTrue(errors.contains("at com.mg.pc.applicationlocker.LockRulesTest"));
        // deleteLogFiles reports success and removes the debug log, while the error log is
        // expected to keep its content.
        assertTrue(CrashLogger.deleteLogFiles());
        assertFalse(debug.exists());
        assertNotEquals(0, error.length());
    }
}
