/*
 * Deletes every row whose column equals value, binding the value as an argument; table must be
 * apps or rac_misc, or the provider throws.
 */
package com.mg.provider;

import android.content.Context;
import android.net.Uri;

/**
 * Row removal on the apps provider's tables.
 */
public class AppsTableHelper {

    public static int deleteRow(Context context, String table, String column, String value) {
        Uri uri = Uri.parse("content://" + AppsProvider.AUTHORITY + "/" + table);
        return context.getContentResolver().delete(uri, column + " = ?", new String[] { value });
    }
}
