/*
 * Preference screen with a filter checkbox and a checkbox showing whether MGDeviceAdmin is an
 * active device admin. Checking the filter registers the client, locks manage_apps, marks the user
 * logged in, schedules the block service and then requests admin rights. Unchecking it sends a
 * validation request whose reply, handled by messageHandler, removes admin or re-checks the box
 * and shows a failure dialog. Both boxes are reloaded in onCreate and onStart, and onPause writes
 * the filter state back to manage_apps. Any admin prompt result schedules the block service, sets
 * launch_login and finishes the screen.
 */
package com.mg.pc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.util.Log;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.login.LoginState;
import app.login.ServerClient;

import com.mg.pc.applicationlocker.AppBlockScheduler;
import com.mg.pc.applicationlocker.LockerPreferences;
import com.mg.pc.applicationlocker.MGDeviceAdmin;
import com.mg.pc.applicationlocker.TopApplication;

@SuppressWarnings("deprecation")
public class PCSettingsActivity extends PreferenceActivity {

    /**
     * Read from the launching intent's "pass" extra and possibly null; it is passed both to client
     * registration and to validation.
     */
    private String password;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    private ServerClient filterHelper;

    CheckBoxPreference filterPref;
    CheckBoxPreference adminPref;

    /**
     * Request code for the admin prompt; onActivityResult ignores it and handles every result the
     * same way.
     */
    private int requestCode = 222;

