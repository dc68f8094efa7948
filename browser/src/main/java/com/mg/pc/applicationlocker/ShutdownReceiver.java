/*
 * Records the shutdown time in LockerPreferences each time its broadcast arrives.
 */
package com.mg.pc.applicationlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LockerPreferences.getInstance(context).setShutDownTime();
    }

}
