/*
 * Shows a red, HTML-formatted explanation and offers two buttons: one opens the system prompt that
 * asks the user to activate MGDeviceAdmin as a device admin, the other closes the screen. The
 * activate button opens the prompt only when that component is not yet an active admin, so
 * pressing it when admin is already active does nothing. Whatever the prompt returns,
 * onActivityResult finishes the activity, so granting and declining both end the screen the same
 * way.
 */
package com.mg.pc.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.mg.pc.applicationlocker.MGDeviceAdmin;

public class ActivateDeviceAdminActivity extends Activity {


    private static String TAG = ActivateDeviceAdminActivity.class.getSimpleName();
    private DevicePolicyManager devicePolicyManager;
    private Button activateButton, cancelButton;
    private ComponentName adminComponent;
    /**
     * Request code sent with the admin prompt; onActivityResult never checks it, so any returned
     * result closes the screen.
     */
    int requestCode = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivateDeviceAdminActivity.this.finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The left-icon feature has to be requested before setContentView, because window features
        // cannot be requested once content is set; the icon drawable is assigned after the layout
        // is in place.
        window.requestFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(LayoutIds.activatedeviceadminactivity);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_info);
        TextView textAdminDescription = (TextView) findViewById(ViewIds.deviceadmin_name);
        textAdminDescription.setText(Html.fromHtml(getString(StringResources.da_initial_description)));
        textAdminDescription.setTextColor(Color.RED);
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // Names the receiver the prompt asks to activate; the same value is used by the
        // isAdminActive check, so both refer to one component.
        adminComponent = new ComponentName(getApplicationContext(), MGDeviceAdmin.class);
        activateButton = (Button) findViewById(ViewIds.ActivateDeviceAdminActivity_ActivateBtn);
        activateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                    intent.addFlags(0x00020000);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, Html.fromHtml(getResources().getString(StringResources.DA_Description)));
                    try {
                        // If the prompt cannot be started, the exception is only logged and the
                        // screen stays open until the user presses cancel.
                        startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while enabling the device admin::", e);
                    }
                }
            }
        });
        cancelButton = (Button) findViewById(ViewIds.ActivateDeviceAdminActivity_Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivateDeviceAdminActivity.this.finish();
            }
        });
    }


}
