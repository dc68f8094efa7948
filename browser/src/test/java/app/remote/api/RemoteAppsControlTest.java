/*
 * Robolectric tests run the remote control path against a RacServer on port 18081, started before
 * each test and stopped after it. setUp fixes ANDROID_ID, which the tests expect back as the
 * device id, and stores the same hashed login in AccountStore and LockerPreferences so token
 * requests succeed. push delivers an empty FCM message, which the assertions show leads to a
 * status sync, and senders that report asynchronously are awaited with waitFor.
 */
package app.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.BrowserStart.waitFor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import app.login.AccountStore;
import app.util.AppHelper;
import app.util.BrowsingTimeTask;

import com.google.firebase.messaging.RemoteMessage;
import com.mg.pc.applicationlocker.AppsDatabase;
import com.mg.pc.applicationlocker.InstallationBlocker;
import com.mg.pc.applicationlocker.LockerPreferences;
import com.mg.pc.applicationlocker.MGDeviceAdmin;
import com.mg.pc.fcm.FcmListenerService;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RacServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteAppsControlTest {
    private static final String DEVICE = "device-1";
    private Application context;
    private LockerPreferences preferences;
    private RacServer rac;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The tests expect this value back as device_id in what reaches the server.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        preferences = LockerPreferences.getInstance(context);
        String hash = new AppHelper(context).sha256("secret123");
        new AccountStore(context).saveLogin("parent@example.com", hash, "kid", null);
        preferences.setLoginUserName("parent@example.com");
        preferences.setLoginPassword(hash);
        rac = new RacServer(18081).start();
    }

    @After
    public void tearDown() {
        rac.stop();
    }

    /**
     * The message carries no data; the assertions after push show a sync still follows.
     */
    private FcmListenerService push() {
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        return service;
    }

    @Test
    public void aNewlyInstalledAppIsReportedAsNew() throws Exception {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        maps.applicationInfo.nonLocalizedLabel = "Maps";
        shadowOf(context.getPackageManager()).installPackage(maps);
        // The report arrives asynchronously, hence waitFor before the server's record is read.
        new InstallationBlocker().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        waitFor(() -> rac.apps(DEVICE).containsKey("com.example.maps"));
        JSONObject reported = rac.apps(DEVICE).get("com.example.maps");
        // A new package goes up with action "add" and its label as title.
        assertEquals("add", reported.getString("action"));
        assertEquals("Maps", reported.getString("title"));
    }

    @Test
    public void aPushSyncsLocksSchedulesLimitsAndServerTimeAndANewTokenIsStored() throws Exception {
        rac.setRule(DEVICE, "com.example.game", "locked", "1,2,3", 1800000L);
        rac.setRule(DEVICE, "com.example.chat", "allowed", "0", null);
        // The chat app starts locked locally, so the sync must unlock it to match the server's
        // "allowed".
        preferences.saveAppLockState("com.example.chat", true, "0", false);
        long before = System.currentTimeMillis();
        FcmListenerService service = push();

        assertTrue(preferences.isEntityLocked("com.example.game"));
        assertEquals("1,2,3", preferences.getAppTimeLine("com.example.game"));
        assertEquals(1800000L, AppsDatabase.getAppStatusDetails(context, preferences.entityColumns,
                new String[] {"com.example.game"}).checkInterval);
        assertFalse(preferences.isEntityLocked("com.example.chat"));
        String serverTime = AppsDatabase.getCurrentTime(context);
        // The part of the stored time before "_sep_" must be a millisecond clock reading no
        // earlier than the push.
        assertTrue(Long.parseLong(serverTime.split("_sep_")[0]) >= before);

        service.onNewToken("push-token-2");
        assertEquals("push-token-2", preferences.getFcmToken());
        // A new token also writes the int 1 under appVesrion in the LockerPreferences file.
        assertEquals(1, context.getSharedPreferences(LockerPreferences.PREFS_NAME, 0).getInt("appVesrion", 0));
    }

    @Test
    public void theAccessTokenIsKeptForItsLifetimeAndAskedAgainAfter() throws Exception {
        // The first push fetches a token; the second must reuse it while it is still valid.
        push();
        String first = preferences.getLoginAccessToken();
        assertFalse(first.isEmpty());
        push();
        assertEquals(first, preferences.getLoginAccessToken());

        // A negative lifetime marks the token expired, so the next push must fetch a different
        // one.
        preferences.setAccessTokenTtl(-1L);
        push();
        assertFalse(first.equals(preferences.getLoginAccessToken()));
    }

    @Test
    public void aRefusedTokenOrAServerDownSyncsNothing() throws Exception {
        rac.setRule(DEVICE, "com.example.game", "locked", "0", null);
        // A wrong password makes the token request fail, so the sync returns false before writing
        // anything.
        preferences.setLoginPassword(new AppHelper(context).sha256("wrong"));
        assertFalse(new RemoteServiceClient(context).syncAppsStatusFromServer());
        assertTrue(android.text.TextUtils.isEmpty(preferences.getLoginAccessToken()));
        assertFalse(preferences.hasAppEntry("com.example.game"));

        preferences.setLoginPassword(new AppHelper(context).sha256("secret123"));
        // With the server down, a push must leave the local state untouched as well.
        rac.stop();
        push();
        assertFalse(preferences.hasAppEntry("com.example.game"));
    }

    @Test
    public void aDisabledDeviceAdminNotifiesTheServer() throws Exception {
        // The notification is sent asynchronously, hence waitFor.
        new MGDeviceAdmin().onDisabled(context, new Intent());
        waitFor(() -> !rac.notifications.isEmpty());
        assertEquals("device_admin_disabled", rac.notifications.get(0).getString("type"));
        assertEquals(DEVICE, rac.notifications.get(0).getString("device_id"));
    }

    @Test
    public void browsingTimeIsSentAndItsRecordStored() throws Exception {
        AppsDatabase.insertRACMiscEntry(context); // made by the StartUp initializer
        // run is called directly, so the task finishes before the asserts; the server gets the
        // 1200 ms session and the preferences keep the 5000 ms total.
        new BrowsingTimeTask(context, 5000L, 1200L, "UpdateBrowsingTime").run();
        assertEquals(1200L, rac.browseTimes.get(0).getLong("browse_time"));
        assertEquals(Long.valueOf(5000L), preferences.getBrowseTime());
    }
}
