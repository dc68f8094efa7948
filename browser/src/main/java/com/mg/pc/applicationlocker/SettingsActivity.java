/*
 * Settings screen with a checkbox that locks the "manage_apps" entry, a button that loads the app
 * catalog and then opens the application list, and a change-password button. The checkbox starts
 * from LockerPreferences and is written back each time the screen pauses. LoadAppsTask shows a
 * cancellable progress dialog while AppCatalog loads off the UI thread.
 */
package com.mg.pc.applicationlocker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

public class SettingsActivity extends SetPasswordActivity {

    private CheckBox manageAppsBox;

    private void setupViews() {
        View settingsButton = findViewById(ViewIds.btn_block_settings);
        View changePswButton = findViewById(ViewIds.btn_change_password);
        manageAppsBox = (CheckBox) findViewById(ViewIds.chbox_manage_apps);

        // The checkbox starts from the stored lock state; changes are written back only in
        // onPause.
        manageAppsBox.setChecked(LockerPreferences.getInstance(
                getApplicationContext()).isEntityLocked("manage_apps"));

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadAppsTask().execute();
            }
        });

        changePswButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

    }

    /**
     * Load apps and statuses in background
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog is created with the task, so each click gets its own dialog.
         */
        ProgressDialog mProgressDialog = new ProgressDialog(SettingsActivity.this);

        @Override
        protected Void doInBackground(Void... arg0) {
            AppCatalog.getInstance().loadApps(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void arg0) {
            super.onPostExecute(arg0);
            mProgressDialog.dismiss();
            Intent intent = new Intent(SettingsActivity.this,
                    ApplicationListActivity.class);
            startActivity(intent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the background load. A cancelled AsyncTask calls
                    // onCancelled instead of onPostExecute, so the list screen is not opened.
                    LoadAppsTask.this.cancel(true);
                }
            });
            mProgressDialog.setMessage(getString(StringResources.loading));
            mProgressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.application_locker_settings);
        setupViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs each time the screen leaves the foreground, including when the list screen opens
        // over it, so the stored value follows the checkbox each time.
        LockerPreferences.getInstance(getApplicationContext()).lockAppWithTimeLine("manage_apps",
                manageAppsBox.isChecked(), "0", false);
    }
}
