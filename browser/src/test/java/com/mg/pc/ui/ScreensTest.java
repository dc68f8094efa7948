/*
 * Drives the parental-control screens under Robolectric: the locker's main and settings screens,
 * the password dialog, the application list and the prompt screens. Each test builds its activity
 * with a controller and acts through ids from ViewIds. It then reads the result from
 * LockerPreferences, from the toasts and dialogs Robolectric records, or from the queue of started
 * activities. A test clears that queue before its click, so startedActivity sees only the start
 * the click caused.
 */
package com.mg.pc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.BrowserStart.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.mg.pc.applicationlocker.ApplicationListActivity;
import com.mg.pc.applicationlocker.LockerPreferences;
import com.mg.pc.applicationlocker.MainActivity;
import com.mg.pc.applicationlocker.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application context;
    private LockerPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = LockerPreferences.getInstance(context);
    }

    private String startedActivity() {
        Intent intent = shadowOf(context).getNextStartedActivity();
        // Pops the next started intent and names it. An explicit intent gives its class name, for
        // example SettingsActivity's full name. An implicit one gives its action, and an empty
        // queue gives null.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void lockerMainClearsThePasswordAndOpensSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        EditText password = controller.get().findViewById(ViewIds.ceck_pass);
        password.setText("typed");
        // Takes the activity through stop and restart while text is typed, to check that coming
        // back to the screen empties the password field.
        controller.pause().stop().restart().start().resume();
        assertEquals("", password.getText().toString());
        // Drops activities started during setup, so startedActivity reads the one the settings
        // button starts.
        shadowOf(context).clearNextStartedActivities();
        controller.get().findViewById(ViewIds.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), startedActivity());
    }

    @Test
    public void settingsSaveManageAppsAndChangeThePassword() {
        // Stores manage_apps as locked before the screen opens, so the checkbox must come up
        // showing that saved state.
        preferences.saveAppLockState("manage_apps", true, "0", false);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        CheckBox box = controller.get().findViewById(ViewIds.chbox_manage_apps);
        assertTrue(box.isChecked());
        box.setChecked(false);
        // Pausing is what saves the checkbox: right after pause the entry already reads as
        // unlocked.
        controller.pause();
        assertFalse(preferences.isEntityLocked("manage_apps"));

        controller.resume();
        controller.get().findViewById(ViewIds.btn_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pass = dialog.findViewById(ViewIds.pass);
        EditText confirm = dialog.findViewById(ViewIds.confirm_pass);
        pass.setText("abc");
        confirm.setText("abc");
        dialog.findViewById(ViewIds.btn_set_pass).performClick();
        // Three characters are rejected with the minimum-length toast.
        assertEquals(context.getString(StringResources.pass_min_6), ShadowToast.getTextOfLatestToast());
        pass.setText("abcdef");
        // Six characters pass the length rule but differ in the last one, so the no-match toast
        // shows.
        confirm.setText("abcdeg");
        dialog.findViewById(ViewIds.btn_set_pass).performClick();
        assertEquals(context.getString(StringResources.pass_no_matched), ShadowToast.getTextOfLatestToast());
        confirm.setText("abcdef");
        dialog.findViewById(ViewIds.btn_set_pass).performClick();
        // A matching pair of six closes the dialog, and the typed text appears in none of the
        // stored preference values.
        assertFalse(dialog.isShowing());
        assertFalse(context.getSharedPreferences(LockerPreferences.PREFS_NAME, 0).getAll().toString().contains("abcdef"));
    }

    /**
     * Installs a package whose activity, named package + ".Main", answers ACTION_MAIN with the
     * LAUNCHER category, so a query for launchable apps finds it.
     */
    private void installLauncherApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void blockSettingsLoadTheAppsAndTheListFlipsALock() throws Exception {
        installLauncherApp("com.example.game");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(context).clearNextStartedActivities();
        settings.get().findViewById(ViewIds.btn_block_settings).performClick();
        // The button shows a progress dialog while the apps load and starts the list screen later,
        // so the test polls the started-activity queue until something arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals(ApplicationListActivity.class.getName(), startedActivity());

        ApplicationListActivity list = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
        ListView view = list.getListView();
        // Measures and lays the list out at 480 by 800 before rows are built or clicked.
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
        int position = -1;
        // Finds the row of the installed app by package name; if no row matches, position stays at
        // -1.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if ("com.example.game".equals(((com.mg.pc.applicationlocker.AppInfo) view.getAdapter().getItem(i)).packageName)) position = i;
        }
        TextView state = view.getAdapter().getView(position, null, view).findViewById(ViewIds.text_lock);
        assertEquals(context.getString(StringResources.App_allowed), state.getText().toString());
        // Clicking an allowed row locks that package in the preferences, and a freshly built row
        // for it then shows the locked text.
        shadowOf(view).performItemClick(position);
        assertTrue(preferences.isEntityLocked("com.example.game"));
        state = view.getAdapter().getView(position, null, view).findViewById(ViewIds.text_lock);
        assertEquals(context.getString(StringResources.App_locked), state.getText().toString());
    }

    private Activity open(Class<? extends Activity> type, String action) {
        // Every prompt gets the same package_name and the given Action extra; a null action still
        // puts the key, with a null value.
        Intent intent = new Intent(context, type).putExtra("Action", action).putExtra("package_name", "com.example.game");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void promptScreensButtonsDoWhatTheirCodeSays() {
        Activity validate = open(PCValidateActivity.class, "ValidatePWD");
        shadowOf(context).clearNextStartedActivities();
        validate.findViewById(ViewIds.PCValidateActivity_CloseBtn).performClick();
        // Closing the validate screen starts an ACTION_MAIN intent.
        assertEquals(Intent.ACTION_MAIN, shadowOf(context).getNextStartedActivity().getAction());

        Activity usage = open(AppUsageActivateActivity.class, null);
        usage.findViewById(ViewIds.AppsUsageActivity_CloseBtn).performClick();
        // Each of these prompts answers its button with the matching system settings action: usage
        // access for the usage prompt, and adding a device admin for both admin prompts.
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(usage).getNextStartedActivity().getAction());

        Activity admin = open(DeviceAdminActivateActivity.class, null);
        admin.findViewById(ViewIds.DeviceAdminActivity_CloseBtn).performClick();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", shadowOf(admin).getNextStartedActivity().getAction());

        Activity activate = open(ActivateDeviceAdminActivity.class, null);
        activate.findViewById(ViewIds.ActivateDeviceAdminActivity_ActivateBtn).performClick();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", shadowOf(activate).getNextStartedActivity().getAction());
        activate.findViewById(ViewIds.ActivateDeviceAdminActivity_Cancel).performClick();
        // Cancel on the activation prompt finishes the screen.
        assertTrue(activate.isFinishing());
    }
}
