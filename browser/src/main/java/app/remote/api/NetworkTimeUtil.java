/*
 * Time and connectivity helpers: one maps an instant to a half-hour slot of the week, another
 * compares calendar days in a given zone, another checks the active network, and one advances a
 * stored time string by the elapsed realtime.
 */
package app.remote.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import com.mg.pc.applicationlocker.AppsDatabase;
import com.mg.pc.applicationlocker.LockerPreferences;

import java.util.Calendar;
import java.util.TimeZone;

public class NetworkTimeUtil {
	public static long refreshIntervalMs = 1000 * 60 * 60;
	public static long cacheIntervalMs = 1000 * 60 * 60;
	public static long lastSyncMs = 0;
	public static long lastUpdateMs = 0;
	private static ConnectivityManager connectivityManager;
	private static boolean online = false;

	// 48 half-hour slots per day, numbered from 1 starting on the first day of the week
	public static int getHalfHourSlot(long date, String timeZone) {
		// DAY_OF_WEEK counts Sunday as 1, so Sunday 00:10 gives 1 and Monday 10:45 gives (2-1)*48
		// + 10*2 = 68, then +2 for minute 45, giving 70; the range is 1 to 336.
		Calendar calendar = Calendar.getInstance();

		// A null zone keeps the device default zone.
		if (timeZone != null) {
			calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
		}

		calendar.setTimeInMillis(date);

		int day = calendar.get(Calendar.DAY_OF_WEEK);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		int slot = (day - 1) * 48 + hour * 2;

		if (min > 29) {
			slot = slot + 2;
		} else {
			slot = slot + 1;
		}

		return slot;
	}

	public static boolean isDifferentDay(long curDate, long lastDate,
			String timeZone) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		if (timeZone != null) {
			cal1.setTimeZone(TimeZone.getTimeZone(timeZone));
			cal2.setTimeZone(TimeZone.getTimeZone(timeZone));
		}

		cal1.setTimeInMillis(curDate);
		cal2.setTimeInMillis(lastDate);

		// All three fields are needed: the same day number in different months or years still
		// counts as a different day.
		return cal1.get(Calendar.DATE) != cal2.get(Calendar.DATE)
				|| cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)
				|| cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR);
	}

	public static boolean isOnline(Context context) {
		// Reset first so an exception during the lookup yields false; online and
		// connectivityManager are static and shared by all callers.
		online = false;
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			online = networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnected();
			return online;
		} catch (Exception e) {
			Log.i("RemoteAppsControlService - isOnline", e.toString());
		}
		return online;
	}

	private static final String LOG_TAG = "a";

	// advances the stored time by the elapsed time since the last save, at least 10 seconds
	public static void updateTime(Context context) {
		try {
			String time = AppsDatabase.getCurrentTime(context);
			// The stored value is "<millis>_sep_<rest>"; only the first part is advanced and the
			// rest is written back unchanged.
			String[] split = time.split("_sep_");
			String utcTime = split[0];

			long eTm = 10000;
			long savedTimeMilli = SystemClock.elapsedRealtime();
			long sTm = LockerPreferences.getInstance(context).getSavedTimeMilli();
			// Example: 25000 ms since the last save adds 25000, while 4000 ms, or a negative
			// difference after elapsedRealtime restarts from zero, adds the 10000 ms minimum.
			long diff = savedTimeMilli - sTm;
			if (diff > 10000) {
				eTm = diff;
			}
			utcTime = Long.parseLong(utcTime) + eTm + "_sep_" + split[1];
			AppsDatabase.setCurrentTime(context, utcTime);
			// Saving the current realtime makes the next call measure only the time since this
			// one, so intervals are not added twice.
			LockerPreferences.getInstance(context).setSavedTimeMilli(savedTimeMilli);
		} catch (Exception e) {
			// A missing separator or non-numeric time is logged here, and the update is skipped.
			Log.e(LOG_TAG, "Exception in updateTime: " + e.getLocalizedMessage());
		}
	}
}
