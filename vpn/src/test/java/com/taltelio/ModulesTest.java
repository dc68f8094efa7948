/*
 * Robolectric tests that call the app's native modules by module and method name through
 * VpnStart.call and check what each call leaves behind. They look at the settled promise, read as
 * a map by map(), and at the shared preferences store, activities started for a result or
 * directly, and events sent to JavaScript. Calls whose effect goes through a started service are
 * followed by VpnStart.deliverStartedServices before the store is read. setUp fixes the device's
 * ANDROID_ID before each test, so the device-id answers can be compared with a known text. map is
 * also used by VpnServiceTest.
 */
package com.taltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import standin.VpnStart;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every device-id expectation in these tests ("android-id-1") rests on this value being
        // set before any module call.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
    }

    /**
     * The settled check comes first, so a call that never resolved or rejected fails with the
     * promise in the message instead of a cast or null error on value. Only promises resolved with
     * a WritableMap can be read here; resetTrafficStats resolves with a plain true and is read
     * through value instead.
     */
    static Map<String, Object> map(PromiseImpl promise) {
        assertTrue("promise settled: " + promise, promise.isSettled());
        return ((WritableMap) promise.value).toHashMap();
    }

    /**
     * The context the application's React host is currently running, whose emittedEvents list
     * records what was sent to JavaScript.
     */
    private ReactContext reactContext() {
        return ((MainApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * The same preferences file the app code writes, named by AppGroup.PREFS_NAME, so the tests
     * can seed it and read back its effects.
     */
    private SharedPreferences store() {
        return app.getSharedPreferences(AppGroup.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void theHostHasItsPackagesAndTheConsentResultReachesJavaScript() throws Exception {
        // Both module names must be registered with the host before any of them is called by name.
        assertTrue(((MainApplication) app).getReactNativeHost().getReactInstanceManager().getModules().keySet()
                .containsAll(java.util.Arrays.asList("LibXrayModule", "InstallAPK")));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null prepare result makes VpnService.prepare report that consent is still needed,
        // so startVPN is expected to answer with success false and ask the activity for the
        // consent screen.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));

        Map<String, Object> answer = map(VpnStart.call("LibXrayModule", "startVPN", "{\"inbounds\":[]}", 0, "Op"));
        assertEquals(false, answer.get("success"));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.net.vpn.CONSENT", asked.intent.getAction());
        // The consent result is fed back as RESULT_OK, and the main looper is then idled for 500
        // ms so that work posted by the result handler runs before the events are read.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Only the last emitted event is checked, so events sent earlier in the setup do not
        // matter.
        ReactContext.JSEvent event = reactContext().emittedEvents.get(reactContext().emittedEvents.size() - 1);
        assertEquals("onVpnPermissionResult", event.name);
        assertEquals(true, ((WritableMap) event.params).toHashMap().get("granted"));
    }

    @Test
    public void installOpensTheInstallerWithAFileProviderUriOrSaysWhy() throws Exception {
        PromiseImpl missing = VpnStart.call("InstallAPK", "install", new File(app.getCacheDir(), "none.apk").getPath());
        // A missing file is expected to reject the promise with this code rather than resolve it.
        assertEquals("FILE_NOT_FOUND", missing.code);

        File apk = new File(app.getCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        // Without the install permission the promise still resolves, with success false and a
        // message, and no installer activity may be started.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        Map<String, Object> refused = map(VpnStart.call("InstallAPK", "install", apk.getPath()));
        assertEquals(false, refused.get("success"));
        assertEquals("Permission required: Please enable 'Install unknown apps' for this app", refused.get("message"));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, map(VpnStart.call("InstallAPK", "install", apk.getPath())).get("success"));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The cache file is expected to be exposed through a content URI under the cache path, not
        // as a file URI.
        assertEquals("content://com.taltelio.provider/cache/update.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The whole flag word is compared, so any extra flag on the installer intent fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags());
    }

    @Test
    public void versionAndDeviceValuesComeFromTheStoreOrTheDevice() throws Exception {
        Map<String, Object> version = map(VpnStart.call("LibXrayModule", "getAppVersion"));
        assertEquals("1.0.2 (3)", version.get("fullVersion"));
        // Before anything is stored, the id comes from the ANDROID_ID set in setUp and the name
        // from Build.MODEL.
        assertEquals("android-id-1", map(VpnStart.call("LibXrayModule", "getDeviceId")).get("deviceId"));
        assertEquals(Build.MODEL, map(VpnStart.call("LibXrayModule", "getDeviceName")).get("deviceName"));

        // commit writes before it returns, so getDeviceInfo below reads the stored id and name,
        // which it is expected to prefer over the device values.
        store().edit().putString("device_id", "stored-id").putString("device_name", "Kid's tablet").commit();
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) map(VpnStart.call("LibXrayModule", "getDeviceInfo")).get("data");
        assertEquals("stored-id", info.get("deviceId"));
        assertEquals("Kid's tablet", info.get("deviceName"));
        assertEquals("Android", info.get("systemName"));
    }

    @Test
    public void settingsReachTheServiceAndChangeWhatItStores() throws Exception {
        VpnStart.call("LibXrayModule", "setApiBaseUrl", "http://127.0.0.1:18090");
        VpnStart.deliverStartedServices();
        // The URL is read from the store only after the started services have been delivered, as
        // that is where the call's effect is expected to land.
        assertEquals("http://127.0.0.1:18090", store().getString("api_base_url", null));

        // Three keys are seeded so the test can tell what each clear call removes: clearVPNConfig
        // drops only the config and marks the status as disconnected with reason config_cleared,
        // while clearSessionData then also drops the history and the status.
        store().edit().putString("xray_config", "{}").putString("session_history", "[]")
                .putLong("current_account_id", 7).commit();
        VpnStart.call("LibXrayModule", "clearVPNConfig");
        VpnStart.deliverStartedServices();
        assertFalse(store().contains("xray_config"));
        assertEquals("disconnected", store().getString("vpn_status", null));
        assertEquals("config_cleared", store().getString("vpn_status_reason", null));
        assertTrue(store().contains("session_history"));

        VpnStart.call("LibXrayModule", "clearSessionData");
        VpnStart.deliverStartedServices();
        assertFalse(store().contains("session_history"));
        assertFalse(store().contains("vpn_status"));

        assertEquals(true, VpnStart.call("LibXrayModule", "resetTrafficStats").value);
        VpnStart.deliverStartedServices();
        // Compared as the Double 0.0, so the total must come back as a double, not an int or long.
        assertEquals(0.0, map(VpnStart.call("LibXrayModule", "getTrafficStats")).get("totalBytes"));
    }
}
