package com.nabinbhandari.android.permissions;

/**
 * Stand-in for the runtime-permissions library (not served): told once every permission asked
 * for is granted.
 */
public abstract class PermissionHandler {
    public abstract void onGranted();
}
