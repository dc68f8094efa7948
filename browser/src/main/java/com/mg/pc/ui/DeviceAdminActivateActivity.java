/*
 * Warns, in red, that device-admin rights are needed for the app named by the ApplicationName
 * string, and its close button opens the system prompt that activates MGDeviceAdmin. The shared
 * TopApplication.protectionEnabled flag is set in onCreate and again in every onResume. Both that
 * flag and blockingEnabled are cleared on destroy, and on any stop that does not come from opening
 * the admin prompt. adminRequested marks that case; onActivityResult resets it, sends the user to
 * the home screen and finishes, whether or not admin was granted.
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
import com.mg.pc.applicationlocker.TopApplication;

public class DeviceAdminActivateActivity extends Activity {


    private static String TAG = DeviceAdminActivateActivity.class.getSimpleName();
    private DevicePolicyManager devicePolicyManager;
    private Button closeButton;
    private ComponentName adminComponent;

    /**
     * True only while the admin prompt is open, so onStop leaves the shared flags set during that
     * time.
     */
    boolean adminRequested = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adminRequested = false;
        goToHome();
        finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_LEFT_ICON);
        TopApplication.protectionEnabled = true;

        this.setContentView(LayoutIds.deviceadminactivateactivity);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_info);
        TextView textAdminDescription = (TextView) findViewById(ViewIds.deviceadmin_name);
        String text = String.format(getString(StringResources.Device_Admin_warn), getString(StringResources.ApplicationName));
        textAdminDescription.setText(text);
        textAdminDescription.setTextColor(Color.RED);
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getApplicationContext(), MGDeviceAdmin.class);
        closeButton = (Button) findViewById(ViewIds.DeviceAdminActivity_CloseBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set only when the prompt opens, since only then does onActivityResult reset it.
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    adminRequested = true;
                    Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                    intent.addFlags(0x00020000);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, Html.fromHtml(getResources().getString(StringResources.DA_Description)));
                    try {

                        // The request code is never checked in onActivityResult; any returned
                        // result closes this screen.
                        int requestCode = 1000;
                        startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        // If the prompt cannot start, the failure is logged and no prompt is awaited.
                        adminRequested = false;
                        Log.e(TAG, "Exception while enabling the device admin::", e);
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both flags are cleared here unconditionally, regardless of adminRequested.
        TopApplication.protectionEnabled = false;
        TopApplication.blockingEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the flag again here restores it after any earlier onStop that cleared it.
        TopApplication.protectionEnabled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: pressing home with no prompt open stops the activity with adminRequested false,
        // so both flags drop; tapping close while admin is inactive stops it with adminRequested
        // true, so they stay set until the prompt returns.
        if(!adminRequested){
            TopApplication.protectionEnabled = false;
            TopApplication.blockingEnabled = false;
        }
    }

    /**
     * Starts the launcher's home screen in a new task, taking the user out of this app's screens.
     */
    private void goToHome() {
        Intent intent = new Intent();

        //Call Home intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //Close and prevent opening of any app
        moveTaskToBack(true);
        // After the task is moved back, the home screen is launched and the activity finishes, so
        // back never returns to whatever was underneath.
        goToHome();
        finish();
    }
}
