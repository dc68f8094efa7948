/*
 * Runs PCLoginActivity and PCSettingsActivity through the actions they accept. They talk to a
 * filter server on port 18080 and to a server on port 18081 that holds per-device app rules; both
 * are started before and stopped after every test. Most tests call signedIn to store an account, a
 * hashed password and the auth URI, then call login to type credentials and tap the button. The
 * Action extra decides what a correct login leads to: the settings screen, the app list, an upload
 * of lock states, an uninstall or the StartUp registration. Results are read from started
 * activities, alert dialogs, toasts, the device-policy shadow and the rule server.
 */
package com.mg.pc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.BrowserStart.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.widget.EditText;

import app.login.AccountStore;
import app.login.BaseUriStore;
import app.login.LoginState;
import app.login.RequestManager;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppHelper;

import com.mg.pc.applicationlocker.AppBlockService;
import com.mg.pc.applicationlocker.ApplicationListActivity;
import com.mg.pc.applicationlocker.LockerPreferences;
import com.mg.pc.applicationlocker.MGDeviceAdmin;
import com.mg.ui.activities.MPCBrowserMain;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FilterServer;
import standin.RacServer;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlFlowTest {
    /**
     * The account that every signed-in test stores and types.
     */
    static final String USER = "parent@example.com";
    private Application context;
    private FilterServer filter;
    private RacServer rac;
    /**
     * The device-admin component that tests activate through the device-policy shadow and then
     * expect the flows to keep or remove.
     */
    private final ComponentName admin = new ComponentName("com.mg.pc", MGDeviceAdmin.class.getName());

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The rule server files app entries under this device id, as in rac.apps("device-1").
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        filter = new FilterServer(18080).start();
        rac = new RacServer(18081).start();
        // Cleared so that waitForStartedActivity sees only this test's starts.
        shadowOf(context).clearNextStartedActivities();
        // Overlay permission is reported as granted, so flows that check it can go on.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Both servers are stopped after each test so their fixed ports are free for the next
        // setUp.
        filter.stop();
        rac.stop();
    }

    /**
     * A device where the filter is on for the stored account. Its registration key stands for a
     * registration that the licence stand-in never grants: these flows run behind the licence step.
     */
    private void signedIn() {
        new app.login.TokenStore(context).setToken("test-registration-key");
        // The password is stored as its sha256 value in both AccountStore and LockerPreferences,
        // while tests type the plain "secret123".
        new AccountStore(context).saveLogin(USER, new AppHelper(context).sha256("secret123"), "kid", null);
        new LoginState(context).setLoggedIn(true);
        new BaseUriStore(context).setAuthUri(URI.create("http://127.0.0.1:18080"));
        LockerPreferences.getInstance(context).setLoginUserName(USER);
        LockerPreferences.getInstance(context).setLoginPassword(new AppHelper(context).sha256("secret123"));
    }

    private PCLoginActivity login(String action, String user, String password) {
        // Starts the screen with the given action, fills in login, password and the fixed child
        // name "kid", then taps login once. The activity is returned so a test can tap again or
        // feed it results.
        PCLoginActivity activity = Robolectric.buildActivity(PCLoginActivity.class,
                new Intent(context, PCLoginActivity.class).putExtra("Action", action)).setup().get();
        ((EditText) activity.findViewById(ViewIds.PCLoginActivity_etLogin)).setText(user);
        ((EditText) activity.findViewById(ViewIds.PCLoginActivity_etPassword)).setText(password);
        ((EditText) activity.findViewById(ViewIds.PCLoginActivity_etUserName)).setText("kid");
        activity.findViewById(ViewIds.PCLoginActivity_LoginBtn).performClick();
        return activity;
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null until an alert dialog has been shown, which is the condition the waits
        // below poll for.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The next activity started by class, past the runtime-permission requests. */
    private Intent waitForStartedActivity() throws InterruptedException {
        // A one-element array, because the lambda can only capture an effectively final variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents without a component, such as the permission requests, are skipped, and the
            // loop stops at the first explicit one.
            for (Intent next; found[0] == null && (next = shadowOf(context).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void onOffWithTheRightPasswordOpensSettingsWithIt() throws Exception {
        signedIn();
        // The second tap comes while the first check is still pending. The first activity started
        // must still be the settings screen, and it must receive the hashed password in the pass
        // extra.
        login("ParentalControlOnOff", USER, "secret123")
                .findViewById(ViewIds.PCLoginActivity_LoginBtn).performClick(); // tapped again while the first is pending
        Intent intent = waitForStartedActivity();
        assertEquals(PCSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new AppHelper(context).sha256("secret123"), intent.getStringExtra("pass"));
    }

    @Test
    public void manageAppsOpensTheAppList() throws Exception {
        signedIn();
        // A correct login with the ManageAppsRAC action opens ApplicationListActivity.
        login("ManageAppsRAC", USER, "secret123");
        assertEquals(ApplicationListActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateAppsSendsEveryAppWithItsLockStateAndToastsTheAnswer() throws Exception {
        signedIn();
        // The game is installed with a launcher activity so it is among the apps sent to the
        // server.
        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(context.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main,
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        LockerPreferences.getInstance(context).lockAppWithTimeLine("com.example.game", true, "0", false);
        // A successful upload shows the UpdateSuccess toast, and the server then records the
        // game's status as locked.
        login("UpdateAppstoServerRAC", USER, "secret123");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(StringResources.UpdateSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("locked", rac.apps("device-1").get("com.example.game").getString("status"));

        // With the rule server stopped, the same upload must show the UpdateFail toast.
        ShadowToast.reset();
        rac.stop();
        login("UpdateAppstoServerRAC", USER, "secret123");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(StringResources.UpdateFail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallIsConfirmedThenCleansUpAndAsksTheSystem() throws Exception {
        signedIn();
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        // This server rule for the game is what the uninstall cleanup must delete.
        rac.setRule("device-1", "com.example.game", "locked", "0", null);
        PCLoginActivity activity = login("UninstallParentalControl", USER, "secret123");
        // A correct login leads to the confirmation dialog. Its positive button starts the
        // cleanup, and idling the looper runs the click handling.
        waitFor(() -> context.getString(StringResources.un_install_confirmation).equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cleanup empties this device's rules on the server, removes device admin, starts
        // ACTION_DELETE and finishes the screen.
        waitFor(() -> rac.apps("device-1").isEmpty());
        assertFalse(context.getSystemService(DevicePolicyManager.class).isAdminActive(admin));
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCredentialsEmptyFieldsAndNoNetworkAreRefused() throws Exception {
        signedIn();
        PCLoginActivity activity = login("ParentalControlOnOff", USER, ""); // an empty field sends nothing
        ((EditText) activity.findViewById(ViewIds.PCLoginActivity_etPassword)).setText("wrong");
        // This second tap, with "wrong", is the only attempt the filter server sees, so
        // validatedUsers holds USER once.
        activity.findViewById(ViewIds.PCLoginActivity_LoginBtn).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(context.getString(StringResources.Wrong_password), dialogMessage());
        assertEquals(java.util.Collections.singletonList(USER), filter.validatedUsers);

        ShadowAlertDialog.reset();
        // A different account is refused with the same Wrong_password message, checked with no
        // wait after the tap.
        login("ParentalControlOnOff", "other@example.com", "secret123");
        assertEquals(context.getString(StringResources.Wrong_password), dialogMessage());


        // With no active network, the login shows the InternetConnectionCheck toast, also checked
        // right after the tap.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login("ParentalControlOnOff", USER, "secret123");
        assertEquals(context.getString(StringResources.InternetConnectionCheck), ShadowToast.getTextOfLatestToast());

        // Nothing listens on port 18089, so the request cannot connect. The list is guarded
        // because onFailure runs on another thread.
        java.util.List<Thread> failures = new java.util.ArrayList<>(); // a request that cannot connect fails once
        new RequestManager().executeAsync(new HttpGet("http://127.0.0.1:18089"), null, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(HttpUriRequest request, HttpResponse response) {
            }

            @Override
            public void onFailure(HttpUriRequest request) {
                synchronized (failures) {
                    failures.add(Thread.currentThread());
                }
            }
        });
        waitFor(() -> !failures.isEmpty());
        // Joining the failing thread for up to 10 s lets any further callback on it finish before
        // the count is checked, and the count must be exactly one.
        failures.get(0).join(10000);
        assertEquals(1, failures.size());
    }

    @Test
    public void onOffWithoutAnAccountOpensTheBrowser() {
        // No signedIn here, so with no stored account the on/off action opens MPCBrowserMain and
        // finishes.
        Activity activity = Robolectric.buildActivity(PCLoginActivity.class,
                new Intent(context, PCLoginActivity.class).putExtra("Action", "ParentalControlOnOff")).setup().get();
        assertEquals(MPCBrowserMain.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startUpRegistrationIsRefusedWithTheAccountsState() throws Exception {
        // Each row gives an account, the password typed for it, and the name of the string
        // resource the refusal dialog must show.
        String[][] cases = {{"parent@example.com", "secret123", "Not_activated"},
                {"family@example.com", "family456", "Max_limit_reached"},
                {"trial@example.com", "trial789", "Trial_Expired_Message"},
                {"parent@example.com", "wrong", "Wrong_password"}};
        for (String[] c : cases) {
            // The dialog is reset for each case so the wait sees the new one. getIdentifier turns
            // the resource name into its id, and the device must stay logged out in every case.
            ShadowAlertDialog.reset();
            login("StartUp", c[0], c[1]);
            waitFor(() -> dialogMessage() != null);
            int id = context.getResources().getIdentifier(c[2], "string", context.getPackageName());
            assertEquals(context.getString(id), dialogMessage());
            assertFalse(new LoginState(context).isLoggedIn());
        }
    }

    @Test
    public void startUpStepsBehindTheLicenceStep() throws Exception {
        // No signedIn here: the test waits for the first dialog before driving the next steps
        // through onActivityResult.
        PCLoginActivity activity = login("StartUp", USER, "secret123");
        waitFor(() -> dialogMessage() != null);
        // The overlay-permission screen answers: the StartUp steps run as the code allows.
        activity.onActivityResult(PCLoginActivity.overlayRequestCode, Activity.RESULT_OK, null);
        // The overlay answer leads straight to ActivateDeviceAdminActivity.
        assertEquals(ActivateDeviceAdminActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Device admin, usage access and the stored credentials are set before the admin screen's
        // answer, so the final step finds them in place.
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(context.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        LockerPreferences.getInstance(context).setLoginUserName(USER);
        LockerPreferences.getInstance(context).setLoginPassword(new AppHelper(context).sha256("secret123"));
        activity.onActivityResult(111, Activity.RESULT_OK, null); // the device-admin screen's answer
        // The flow then finishes with the device logged in, manage_apps locked, AppBlockService
        // started and the access token not expired.
        waitFor(activity::isFinishing);
        assertTrue(new LoginState(context).isLoggedIn());
        assertTrue(LockerPreferences.getInstance(context).isEntityLocked("manage_apps"));
        assertEquals(AppBlockService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertFalse(LockerPreferences.getInstance(context).isAccessTokenExpired());
    }

    private PCSettingsActivity settings(String password) {
        // Opens the settings screen with a password hash in the pass extra, in the form the on/off
        // login passes it on.
        return Robolectric.buildActivity(PCSettingsActivity.class, new Intent(context, PCSettingsActivity.class)
                .putExtra("pass", password).putExtra("Action", "ParentalControlOnOff")).setup().get();
    }

    @Test
    public void settingsTurnTheFilterOffOnlyForTheRightPassword() throws Exception {
        signedIn();
        LockerPreferences.getInstance(context).saveAppLockState("manage_apps", true, "0", false);
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        // The hash of a wrong password must not turn the filter off. After the click the box
        // returns to checked, a dialog shows and device admin stays active.
        PCSettingsActivity refused = settings(new AppHelper(context).sha256("wrong"));
        CheckBoxPreference box = (CheckBoxPreference) refused.findPreference("EnableFilter");
        assertTrue(box.isChecked());
        box.setChecked(false);
        // setChecked does not call the click listener, so the test calls it by hand.
        box.getOnPreferenceClickListener().onPreferenceClick(box);
        waitFor(box::isChecked);
        assertTrue(box.isChecked());
        assertNotNull(dialogMessage());
        assertTrue(context.getSystemService(DevicePolicyManager.class).isAdminActive(admin));

        // With the right hash the filter turns off: device admin is removed, the device is logged
        // out, manage_apps is unlocked and the box stays unchecked.
        PCSettingsActivity allowed = settings(new AppHelper(context).sha256("secret123"));
        box = (CheckBoxPreference) allowed.findPreference("EnableFilter");
        box.setChecked(false);
        box.getOnPreferenceClickListener().onPreferenceClick(box);
        waitFor(() -> !context.getSystemService(DevicePolicyManager.class).isAdminActive(admin));
        assertFalse(new LoginState(context).isLoggedIn());
        assertFalse(LockerPreferences.getInstance(context).isEntityLocked("manage_apps"));
        assertFalse(context.getSystemService(DevicePolicyManager.class).isAdminActive(admin));
        assertFalse(box.isChecked());
    }

    @Test
    public void settingsTurnTheFilterOnAndAskForDeviceAdmin() {
        signedIn();
        // Logged out first so the box starts unchecked.
        new LoginState(context).setLoggedIn(false);
        PCSettingsActivity activity = settings(new AppHelper(context).sha256("secret123"));
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("EnableFilter");
        assertFalse(box.isChecked());
        box.setChecked(true);
        // Checking the box logs in and locks manage_apps at once, then asks for device admin with
        // ACTION_ADD_DEVICE_ADMIN.
        box.getOnPreferenceClickListener().onPreferenceClick(box);
        assertTrue(new LoginState(context).isLoggedIn());
        assertTrue(LockerPreferences.getInstance(context).isEntityLocked("manage_apps"));
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
