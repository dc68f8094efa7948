/*
 * Keeps the blocking service running and sets up a repeating wake-up alarm that broadcasts to
 * AppBlockWakefulReceiver every half hour. Callers create a fresh scheduler and call
 * scheduleBlockService. The alarm is registered only when no matching broadcast PendingIntent
 * exists yet.
 */
package com.mg.pc.applicationlocker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import app.util.AppHelper;

public class AppBlockScheduler {
	private static final String TAG = "a";
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    public void scheduleBlockService(Context context){
        try {
            // The service check runs before the alarm check, so the service is started even when
            // the alarm already exists.
            if (!(new AppHelper(context).isServiceRunning())){
                AppBlockService.startBlockService(context);
            }
            final Intent intent = new Intent(context, AppBlockWakefulReceiver.class);
            // FLAG_NO_CREATE returns the existing PendingIntent or null without creating one. A
            // match needs request code 0 and an equal intent, so any later call returns here.
            if (PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_NO_CREATE) != null)
                // Alarm is already active
            {
                Log.i(TAG, "AppBlockWakefulReceiver Already Exists!!!");
                return;
            }
            alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmIntent = PendingIntent
                    .getBroadcast(context, 0, intent, 0);
            // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. The first broadcast
            // comes half an hour after this call, then one every half hour.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                    AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
        } catch (Exception e) {
        	// Any failure here, including one while starting the service, is only logged, so
        	// callers never see an exception.
        	Log.e(TAG, "Exception AppBlockHelper-startAppBlockService", e);
        }
    }

}
