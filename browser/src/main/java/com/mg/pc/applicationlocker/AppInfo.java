/*
 * Plain data holder for one launcher entry, filled by AppCatalog and read by the list adapter.
 */
package com.mg.pc.applicationlocker;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public CharSequence label;

    public Drawable icon;

    public String packageName;

    public boolean systemApp = false;

    public boolean locked = false;

    public String summary;

    public boolean selected;

    public String installTime = "0";

    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, one day.
     */
    public long checkInterval = 24 * 60 * 60 * 1000;

    public long lastChecked = 0;


}
