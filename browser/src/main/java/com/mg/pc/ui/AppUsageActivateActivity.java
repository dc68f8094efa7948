/*
 * Warns, in red, that usage access is needed for the app named by the ApplicationName string, and
 * its close button opens the system usage-access settings. The shared
 * TopApplication.blockingEnabled flag is set in onCreate and again in every onResume. Both that
 * flag and protectionEnabled are cleared when the activity is destroyed, or when it stops for any
 * reason other than opening those settings. The launchedUsageSettings field tells onStop which
 * case applies, and onActivityResult resets it before sending the user to the home screen and
 * finishing.
 */
package com.mg.pc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.mg.pc.applicationlocker.TopApplication;

public class AppUsageActivateActivity extends Activity {

    private Button closeButton;
    /**
     * True only between opening usage-access settings and receiving their result, so leaving for
     * the settings screen does not clear the shared flags.
     */
    boolean launchedUsageSettings = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        launchedUsageSettings = false;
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
        TopApplication.blockingEnabled = true;

        this.setContentView(LayoutIds.appsusageactivateactivity);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_info);
        TextView textAdminDescription = (TextView) findViewById(ViewIds.appsusage_name);
        String text = String.format(getString(StringResources.Apps_usage_warning), getString(StringResources.ApplicationName));
        textAdminDescription.setText(text);
        textAdminDescription.setTextColor(Color.RED);
        closeButton = (Button) findViewById(ViewIds.AppsUsageActivity_CloseBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchedUsageSettings = true;
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                intent.addFlags(0x00020000);
                startActivityForResult(intent, 1000);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        TopApplication.blockingEnabled = false;
        TopApplication.protectionEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the flag again here restores it after any earlier onStop that cleared it.
        TopApplication.blockingEnabled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: pressing home with no settings screen open stops the activity with
        // launchedUsageSettings false, so both flags drop; tapping close stops it with the field
        // true, so they stay set.
        if(!launchedUsageSettings) {
            TopApplication.blockingEnabled = false;
            TopApplication.protectionEnabled = false;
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
