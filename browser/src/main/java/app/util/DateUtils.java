/*
 * Date helpers built on Calendar and SimpleDateFormat in the default time zone and locale. Apart
 * from getTimestampForFile, every method formats and parses with one pattern read from the
 * DATE_FORMAT_ISO8601 string resource, so their strings agree with each other. A new
 * SimpleDateFormat is made on each call, and no formatter is shared between threads.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.resources.StringResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String getTimestampForFile() {
        String timeStamp = "timeStamp";

        Calendar cal = Calendar.getInstance();
        // Yields 15 characters: 8 date digits, a dash and 6 time digits, which sort correctly as
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        timeStamp = sdf.format(cal.getTime());

        return timeStamp;
    }

    private static String getDateFormatPattern(Context appContext) {
        return appContext.getResources().getString(StringResources.DATE_FORMAT_ISO8601);
    }

    public static String formatDate(Context appContext, Date date) {

        String result = "";

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormatPattern(appContext));
        result = sdf.format(cal.getTime());

        return result;
    }

    /**
     * Returns midnight today in local time, moved by daysOffset days: 0 gives the start of today,
     * -1 the start of yesterday and 1 the start of tomorrow. Calendar.add carries over month and
     * year boundaries.
     */
    public static Date getDateWithOffset(int daysOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, daysOffset);

        return calendar.getTime();
    }

    public static Date parseDate(Context appContext, String date) {
        Date result;
        SimpleDateFormat format = new SimpleDateFormat(getDateFormatPattern(appContext));

        try {
            result = format.parse(date);
        } catch (ParseException pe) {
            Log.w(DateUtils.class.toString(), "Error parsing date (" + date + "): " + pe.getMessage());
            // Unparseable input falls back to the current time instead of failing, so a bad string
            // and "now" look the same to callers.
            result = new Date();
        }

        return result;
    }

    public static String getHistoryCutoff(Context appContext) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String sHistorySize = pref.getString("BrowserHistorySize", "5");

        // The preference is stored as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        int historySize = Integer.parseInt(sHistorySize);
        Calendar c = Calendar.getInstance();
        // With the default of "5", the cutoff is 23:59:59.000 on the day five days before today.
        c.add(Calendar.DAY_OF_MONTH, -historySize);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormatPattern(appContext));

        return sdf.format(c.getTime());
    }

    public static String getCurrentDateString(Context appContext) {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormatPattern(appContext));
        return sdf.format(c.getTime());
    }
}
