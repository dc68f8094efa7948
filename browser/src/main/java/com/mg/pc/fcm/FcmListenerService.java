package com.mg.pc.fcm;

import app.remote.api.RemoteServiceClient;
import app.util.AppHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d;
import com.mg.pc.applicationlocker.LockerPreferences;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void a(d message) {
        // The message content is ignored; any call only triggers a fresh sync of app status from
        // the server.
        new RemoteServiceClient(getApplicationContext()).syncAppsStatusFromServer();
    }

    @Override
    public void b(String token) {
        super.b(token);
        // The token is stored together with the current version code.
        LockerPreferences.getInstance(getApplicationContext()).saveFcmToken(token, AppHelper.getVersionCode());
    }
}
