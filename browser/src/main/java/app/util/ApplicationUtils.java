/*
 * Static UI and device helpers: a cached density value, a version lookup, text shortening to a
 * pixel width, three dialog builders, clipboard read and write that branch on API level, and an
 * external storage check that can show an alert. The only shared state is cachedDensity. It is
 * computed from the first Activity passed in and reused for the life of the process.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import app.resources.StringResources;

public class ApplicationUtils {

    /**
     * -1 means not computed yet; once set, the value is never reset, so later display changes are
     * not picked up.
     */
    private static int cachedDensity = -1;

    public static int getDensityBucket(Activity activity) {

        if (cachedDensity == -1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Only low and high densities get their own values; medium and every other bucket,
            // such as xhigh, fall through to the default of 16.
            switch (displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    cachedDensity = 12;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    cachedDensity = 24;
                    break;
                default:
                    cachedDensity = 16;
                    break;
            }
        }

        return cachedDensity;
    }

    public static int getVersionCode(Context context) {
        // -1 is returned when the package lookup fails.
        int versionCode = -1;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            Log.w("ApplicationUtils", "Unable to get application version: " + e.getMessage());
        }

        return versionCode;
    }

    /**
     * Removes characters from the end one at a time until the measured width is at most maxWidth,
     * then appends "..." if anything was removed; the ellipsis is not part of the measurement.
     * Null or empty text is returned unchanged.
     */
    public static String truncateText(Paint paint, String text, int maxWidth) {
        if(!TextUtils.isEmpty(text)) {
            boolean isTruncated = false;

            // The length check stops the loop at an empty string when even a single character is
            // too wide, which leaves "..." as the result.
            while(paint.measureText(text) > maxWidth && text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                isTruncated = true;
            }

            if(isTruncated) {
                text = text + "...";
            }
        }

        return text;
    }

    /**
     * title and message are string resource ids; the OK button has no listener and only closes the
     * dialog.
     */
    public static void showAlertDialog(Context context, int title, int message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(StringResources.Commons_Ok, null)
                .show();
    }

    /**
     * Builds a cancelable confirm dialog: yesAction runs on Yes, and No only dismisses it.
     */
    public static void showConfirmDialog
            (Context context, int icon, int title, int message, DialogInterface.OnClickListener yesAction) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setIcon(icon);
        alertDialogBuilder.setTitle(context.getResources().getString(title));
        alertDialogBuilder.setMessage(context.getResources().getString(message));
        alertDialogBuilder.setInverseBackgroundForced(true);

        alertDialogBuilder.setPositiveButton(
                context.getResources().getString(StringResources.Commons_Yes),
                yesAction);

        alertDialogBuilder.setNegativeButton(
                context.getResources().getString(StringResources.Commons_No),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The dialog cannot be cancelled, so OK, which dismisses it, is the only way out.
     */
    public static void showMessageDialog
            (final Context context, int icon, String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(icon);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setInverseBackgroundForced(true);

        alertDialogBuilder.setPositiveButton(
                context.getResources().getString(StringResources.Commons_Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static void copyToClipboard(Context context, String link, String message) {
        // Before Honeycomb only the text-based android.text.ClipboardManager exists; later
        // versions store a ClipData labelled "CopyText".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(link);
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip =
                    android.content.ClipData.newPlainText("CopyText", link);
            clipboard.setPrimaryClip(clip);
        }

        // A toast is shown only for a non-null, non-empty message.
        if (message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean checkExternalStorage(Context context, boolean showErrorMessages) {
        String state = Environment.getExternalStorageState();

        // Any state other than MEDIA_MOUNTED counts as unavailable. MEDIA_SHARED gets its own
        // message and every other state gets the no-card message.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            int messageId;

            if(state.equals(Environment.MEDIA_SHARED)) {
                messageId = StringResources.Commons_SDCardErrorSDUnavailable;
            } else {
                messageId = StringResources.Commons_SDCardErrorNoSDMsg;
            }

            if(showErrorMessages) {
                showAlertDialog(context, StringResources.Commons_SDCardErrorTitle, messageId);
            }

            return false;
        } else {
            return true;
        }

    }

    @SuppressWarnings("deprecation")
    public static CharSequence getClipboardText(Context context) {
        // Starts as "" so callers get an empty string when the clipboard holds nothing.
        CharSequence result = "";

        int osVersion = Build.VERSION.SDK_INT;
        Object clipboardService = context.getSystemService(Context.CLIPBOARD_SERVICE);

        if(osVersion < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) clipboardService;

            if(cm.hasText()) {
                result = cm.getText().toString();
            }
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) clipboardService;
            if (cm.getPrimaryClip() != null) {
                // Only the first item of the primary clip is read, and getText returns null for an
                // item that has no text.
                result = cm.getPrimaryClip().getItemAt(0).getText();
            }
        }

        return result;
    }
}
