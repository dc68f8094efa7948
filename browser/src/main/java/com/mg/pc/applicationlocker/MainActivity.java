/*
 * Entry screen of the locker. It schedules the blocking service when created, opens settings from
 * a button and clears the password field each time it comes to the front.
 */
package com.mg.pc.applicationlocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class MainActivity extends SetPasswordActivity implements
        SetPasswordActivity.PasswordDialogListener {
    private View settingsButton;

    /**
     * Cancelling any password dialog, whatever its id, clears the field and opens settings.
     */
    @Override
    public void onCancelled(int dialogId) {
        final EditText valueTxt = (EditText) findViewById(ViewIds.ceck_pass);
        valueTxt.getText().clear();
        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.application_locker_main);

                        // Runs on every creation, including re-creation after a configuration
                        // change. The scheduler returns early when its alarm already exists.
                        new AppBlockScheduler().scheduleBlockService(getApplicationContext());

        settingsButton = findViewById(ViewIds.btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the field in onStart means a value typed before leaving is gone when the screen
        // returns.
        final EditText valueTxt = (EditText) findViewById(ViewIds.ceck_pass);
        valueTxt.getText().clear();
    }
}
