package com.mg.pc.applicationlocker;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import app.remote.api.NetworkTimeUtil;
import app.util.AppHelper;
import app.util.CrashLogger;

/**
 * Static helpers over the apps provider. Per-app rows live at ENTITY_CONTENT_URI, and one settings
 * row lives at RAC_MISC_ENTITY_CONTENT_URI. One flag is kept in shared preferences named after
 * this class.
 */
public class AppsDatabase {
	private static final String TAG = "e";

	/**
	 * To insert a new app entry in the apps DB
	 */
	public static boolean insertAppEntry(Context context, String title, int status, String timeSlots, int isModified) {
		try {			
			ContentValues values = new ContentValues();
			values.put("title", title);
			// The title is also written as package_name, so the updates and lookups that match on
			// package_name find this row by the title passed here.
			values.put("package_name", title);
			values.put("status", status);
			values.put("time_slots", timeSlots);
			values.put("is_modified", isModified);

			context.getContentResolver().insert(com.mg.provider.AppsProvider.ENTITY_CONTENT_URI, values);
			
			return true;
		} catch (Exception e) {
			Log.e(TAG, " - Exception occurred in AppsDatabase::insertAppEntry()::", e);
		}

		return false;
	}

	/**
	 * To update a specific app's status and time slot summary, matched by package name
	 */
	public static boolean updateAppStatus(Context context, String title, int status, String timeSlots, int isModified, String[] selectionArgs) {
		try {			
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("package_name", title);
			values.put("status", status);
			values.put("time_slots", timeSlots);
			values.put("is_modified", isModified);

			// selectionArgs must hold exactly the one package name for the "?". True is returned
			// even when no row matched, because the updated-row count is not checked.
			context.getContentResolver().update(com.mg.provider.AppsProvider.ENTITY_CONTENT_URI, values, "package_name = ?", selectionArgs);

			return true;
		} catch (Exception e) {
			CrashLogger.logMessage(TAG + " - Exception occurred in AppsDatabase::updateAppStatus()::", e.getMessage());
			Log.e(TAG, " - Exception occurred in AppsDatabase::updateAppStatus()::", e);
		}

		return false;
	}

	/**
	 * To update an existing RAC Misc DB entry; only non-null values are written
	 */
	public static boolean updateRACMiscEntry(Context context, String currentTime, Long browseTime, Integer initialAppsUploadedToSever, 
			Integer isFirstTime, Integer userSubscription, String loginId, String userName, String regKey, String deviceId) {
		try {			
			// A null argument leaves its column unchanged, so callers pass null for every field
			// they are not changing.
			ContentValues values = new ContentValues();			
			if(currentTime != null) {
				values.put("server_time_string", currentTime);
			}
			if(browseTime != null) {
				values.put("browse_time", browseTime);
			}
			if(initialAppsUploadedToSever != null) {
				values.put("initial_apps_uploaded_to_server", initialAppsUploadedToSever);
			}
			if(isFirstTime != null) { 
				values.put("is_first_time", isFirstTime);
			}
			if(userSubscription != null) {
				values.put("user_subscription", userSubscription);
			}
			if(loginId != null) { 
				values.put("login_id", loginId);
			}
			if(userName != null) {
				values.put("user_name", userName);
			}
			if(regKey != null) { 
				values.put("reg_key", regKey);
			}
			if(deviceId != null) {
				values.put("device_id", deviceId);
			}

			// There is no selection, so every row of the misc table is updated; the table is used
			// as a single row.
			context.getContentResolver().update(com.mg.provider.AppsProvider.RAC_MISC_ENTITY_CONTENT_URI, values, null, null);

			return true;
		} catch (Exception e) {
			Log.e(TAG, " - Exception occurred in AppsDatabase::updateRACMiscEntry()::", e);
		}

		return false;
	}

