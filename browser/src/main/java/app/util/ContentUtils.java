/*
 * Two no-op helpers: getCursor always returns null, and doNothing ignores its arguments.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

public class ContentUtils {

    public static final Cursor getCursor(Context context) {
        return null;
    }

    public static void doNothing(Context context, String litePath, String backupPath) {
    }
}
