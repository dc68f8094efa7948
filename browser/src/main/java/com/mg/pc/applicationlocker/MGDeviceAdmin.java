/*
 * Device-admin callbacks. A disable request clears the shared protection flag and returns a
 * warning text, and a completed disable sends a notification through the remote client and shows a
 * toast.
 */
package com.mg.pc.applicationlocker;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.resources.StringResources;
import app.remote.api.RemoteServiceClient;

public class MGDeviceAdmin extends DeviceAdminReceiver {
    private void showToast(final Context context, final CharSequence str) {
        final Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public CharSequence onDisableRequested(final Context context, final Intent intent) {
        // The flag is cleared as soon as the request arrives, before the user confirms. The
        // returned text is what the system shows in its confirmation.
        TopApplication.protectionEnabled = false;
        return context.getString(StringResources.device_admin_disable_warn);
    }

    @Override
    public void onDisabled(final Context context, final Intent intent) {
        super.onDisabled(context, intent);
        new RemoteServiceClient(context).sendNotificationAsync();
        showToast(context, "Device Admin is disabled");
    }

    @Override
    public void onEnabled(final Context context, final Intent intent) {
        super.onEnabled(context, intent);
        showToast(context, "Device Admin is enabled");
    }
}
