/*
 * Blocking screen for a locked package: it names the package's app and asks for a login and
 * password, which are checked against the server with the stored token and a SHA-256 hash of the
 * trimmed password. The reply comes back on resultHandler. A 201 reply, when the launch Action is
 * ValidatePWD, unlocks the package, records it as last_unlock_pkg and closes the screen. Rejected
 * or unanswered attempts show a dialog whose OK button, like the close and back buttons, sends the
 * user to the home screen.
 */
package com.mg.pc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.login.AccountStore;
import app.login.ServerClient;
import app.login.TokenStore;
import app.util.AppHelper;

import com.mg.pc.applicationlocker.LockerPreferences;

public class PCValidateActivity extends Activity {

    private EditText loginField;
    private EditText passwordField;

    private ServerClient authenticator;
    private AccountStore credentialStore;

    /**
     * Token read from TokenStore in onCreate and sent with every validation request.
     */
    private String accountKey = "";

    /**
     * Launch mode taken from the Action extra; only ValidatePWD supplies a package to unlock.
     */
    private String action = "";
    /**
     * Stays empty unless Action is ValidatePWD; an empty name makes the label lookup fail and
     * leaves the title blank.
     */
    private String packageName = "";

    /**
     * 201 unlocks. 202 shows the incorrect-credentials dialog when there was no answer (arg1 0)
     * or the credentials were refused (arg1 3).
     */
    private Handler resultHandler = new Handler() {
        // A 202 reply with any other arg1 is ignored, leaving the screen as it is.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201: {
                    unlockPackage();
                    break;}
                case 202: {
                    if (msg.arg1 == 0 || msg.arg1 == 3) {
                        PCValidateActivity.this.showDialog(0);
                    }
                }
            }
        }
    };


    /**
     * OK on the incorrect-credentials dialog sends the user home and closes this screen instead of
     * allowing a retry; Cancel, which has no listener, only dismisses the dialog.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            //Call Home Intent (go out of app)
            goToHome();
            PCValidateActivity.this.finish();
        }
    };

    private void goToHome() {
        Intent intent = new Intent();

        //Call Home intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Acts only when Action is ValidatePWD, so in any other mode a 201 reply leaves the screen
     * open. It clears the lock on packageName, then stores the name under last_unlock_pkg in
     * temp_unlock_package before finishing.
     */
    private void unlockPackage() {
        if (action.equals("ValidatePWD")) {
            LockerPreferences.getInstance(getApplicationContext()).lockAppWithTimeLine(packageName, false,"0",true);
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("temp_unlock_package", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("last_unlock_pkg", packageName);
            edit.commit();
            PCValidateActivity.this.finish();
        }
    }




    @Override
    public void onBackPressed() {

        //Close and prevent opening of any app
        moveTaskToBack(true);
        // The task is moved back and home is launched before the default back handling finishes
        // the activity.
        goToHome();
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_LEFT_ICON);

        this.setContentView(LayoutIds.pcvalidateactivity);

        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_info);

        Intent intent = getIntent();
        action = intent.getStringExtra("Action");
        if (action.equals("ValidatePWD")) {
            packageName = intent.getStringExtra("package_name");
        }

        authenticator = new ServerClient(this);
        credentialStore = new AccountStore(this);

        loginField = (EditText) findViewById(ViewIds.PCValidateActivity_etLogin);
        passwordField = (EditText) findViewById(ViewIds.PCValidateActivity_etPassword);
        accountKey = new TokenStore(this).getToken();

        final PackageManager pm = getPackageManager();
        String title = "";
        try {
            // Example: for an installed package its label becomes the title; if the package is not
            // found the exception is swallowed and the title stays empty, so the message shows no
            // app name.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            title = (ai != null ? (String) pm.getApplicationLabel(ai) : "???");
        } catch (final PackageManager.NameNotFoundException e) {
        }

        TextView textAdminDescription = (TextView) findViewById(ViewIds.blk_pkg_name);
        String text = String.format(getString(StringResources.APP_Block_Message_OnScreen), title);
        textAdminDescription.setText(text);
        textAdminDescription.setTextColor(Color.CYAN);


        // A saved account name fills the login field and moves focus to the password field.
        if (credentialStore.getNameOrNull() != null) {
            loginField.setText(credentialStore.getNameOrNull());
            passwordField.requestFocus();
        }

        Button loginButton = (Button) findViewById(ViewIds.PCValidateActivity_LoginBtn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both fields must be non-empty, or the click does nothing. Only the password is
                // trimmed before hashing, so the login is sent exactly as typed.
                if (!loginField.getText().toString().equals("") &&
                        !passwordField.getText().toString().equals("")) {
                    PCValidateActivity.this.authenticator.validateUser(accountKey, loginField.getText().toString(),
                            new AppHelper(getApplicationContext()).sha256(passwordField.getText().toString().trim()),
                            "", PCValidateActivity.this.resultHandler);
                }
            }
        });

        Button closeButton = (Button) findViewById(ViewIds.PCValidateActivity_CloseBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Call Home Intent (go out of app)
                PCValidateActivity.this.goToHome();
                // Sends the user home and finishes, the same result as OK on the
                // incorrect-credentials dialog.
                PCValidateActivity.this.finish();
            }
        });
    }

    /**
     * Dialog 0 is created with a generic message; onPrepareDialog sets the incorrect-credentials
     * text before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new AlertDialog.Builder(this).setTitle(
                        android.R.string.dialog_alert_title).setMessage(
                        "Some message").setPositiveButton(
                        android.R.string.ok, dismissListener).setNegativeButton(
                        android.R.string.cancel, null).create();
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    String message;

                    message = "Username or Password is incorrect";

                    alertDialog.setMessage(message);
                    alertDialog.show();
                }
        }
    }

}
