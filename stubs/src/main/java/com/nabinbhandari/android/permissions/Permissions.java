package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the runtime-permissions library (not served): asks the activity for the
 * permissions not yet granted and calls onGranted when none is missing. It shows no dialogs, so
 * the texts of the options are not kept.
 */
public class Permissions {

    public static class Options {
        public Options setRationaleDialogTitle(String rationaleDialogTitle) {
            return this;
        }

        public Options setSettingsText(String settingsText) {
            return this;
        }

        public Options setSettingsDialogTitle(String settingsDialogTitle) {
            return this;
        }

        public Options setSettingsDialogMessage(String settingsDialogText) {
            return this;
        }
    }

    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
        } else if (context instanceof Activity) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 6739);
        }
    }
}
