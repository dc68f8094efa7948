package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase messaging's service base (a push service, not served here): a plain
 * service with the two members the app overrides, a(d) for a message and b(String) for a new
 * token. Whoever delivers a push calls them.
 */
public class FirebaseMessagingService extends Service {

    public void a(d message) {
    }

    public void b(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