	/**
	 * To insert a new RAC Misc entry with default values
	 */
	public static boolean insertRACMiscEntry(Context context) {
		try {			
			ContentValues values = new ContentValues();
			// The string "0" has no "_sep_", so it splits into one part and setCurrentTime skips
			// its day-change check on the first real time.
			values.put("server_time", 0);
			values.put("server_time_string", "0");
			values.put("browse_time", -1);
			values.put("initial_apps_uploaded_to_server", 0);
			values.put("is_first_time", 1);
			values.put("user_subscription", 0);
			values.put("login_id", "");
			values.put("user_name", "");
			values.put("reg_key", "");
			values.put("device_id", "");

			context.getContentResolver().insert(com.mg.provider.AppsProvider.RAC_MISC_ENTITY_CONTENT_URI, values);

			return true;
		} catch (Exception e) {
			Log.e(TAG, "Exception occurred in AppsDatabase::insertRACMiscEntry()::", e);
		}

		return false;
	}

	/**
	 * To check whether the given title is a duplicate or not 
	 */
	public static boolean isAppTitleDuplicated(Context context, String title) {
		boolean status = false;  
		
		// With a null title there is no selection, so all app rows are counted.
		Cursor cursor = context.getContentResolver().query(com.mg.provider.AppsProvider.ENTITY_CONTENT_URI, null, title != null ? "title = ?" : null, 
				title != null ? new String[]{title} : null, null);

		if(cursor != null) {
			// If duplicate found
			if(cursor.getCount() > 0)
				status = true;
			
			cursor.close();
		}
		
		return status;
	}

	/**
	 * To check whether the App list is empty or not
	 */
	public static boolean isAppListEmpty(Context context) {
		// True when the apps table holds no row.
		boolean isEmpty = !isAppTitleDuplicated(context, null);
		return isEmpty;
	}
	