    /**
     * Receives the reply to the validation request made by disableFilter. On 201 it removes device
     * admin; on 202 it re-checks the filter box and shows dialog 0, whose text onPrepareDialog
     * sets to the switch-off failure message.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201: {

                    removeAdmin();
                    break;
                }
                case 202: {
                    filterPref.setChecked(true);
                    // The dialog is skipped once the activity is finishing, since its window may
                    // already be going away; the checkbox is still restored.
                    if (!PCSettingsActivity.this.isFinishing()) {
                        PCSettingsActivity.this.showDialog(0);
                    }
                    break;
                }
            }
        }
    };

    /**
     * On 202 it builds and shows an alert with the rac_port_failure_msg text, logging any
     * exception raised while doing so; 201 does nothing.
     */
    private Handler racFailureHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201: {

                    break;
                }
                case 202: {
                    try {

                        AlertDialog.Builder builder = new AlertDialog.Builder(PCSettingsActivity.this);
                        builder.setTitle(android.R.string.dialog_alert_title);
                        builder.setMessage(PCSettingsActivity.this.getString(StringResources.rac_port_failure_msg));
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.setNegativeButton(android.R.string.cancel, null);
                        AlertDialog dialog_alert = builder.create();
                        dialog_alert.show();
                    } catch (Exception e) {
                        Log.e("", "", e);
                    }
                    break;
                }
            }
        }
    };


    /**
     * Returns the "pass" extra, or null when the intent is null or has no such extra.
     */
    private String getPassFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("pass")) return intent
                .getStringExtra("pass");
        return null;
    }

    /**
     * Deactivates MGDeviceAdmin and unchecks adminPref; if the call throws, it logs, returns false
     * and leaves the checkbox unchanged.
     */
    private boolean removeAdmin() {
        try {
            ComponentName mBaseDeviceAdminComponentName = new ComponentName(getApplicationContext(), MGDeviceAdmin.class);
            devicePolicyManager.removeActiveAdmin(mBaseDeviceAdminComponentName);

            adminPref.setChecked(false);
            return true;
        } catch (Exception e2) {
            Log.e(PCSettingsActivity.class.getSimpleName(),
                    "Exception in if ExtendedSecurity off ", e2);
            return false;
        }

    }

    /**
     * When admin is not yet active, it stores launch_login as true and starts the system prompt;
     * when admin is already active it goes straight to checking adminPref. The box is checked as
     * soon as the prompt starts, before the user answers, and onStart later reloads it from
     * DevicePolicyManager. Returns false if no activity handles the prompt or anything else
     * throws.
     */
    private boolean requestAdmin() {

        try {
            if (!devicePolicyManager.isAdminActive(adminComponent)) {
                Intent intent = new Intent(
                        DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.addFlags(0x00020000);

                SharedPreferences prefs = getSharedPreferences("launch_from_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("launch_login", true);
                // commit writes synchronously, so the flag is stored before the prompt is started.
                edit.commit();

                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        adminComponent);
                intent
                        .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, Html.fromHtml(getResources().getString(StringResources.DA_Description)));
                try {
                    startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException exception) {
                    Log.d("Exception ::", exception.getMessage());
                    return false;
                }
            }
            adminPref.setChecked(true);
            return true;
        } catch (Exception e) {
            Log.d("Exception :: ", e.getMessage());
            return false;
        }
    }

    private boolean disableFilter() {
        try {

            // The outcome arrives on messageHandler, so a true return only means this call did not
            // throw.
            filterHelper.validateClient(password, this.messageHandler);

            // Set right after the request is sent; in this class only onActivityResult clears it
            // again.
            TopApplication.protectionEnabled = true;
            return true;
        } catch (Exception e) {
            Log.e(PCSettingsActivity.class.getSimpleName(),
                    "Exception in switch off filter", e);
            return false;
        }
    }

    /**
     * Returns false without scheduling if registration, locking manage_apps or setting the login
     * state throws. A failure while scheduling the block service is ignored, and the method still
     * returns true.
     */
    private boolean enableFilter() {
        try {
            new ServerClient(this).registerClient(LockerPreferences.getInstance(getApplicationContext())
                    .getRegKey(), password, LockerPreferences.getInstance(this).getUserName(), null);

            // Same call onPause makes, here with the locked state set to true.
            LockerPreferences.getInstance(getApplicationContext()).lockAppWithTimeLine("manage_apps", true, "0", false);

            new LoginState(getApplicationContext()).setLoggedIn(true);
        } catch (Exception exception) {
            Log.d("Exception :: ", exception.getMessage());
            return false;
        }

        try {
            AppBlockScheduler scheduler = new AppBlockScheduler();
            scheduler.scheduleBlockService(getApplicationContext());
        } catch (Exception exception) {
        }

        return true;
    }

    /**
     * Runs for every admin prompt result: it schedules the block service, stores launch_login as
     * true and closes the screen.
     */
    private void finishAndLaunch() {
        AppBlockScheduler scheduler = new AppBlockScheduler();
        scheduler.scheduleBlockService(getApplicationContext());

        SharedPreferences prefs = getSharedPreferences("launch_from_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("launch_login", true);
        edit.commit();

        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        finishAndLaunch();

        // Cleared after finishAndLaunch has asked for the finish, whether or not admin was
        // granted.
        TopApplication.protectionEnabled = false;
    }


    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // launch_login is set to false only when the admin box is checked; otherwise the earlier
        // stored value is kept.
        if (adminPref.isChecked()) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("launch_from_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("launch_login", false);
            edit.commit();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MGDeviceAdmin.class);

        filterHelper = new ServerClient(this);
        password = getPassFromIntent(getIntent());


        addPreferencesFromResource(LayoutIds.pc_settings_activity);

        filterPref = (CheckBoxPreference) getPreferenceManager().findPreference("EnableFilter");
        adminPref = (CheckBoxPreference) getPreferenceManager().findPreference("EnableDA");
        // The admin box stays disabled, so its click listener below is not reached; it changes
        // only through requestAdmin, removeAdmin and the reloads here and in onStart.
        adminPref.setEnabled(false);


        // The initial filter state comes from the stored lock on manage_apps, not from the
        // preference's own saved value.
        if(LockerPreferences.getInstance(this).isEntityLocked("manage_apps")) {
            filterPref.setChecked(true);
        } else {
            filterPref.setChecked(false);
        }

        if (devicePolicyManager.isAdminActive(adminComponent)) {
            adminPref.setChecked(true);
        } else {
            adminPref.setChecked(false);
        }

        filterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // By the time this listener runs, the checkbox has already toggled, so
                    // isChecked gives the state the user just chose.
                    if (filterPref.isChecked()) {
                        // Admin is requested only after enableFilter succeeds, so a failed
                        // registration leaves admin untouched.
                        if(enableFilter()) {
                            requestAdmin();
                        }
                    } else {
                        // On switch-off, admin is removed by the 201 reply to the validation
                        // request. A 202 reply re-checks the box.
                        disableFilter();
                    }
                } catch (Exception e) {
                    Log.e("Exception", "Exception enableFilterCheckboxPref: " + e.getLocalizedMessage(), e);
                }
                // Returning false leaves the click unmarked as handled, so the default preference
                // handling also runs.
                return false;
            }

        });

        CheckBoxPreference enableDACheckboxPref = adminPref;
        enableDACheckboxPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @SuppressWarnings("unused")
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            if (adminPref.isChecked()) {
                                requestAdmin();
                            } else {
                                removeAdmin();
                            }
                        } catch (Exception e) {
                            Log.e("enableDACheckboxPref", "Exception enableFilterCheckboxPref: " + e.getLocalizedMessage(), e);
                        }
                        // Returns true, marking the click as handled, unlike the filter listener.
                        return true;
                    }

                });
    }

    /**
     * Dialog 0 is built with a generic message that onPrepareDialog replaces with the switch-off
     * failure text each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new AlertDialog.Builder(this).setTitle(
                        android.R.string.dialog_alert_title).setMessage(
                        "Some message").setPositiveButton(
                        android.R.string.ok, dismissListener).create();
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the current filter box into the manage_apps lock on every pause, so the next
        // onCreate or onStart reads it back.
        LockerPreferences.getInstance(getApplicationContext()).lockAppWithTimeLine("manage_apps", filterPref.isChecked(),"0",false);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    String message;

                    message = "Filter switch off failed. Try again later.";

                    alertDialog.setMessage(message);
                    alertDialog.show();
                }
        }
    }

    /**
     * Reloads both boxes each time the screen becomes visible, so changes made elsewhere, such as
     * in the admin prompt, are shown.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(LockerPreferences.getInstance(this).isEntityLocked("manage_apps")) {
            filterPref.setChecked(true);
        } else {
            filterPref.setChecked(false);
        }

        if (devicePolicyManager.isAdminActive(adminComponent)) {
            adminPref.setChecked(true);
        } else {
            adminPref.setChecked(false);
        }
    }

}
