/*
 * Runs in the background and acts only for the "UpdateBrowsingTime" action: it sends the browsing
 * time to the server and then stores recordId as the server time in LockerPreferences. Any other
 * action makes run do nothing.
 */
package app.util;

import android.content.Context;

import app.remote.api.RemoteServiceClient;
import com.mg.pc.applicationlocker.LockerPreferences;

public class BrowsingTimeTask implements Runnable {

    private Context appContext;
    private long recordId;
    private long browsingTime;
    private String action;

    public BrowsingTimeTask(Context appContext, long recordId, long browsingTime, String action) {
        this.recordId = recordId;
        this.browsingTime = browsingTime;
        this.action = action;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        // Lowers the priority of whichever thread runs this task, and that thread keeps the lower
        // priority afterwards.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (this.action.equals("UpdateBrowsingTime")) {
            RemoteServiceClient serviceClient = new RemoteServiceClient(this.appContext);
            serviceClient.updateBrowsingTime(this.browsingTime, appContext);

            LockerPreferences preferences = LockerPreferences.getInstance(this.appContext);
            // Stored only after the server call returns.
            preferences.setServerTime(this.recordId);
        }
    }
}