	public static boolean isRemoteViewAppsNotified(Context context) {
		// Defaults to true when never written; setCurrentTime sets it to false on a day change.
		boolean isRemoteViewAppsNotified = context.getSharedPreferences(AppsDatabase.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean("remote_view_apps_notified", true);
		return isRemoteViewAppsNotified;
	}
	
	public static void setRemoteViewAppsNotified(Context context, boolean remoteViewAppsNotified) {
		
		SharedPreferences.Editor editor = context.getSharedPreferences(AppsDatabase.class.getSimpleName(), Context.MODE_PRIVATE).edit();
		editor.putBoolean("remote_view_apps_notified", remoteViewAppsNotified);
		editor.commit();
	}

	/**
	 * To get the server Time
	 */
	public static String getCurrentTime(Context context) {
		String currentTime = null;

		String[] projection = {"server_time_string"};

		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(com.mg.provider.AppsProvider.RAC_MISC_ENTITY_CONTENT_URI, projection, null, null, null);

			// Returns null when the misc row is absent or the query throws.
			if(cursor != null && cursor.getCount() > 0) {
				int serverTimeStringIndex = cursor.getColumnIndexOrThrow("server_time_string");

				if(cursor.moveToFirst()) {
					currentTime = cursor.getString(serverTimeStringIndex);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " - Exception occurred in AppsDatabase::getCurrentTime()", e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return currentTime;		
	}

	/**
	 * To set the server Time
	 */
	public static void setCurrentTime(Context context, String currentTime) {
		// Stored and new values use the form "<millis>_sep_<second part>". This check runs outside
		// the try, so a new value without "_sep_" or with a non-numeric first part throws to the
		// caller.
		String storedTime = getCurrentTime(context);
		String[] previousTime = storedTime != null ? storedTime.split("_sep_") : null;
		String[] token = currentTime != null ? currentTime.split("_sep_") : null;

		// Day has changed, reset the apps time spent
		if(previousTime != null && previousTime.length == 2 && token != null
				&& NetworkTimeUtil.isDifferentDay(Long.parseLong(previousTime[0]), Long.parseLong(token[0]), token[1])) {
			// This must run before the new time is stored, because the comparison needs the
			// previous stored value.
			AppsDatabase.resetAppTimeSpent(context);				
			AppsDatabase.setRemoteViewAppsNotified(context, false);
		}

		try {			
			ContentValues values = new ContentValues();			
			// A null time writes nothing and leaves the stored time as it was.
			if(currentTime != null) {
				values.put("server_time_string", currentTime);

				context.getContentResolver().update(com.mg.provider.AppsProvider.RAC_MISC_ENTITY_CONTENT_URI, values, null, null);
			}
		} catch (Exception e) {
			Log.e(TAG, " - Exception occurred in AppsDatabase::setCurrentTime()::", e);
		}
	}

	/**
	 * To get the RAC Misc Details 
	 */
	public static RacMiscDetails getRACMiscDetails(Context context, String[] projection, String[] selectionArgs) {		
		RacMiscDetails racMiscDetails = null;;

		Cursor cursor = null;

		try {
			// Columns missing from the projection get index -1, and their fields stay at their
			// defaults: null for objects, 0 for ints.
			cursor = context.getContentResolver().query(com.mg.provider.AppsProvider.RAC_MISC_ENTITY_CONTENT_URI, projection, null, null, null);

			if(cursor != null && cursor.getCount() > 0) {	
				int serverTimeIndex  = cursor.getColumnIndex("server_time_string");
				int browseTimeIndex  = cursor.getColumnIndex("browse_time");
				int isFirstTimeIndex = cursor.getColumnIndex("is_first_time");
				int initialAppsUploadedIndex = cursor.getColumnIndex("initial_apps_uploaded_to_server");
				int userSubscriptionIndex = cursor.getColumnIndex("user_subscription");
				int loginIdIndex     = cursor.getColumnIndex("login_id");
				int userNameIndex    = cursor.getColumnIndex("user_name");
				int regKeyIndex      = cursor.getColumnIndex("reg_key");
				int deviceIdIndex    = cursor.getColumnIndex("device_id");

				if(cursor.moveToFirst()) {
					racMiscDetails = new RacMiscDetails();
					if(serverTimeIndex != -1)
					{
						racMiscDetails.serverTime = cursor.getString(serverTimeIndex);
					}
					if(browseTimeIndex != -1)
					{
						racMiscDetails.browseTime = cursor.getLong(browseTimeIndex);
					}
					if(isFirstTimeIndex != -1)
					{
						racMiscDetails.isFirstTime  				= cursor.getInt(isFirstTimeIndex);
					}
					
					if(initialAppsUploadedIndex != -1)
					{
						racMiscDetails.initialAppsUploaded  		= cursor.getInt(initialAppsUploadedIndex);
					}
					
					if(userSubscriptionIndex != -1)
					{
						cursor.getInt(userSubscriptionIndex);
					}
					
					if(loginIdIndex != -1)
					{
						racMiscDetails.loginId    					= cursor.getString(loginIdIndex);
					}
					if(userNameIndex != -1)
					{
						racMiscDetails.userName   					= cursor.getString(userNameIndex);
					}					
					if(regKeyIndex != -1)
					{
						racMiscDetails.regKey     					= cursor.getString(regKeyIndex);
					}
					if(deviceIdIndex != -1)
					{
						racMiscDetails.deviceId   					= cursor.getString(deviceIdIndex);
					}
				}
			}
		} catch (Exception e) {
			CrashLogger.logMessage(TAG + " - Exception occurred in AppsDatabase::getRACMiscDetails()", new AppHelper(
					TopApplication.getAppContext()).stackTraceToString(e));
			Log.e(TAG, " - Exception occurred in AppsDatabase::getRACMiscDetails()", e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return racMiscDetails;		
	}
	
	/**
	 * To update the Locally modified state of apps
	 */
	public static void resetLocallyModifiedState(Context context, int state) {
		try {
			ContentValues values = new ContentValues();			
			values.put("is_modified", state);

			// There is no selection, so the state is applied to every app row.
			context.getContentResolver().update(com.mg.provider.AppsProvider.ENTITY_CONTENT_URI, values, null, null);
		} catch (Exception e) {
			Log.e(TAG, " - Exception occurred in AppsDatabase::resetLocallyModifiedStateofApps()::", e);
		}
	}

	/**
	 * To get the information of an App (Time Spent, Time Limit, Status, Time Slots) from our DB 
	 */
	public static AppInfo getAppStatusDetails(Context context, String selection[], String[] packageName) {
		AppInfo appInfo = null;
		
		Cursor cursor = null;
		try {			
			// The projection must include all six columns read below, or getColumnIndexOrThrow
			// throws and null is returned. Only the first matching row is read.
			cursor = context.getContentResolver().query(com.mg.provider.AppsProvider.ENTITY_CONTENT_URI, selection, 
					"package_name = ?", packageName, null);
	
			if(cursor != null && cursor.getCount() > 0) {
				// Package Name
				int indexPackageName = cursor.getColumnIndexOrThrow("package_name");
				// Status (0-> Locked)
				int indexStatus = cursor.getColumnIndexOrThrow("status");
				// Time Slots
				int indexTimeSlots = cursor.getColumnIndexOrThrow("time_slots");
				// Is Locally modified or not
				int indexIsModified = cursor.getColumnIndexOrThrow("is_modified");
				// Time limit allowed for this day
				int indeTimeLimit = cursor.getColumnIndexOrThrow("time_limit");
				// Time spent in this day
				int indexTimeSpent = cursor.getColumnIndexOrThrow("time_spent");
	
				if(cursor.moveToFirst()) {
					appInfo	= new AppInfo();
					appInfo.packageName = cursor.getString(indexPackageName);
					appInfo.locked = cursor.getInt(indexStatus) == 0 ? true : false;
					appInfo.summary = cursor.getString(indexTimeSlots);
					appInfo.selected = cursor.getShort(indexIsModified) == 1 ? true : false;
					// time_limit and time_spent are stored as text; a null or non-numeric value
					// makes parseLong throw, and the method then returns null.
					appInfo.checkInterval = Long.parseLong(cursor.getString(indeTimeLimit));
					appInfo.lastChecked = Long.parseLong(cursor.getString(indexTimeSpent));
				}
			}
			
		} catch (Exception e) {
			CrashLogger.logMessage(TAG + " - Exception occurred in AppsDatabase::getAppStatusDetails()", e.getMessage());
			Log.e(TAG, " - Exception occurred in AppsDatabase::getAppStatusDetails()", e);
			e.printStackTrace();	
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return appInfo;
	}

	/**
	 * To reset all the apps' Time spent in the current day
	 */
	public static void resetAppTimeSpent(Context context) {
		try {
			ContentValues values = new ContentValues();			
			// Written as text so that the Long.parseLong read in getAppStatusDetails accepts it.
			values.put("time_spent", "0");

			context.getContentResolver().update(com.mg.provider.AppsProvider.ENTITY_CONTENT_URI, values, null, null);
		} catch (Exception e) {
			Log.e(TAG, " - Exception occurred in AppsDatabase::resetAppTimeSpent()::", e);
		}
	}

	/**
	 * To set the time limit allowed for the current day for an app and add to its time spent
	 * 
	 * @param context
	 * @param timeLimit time limit to store, or null to leave it unchanged
	 * @param timeSpent time to add to the stored time spent, or null
	 * @param packageName selection args holding the package name
	 * @return false if the app was not found or the update failed
	 */
	public static boolean setAppUsageTimeLimits4Day2(Context context, Long timeLimit, Long timeSpent, String[] packageName) {
		try {
			AppInfo appInfo = getAppStatusDetails(context, LockerPreferences.getInstance(context).entityColumns, packageName);
			
			if(appInfo == null) {
				return false;
			}
			
			ContentValues values = new ContentValues();
			// packageName[0] must exist; it is both the match key and the value written to title
			// and package_name.
			values.put("title", packageName[0]);
			values.put("package_name", packageName[0]);

			if(timeLimit != null) {
				values.put("time_limit", timeLimit.toString());
			}

			if(timeSpent != null) {
				
				// Only accumulate while the stored time spent is within one day
				if(appInfo.lastChecked <= 86400000L)
				{
					timeSpent = appInfo.lastChecked + timeSpent;
					values.put("time_spent", timeSpent.toString());
					LockerPreferences.getInstance(context).setAppTimeRecorded(true);
				}
			}

			// timeSpent stays non-null even when accumulation was skipped, so the update still
			// runs and writes only title and package_name.
			if(timeLimit != null || timeSpent != null) {
				context.getContentResolver().update(com.mg.provider.AppsProvider.ENTITY_CONTENT_URI, values, "package_name = ?", packageName);
			}

			return true;
		} catch (Exception e) {
			CrashLogger.logMessage(TAG + " - Exception occurred in AppsDatabase::setAppUsageTimeLimits4Day()::", e.getMessage());
			Log.e(TAG, " - Exception occurred in AppsDatabase::setAppUsageTimeLimits4Day()::", e);
		}
		
		return false;
	}
}
