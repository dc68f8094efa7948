/*
 * Migrates stored login data after an app upgrade for a logged-in user. The steps run in a fixed
 * order inside four separate try blocks, so a failure in one is logged and the rest still run. The
 * blocks rehash and copy the credentials into LockerPreferences, reset the remote-view flag and
 * save the app record, mark the login and lock "manage_apps", then schedule the blocking service.
 */
package com.mg.pc.applicationlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.login.AccountStore;
import app.login.LoginState;
import app.login.ServerClient;
import app.login.TokenStore;
import app.util.AppHelper;

public class OnUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (new LoginState(context).isLoggedIn()) {
            try {
                AccountStore accountStore = new AccountStore(context);
                // Older versions stored the password unhashed
                if (accountStore.getNameOrNull() != null && accountStore.getPassword() != null && accountStore.getPassword().length() != 64) {
                    accountStore.saveLogin(
                            accountStore.getNameOrNull(),
                            (new AppHelper(context)
                                    .sha256(accountStore
                                            .getPassword().trim())),
                            accountStore
                                    .getUsername(),
                            accountStore
                                    .getSubscription()
                    );
                }
                LockerPreferences
                        .getInstance(context).setLoginUserName(
                                accountStore
                                        .getNameOrNull());
                // Reads the password again after the block above, so it takes whatever saveLogin
                // stored.
                LockerPreferences
                        .getInstance(context).setLoginPassword(
                                accountStore
                                        .getPassword());
            }
            catch (Exception E){
                Log.e("OnUpgradeReceiver", "Exception: ", E);
            }

            try {
                AppsDatabase.setRemoteViewAppsNotified(context,
                        false);
                // Saves the record from fresh AccountStore and TokenStore reads, so it sees the
                // credentials saved above.
                LockerPreferences.getInstance(context)
                        .saveAppRecord(
                                (new AccountStore(context))
                                        .getNameOrNull(),
                                (new AccountStore(context))
                                        .getUsername(),
                                new TokenStore(
                                        context)
                                        .getToken(),
                                ServerClient.loadDeviceId(context)
                        );
            } catch (Exception e) {
                Log.e("OnUpgradeReceiver", "Exception: ", e);
            }

            try {
                LoginState loginStatus = new LoginState(context);

                loginStatus.setLoggedIn(true);

                // "manage_apps" is the key the settings checkbox toggles; here it is locked with
                // timeline "0".
                LockerPreferences.getInstance(context)
                        .saveAppLockState("manage_apps", true, "0", false);

            } catch (Exception e) {
                Log.e("OnUpgradeReceiver", "Exception is: ", e);
            }

            try {
                // Runs last, after the login state and lock entries are in place.
                new AppBlockScheduler().scheduleBlockService(context);
            } catch (Exception e) {
                Log.e("OnUpgradeReceiver", "Exception is: ", e);
            }
        }
    }
}
