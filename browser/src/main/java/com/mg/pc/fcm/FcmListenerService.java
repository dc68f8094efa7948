/*
 * Reacts to Firebase Cloud Messaging events: any incoming message, whatever its payload, triggers
 * a sync of app status from the server, and each new registration token is saved in
 * LockerPreferences together with the app's version code.
 */
package com.mg.pc.fcm;

import app.remote.api.RemoteServiceClient;
import app.util.AppHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mg.pc.applicationlocker.LockerPreferences;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        new RemoteServiceClient(getApplicationContext()).syncAppsStatusFromServer();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LockerPreferences.getInstance(getApplicationContext()).saveFcmToken(token, AppHelper.getVersionCode());
    }
}
