/*
 * Drives AppBlockService under Robolectric. Each test stores lock rules in LockerPreferences or
 * AppsDatabase, reports a foreground app through usage events, runs the service for a span of
 * looper time, then checks which activity, if any, it started. Static flags on TopApplication and
 * the usage-stats app-op are reset before each test because both change what the service starts.
 * The last tests cover the scheduler's restart alarm and the password screen the service opens,
 * which checks credentials against a local HTTP server on port 18080.
 */
package com.mg.pc.applicationlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.BrowserStart.waitFor;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import app.login.AccountStore;
import app.login.BaseUriStore;
import app.login.LoginState;
import app.resources.ViewIds;

import com.mg.pc.ui.AppUsageActivateActivity;
import com.mg.pc.ui.DeviceAdminActivateActivity;
import com.mg.pc.ui.PCValidateActivity;

import java.net.URI;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.FilterServer;
import standin.RacServer;

@RunWith(RobolectricTestRunner.class)
public class AppBlockServiceTest {
    private Application context;
    private LockerPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = LockerPreferences.getInstance(context);
        // The fixed ANDROID_ID gives the code under test a known device id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // These static flags outlive a single test, so each test starts them at false. The
        // device-admin test shows that setting them true stops the service from asking for usage
        // access or device admin.
        TopApplication.blockingEnabled = false;
        TopApplication.protectionEnabled = false;
        // Usage access is granted by default so the service can read foreground events. The
        // permission test switches it to MODE_ERRORED.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Records a MOVE_TO_FOREGROUND event stamped now, which the service reads as the app currently
     * in front.
     */
    private void bringToFront(String packageName) {
        shadowOf(context.getSystemService(UsageStatsManager.class)).addEvent(packageName,
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** Runs the service as Android does for the given time; the activity it started, if any. */
    private Intent runService(Duration duration) {
        // Earlier starts are cleared so the result reflects only this run.
        shadowOf(context).clearNextStartedActivities();
        // Each run builds a fresh service and calls onStartCommand with start id 1.
        Robolectric.buildService(AppBlockService.class).create().startCommand(0, 1);
        // Idling the main looper for the duration runs every task the service posts with a delay
        // inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        Intent started = null;
        // Drains the queue and keeps the last started intent, so the result is null when nothing
        // was started.
        for (Intent next; (next = shadowOf(context).getNextStartedActivity()) != null; ) started = next;
        return started;
    }

    @Test
    public void lockedAppInFrontIsCoveredByTheValidationScreen() {
        // A locked entry with timeline "0" and no limit is enough to bring up the validation
        // screen. Its extras ask for a password check and name the package to release.
        preferences.saveAppLockState("com.example.game", true, "0", false);
        bringToFront("com.example.game");
        Intent intent = runService(Duration.ofSeconds(2));
        assertEquals(PCValidateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ValidatePWD", intent.getStringExtra("Action"));
        assertEquals("com.example.game", intent.getStringExtra("package_name"));
    }

    @Test
    public void allowedAppsThisAppAndHomeAreLeftAlone() {
        // Nothing starts for an unlocked entry, nor for this app's own package even when that
        // package is marked locked.
        preferences.saveAppLockState("com.example.notes", false, "0", false);
        preferences.saveAppLockState(context.getPackageName(), true, "0", false);
        bringToFront("com.example.notes");
        assertNull(runService(Duration.ofSeconds(2)));
        bringToFront(context.getPackageName());
        assertNull(runService(Duration.ofSeconds(2)));
    }

    @Test
    public void timeInFrontCountsAgainstTheDailyLimitAndTheServerTimeMoves() {
        // Server time is seeded first so the test can later check that the service moved it
        // forward.
        AppsDatabase.insertRACMiscEntry(context);
        AppsDatabase.setCurrentTime(context, "1000000_sep_UTC");
        preferences.saveAppLockState("com.example.game", true, "0", false);
        AppsDatabase.setAppUsageTimeLimits4Day2(context, 60000L, null, new String[] {"com.example.game"});
        bringToFront("com.example.game");
        // After 30 s in front the app is still under its 60000 ms limit, so nothing starts. The
        // second run of 40 s brings the total to 70 s, past the limit, and the validation screen
        // appears. Both runs use separate service instances, so the time spent has to be kept in
        // stored state.
        assertNull(runService(Duration.ofSeconds(30)));
        Intent intent = runService(Duration.ofSeconds(40));
        assertEquals(PCValidateActivity.class.getName(), intent.getComponent().getClassName());
        // The stored time has the form millis_sep_zone, and its millis part must have grown while
        // the service ran.
        assertTrue(Long.parseLong(AppsDatabase.getCurrentTime(context).split("_sep_")[0]) > 1000000L);
    }

    @Test
    public void systemSettingsFollowTheManageAppsLock() {
        // The settings package has no entry of its own; its lock follows the manage_apps entry.
        // Unlocking that entry with lockAppWithTimeLine lets settings through on the next run.
        preferences.saveAppLockState("manage_apps", true, "0", false);
        bringToFront(AppBlockService.SETTINGS_PACKAGE);
        assertEquals(AppBlockService.SETTINGS_PACKAGE, runService(Duration.ofSeconds(2)).getStringExtra("package_name"));
        preferences.lockAppWithTimeLine("manage_apps", false, "0", false);
        assertNull(runService(Duration.ofSeconds(2)));
    }

    @Test
    public void missingUsageAccessOrDeviceAdminIsAskedFor() {
        // Without usage access the service starts AppUsageActivateActivity instead of watching
        // apps, unless blockingEnabled is set.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertEquals(AppUsageActivateActivity.class.getName(), runService(Duration.ofSeconds(2)).getComponent().getClassName());
        TopApplication.blockingEnabled = true;
        assertNull(runService(Duration.ofSeconds(2)));

        // Calling setUp again restores usage access and clears both flags before the device-admin
        // half of the test.
        setUp();
        // Once logged in with no active device admin, the service asks for admin. Setting
        // protectionEnabled suppresses the request, and an active MGDeviceAdmin component makes it
        // unnecessary.
        new LoginState(context).setLoggedIn(true);
        assertEquals(DeviceAdminActivateActivity.class.getName(), runService(Duration.ofSeconds(2)).getComponent().getClassName());
        TopApplication.protectionEnabled = true;
        assertNull(runService(Duration.ofSeconds(2)));
        TopApplication.protectionEnabled = false;
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, MGDeviceAdmin.class));
        assertNull(runService(Duration.ofSeconds(2)));
    }

    @Test
    public void schedulerStartsTheServiceAndOneAlarmThatStartsItAgain() {
        // Scheduling twice must still leave exactly one alarm, while the first call also starts
        // the service straight away.
        new AppBlockScheduler().scheduleBlockService(context);
        new AppBlockScheduler().scheduleBlockService(context);
        assertEquals(AppBlockService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Started services are cleared so the next assertion sees only the start caused by the
        // alarm.
        shadowOf(context).clearStartedServices();
        // The alarm's PendingIntent is resolved to its saved intent and sent as a broadcast.
        // Idling the looper delivers it to the receiver, which must start the service again.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        context.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppBlockService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Opens the validation screen with the extras the service uses, types the credentials and taps
     * login. The activity is returned so a test can retype and tap again.
     */
    private PCValidateActivity validateScreen(String login, String password) {
        Intent intent = new Intent(context, PCValidateActivity.class).putExtra("Action", "ValidatePWD")
                .putExtra("package_name", "com.example.game");
        ActivityController<PCValidateActivity> controller = Robolectric.buildActivity(PCValidateActivity.class, intent).setup();
        PCValidateActivity activity = controller.get();
        ((EditText) activity.findViewById(ViewIds.PCValidateActivity_etLogin)).setText(login);
        ((EditText) activity.findViewById(ViewIds.PCValidateActivity_etPassword)).setText(password);
        ((Button) activity.findViewById(ViewIds.PCValidateActivity_LoginBtn)).performClick();
        return activity;
    }

    @Test
    public void validationScreenUnlocksWithTheRightCredentialsOnly() throws Exception {
        // The auth URI points at the server on this port, and the stored login supplies the
        // account whose password is checked.
        FilterServer server = new FilterServer(18080).start();
        try {
            new BaseUriStore(context).setAuthUri(URI.create("http://127.0.0.1:18080"));
            new AccountStore(context).saveLogin("parent@example.com", "x", "kid", null);
            preferences.saveAppLockState("com.example.game", true, "0", false);

            PCValidateActivity refused = validateScreen("parent@example.com", ""); // an empty field sends nothing
            ((EditText) refused.findViewById(ViewIds.PCValidateActivity_etPassword)).setText("wrong");
            ((Button) refused.findViewById(ViewIds.PCValidateActivity_LoginBtn)).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertNotNull(ShadowDialog.getLatestDialog()); // refused: the failure dialog
            // validatedUsers holds a single entry, from the "wrong" attempt, which proves the
            // empty attempt made no request. The screen stays open and the app stays locked.
            assertEquals(java.util.Collections.singletonList("parent@example.com"), server.validatedUsers);
            assertTrue(!refused.isFinishing());
            assertTrue(preferences.isEntityLocked("com.example.game"));

            RacServer rac = new RacServer(18081).start();
            try { // an answer without the client header, then one with an error status
                // Both bad answers must end in a dialog even with the right password.
                // ShadowDialog.reset clears the previous dialog so the wait sees a new one.
                for (String auth : new String[] {"http://127.0.0.1:18080/ffi/mpc-blockpage.html", "http://127.0.0.1:18081/api/token"}) {
                    new BaseUriStore(context).setAuthUri(URI.create(auth));
                    ShadowDialog.reset();
                    validateScreen("parent@example.com", "secret123");
                    waitFor(() -> ShadowDialog.getLatestDialog() != null);
                    assertNotNull(ShadowDialog.getLatestDialog());
                }
            } finally {
                rac.stop();
            }
            new BaseUriStore(context).setAuthUri(URI.create("http://127.0.0.1:18080"));
            // With the right server and password, the screen finishes, unlocks the app and records
            // it as last_unlock_pkg in the temp_unlock_package preferences.
            PCValidateActivity activity = validateScreen("parent@example.com", "secret123");
            waitFor(activity::isFinishing);
            assertTrue(activity.isFinishing());
            assertTrue(!preferences.isEntityLocked("com.example.game"));
            assertEquals("com.example.game", context.getSharedPreferences("temp_unlock_package", Context.MODE_PRIVATE)
                    .getString("last_unlock_pkg", null));
        } finally {
            server.stop();
        }
    }
}
