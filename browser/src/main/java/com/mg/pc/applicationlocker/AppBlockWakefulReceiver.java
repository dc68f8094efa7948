package com.mg.pc.applicationlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of AppBlockScheduler's half-hourly alarm: starts AppBlockService again should it have
 * been stopped.
 */
public class AppBlockWakefulReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppBlockService.startBlockService(context);
    }
}
