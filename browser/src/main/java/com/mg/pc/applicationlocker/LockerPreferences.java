/*
 * Persists an app locker's per-app lock state, time-slot schedules, login tokens and account
 * flags, and answers whether a package is blocked right now. Values live in two SharedPreferences
 * files plus AppsDatabase rows, and many getters read the database first and fall back to
 * preferences, AccountStore or TokenStore. Tokens are also mirrored through AppHelper properties,
 * and the getters restore the preference copy from there when it is empty. isEntityLocked sets the
 * static blockMessage as a side effect, so callers should read getBlockMessage only after it
 * returns true. getInstance must run first, because it sets the static context used by every
 * database call.
 */
package com.mg.pc.applicationlocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.core.ArrayResources;
import app.resources.StringResources;
import app.remote.api.NetworkTimeUtil;
import app.login.AccountStore;
import app.login.TokenStore;
import app.util.AppHelper;
import app.util.CrashLogger;
import com.mg.provider.AppsTableHelper;

public class LockerPreferences {

	public static final String PREFS_NAME = "LockedPackages";
	public static final String All_PREFS_NAME = "AllPackages";
	private static final String SAVED_TIME_MILLI = "Saved-Time-Milli";
	private static final String SHUT_DOWN_TIME = "ShutDown-Time-Milli";
	private static final String TIME_LINE = "-TimeLine";
	private static final String DOBRO = "DOBRO";
	private static final String B_NEW = "Block-Newly-Installed-Apps";
	private static final String PASSWORD_SET = "password_set";
	private static final String LOCKER_PASSWORD_HASH = "LockerPasswordHash";
	private static final String LOGIN_USER_NAME = "LoginUserName";
	private static final String LOGIN_PASSWORD = "LoginPassword";

	private static final String LOGIN_REFRESH_TOKEN = "LoginRefreshToken";
	private static final String LOGIN_ACCESS_TOKEN = "LoginAccessToken";
	private static final String ACCESS_TOKEN_TTL = "AccessTokenTimeToLive";
	private static final String USING_DATABASE = "USING_DATABASE";
	private static final String APP_UPDATE = "APP_UPDATE";
	private static final String IS_PAID_ACCOUNT = "Paid-Account";


	private static final String APP_TIME_RECORDED = "AppTimeRecorded";
	private static final String FCM_TOKEN = "FCMToken";
	private static final String APP_VERSION = "appVesrion";

	/**
	 * Holds the lock flags and timelines written by lockAppWithTimeLine, plus the account, token
	 * and settings keys.
	 */
	private SharedPreferences lockedPrefs;
	/**
	 * Holds the lock flags and timelines written by saveAppLockState and cleared by removeApp.
	 */
	private SharedPreferences allPrefs;

	private static LockerPreferences instance;
	/**
	 * Shared by every instance; each getInstance call replaces it, and all AppsDatabase and
	 * resource calls use whichever context was passed last.
	 */
	private static Context con;


	private LockerPreferences(Context context) {
		super();
		lockedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
		allPrefs = context.getSharedPreferences(All_PREFS_NAME, 0);
	}

	/**
	 * Every call builds a new instance and overwrites both statics, so there is no caching; a null
	 * context fails in the constructor.
	 */
	public static LockerPreferences getInstance(Context context) {
		con = context;
		instance = new LockerPreferences(context);
		return instance;
	}

	private static final String TAG = "h";
	/**
	 * Projection passed to AppsDatabase.getAppStatusDetails for per-package rows.
	 */
	public String entityColumns[] = { "package_name",
			"status", "time_slots",
			"is_modified", "time_limit",
			"time_spent" };
	/**
	 * Projection passed to AppsDatabase.getRACMiscDetails for the single user-details row.
	 */
	private String[] userColumns = { "browse_time",
			"initial_apps_uploaded_to_server", "is_first_time",
			"server_time", "server_time_string",
			"user_subscription", "login_id",
			"user_name", "reg_key",
			"device_id" };

	/**
	 * Static, so a message built by one instance is seen by all; it keeps its last value until
	 * isEntityLocked overwrites it.
	 */
	private static String blockMessage = "This app is blocked by admin";

	/**
	 * Builds the "available again at" message from a comma-separated list of half-hour slots in
	 * which the app is allowed, 48 per day and numbered from 1. Any parse or index error is logged
	 * and leaves blockMessage unchanged.
	 */
	private void makeAppBlockMessage(String timeline, int currentTimeSlot) {

		try {

			String[] weekdays = con.getResources().getStringArray(
					ArrayResources.WeekDayArray);
			String[] weekSlots = timeline.split(",");
			int nextBlockSlot=-1;
			boolean nextBlockFound = false;
			// Starts at index 1 because a timeline that begins with a comma, as the ",slot,"
			// checks in isEntityLocked assume, yields an empty string at index 0.
			for (int k = 1; k < weekSlots.length; k++)
			{
				if(Integer.parseInt(weekSlots[k])>currentTimeSlot)
				{
					nextBlockFound= true;
					nextBlockSlot=Integer.parseInt(weekSlots[k]);
					break;
				}
			}
			// No listed slot comes after the current one, so the schedule wraps to the first
			// listed slot.
			if(nextBlockFound==false)
			{
				nextBlockSlot=Integer.parseInt(weekSlots[1]);
			}

			// Ceiling of slot/48 gives a 1-based day: slot 100 gives 2.083, rounded up to day 3,
			// whose first slot is 3*48-47 = 97, leaving 3 slots into the day. Slot 48 gives
			// exactly 1.0, so it stays day 1 with 47 slots.
			float availableConsecutiveSlots = (float)nextBlockSlot /48;
			int nextAvailableDayOfWeek = (int) availableConsecutiveSlots;


			if (availableConsecutiveSlots-nextAvailableDayOfWeek>0) {
				nextAvailableDayOfWeek = nextAvailableDayOfWeek+1;
			}
			int startingSlotFromSunday =(nextAvailableDayOfWeek*48)-47;
			int daysSlots = nextBlockSlot-startingSlotFromSunday;

			// Three slots become 1.5 hours, then 1.3, then "01:30"; four slots become 2.0 and then
			// "02:00"; 47 slots become "23:30".
			float hours =(float)daysSlots/2;
			int remainingDecimalHour = (int) hours;

			// a half hour (.5) becomes .3, which is shown as 30 minutes below
			if (hours-remainingDecimalHour >0) {

				hours= hours-(float)0.20;
			}

			String hoursAndMins = hours+"";
			String[] hoursMins = hoursAndMins.split("\\.");

			if(hoursMins[0].length()==1)
			{
				hoursMins[0] = "0"+hoursMins[0];
			}
			// Pads the fraction digit to two places, so "3" becomes "30" and "0" becomes "00".
			hoursMins[1] = hoursMins[1]+"0";

			// weekdays is indexed by day-1, so day 1 maps to the first entry of WeekDayArray.
			timeline = con.getString(StringResources.APP_Block_Time_Message)+" "+weekdays[nextAvailableDayOfWeek-1]+" - "+hoursMins[0]+":"+hoursMins[1]+" "+con.getString(StringResources.APP_Block_Time_Message_Suffix);
			blockMessage = timeline;

		} catch (Exception e) {

			Log.e(TAG, "makeAppBlockMessage: "+e.getMessage(),e );

		}
	}

	public void setSavedTimeMilli(long savedTime) {

		Editor edit = lockedPrefs.edit();
		edit.putLong(SAVED_TIME_MILLI, savedTime);
		edit.commit();
	}

	/**
	 * Stores an absolute expiry time, now plus tPeriod seconds, which isAccessTokenExpired
	 * compares to the clock; a null tPeriod throws on unboxing.
	 */
	public void setAccessTokenTtl(Long tPeriod) {
		Editor edit = lockedPrefs.edit();
		edit.putLong(ACCESS_TOKEN_TTL, System.currentTimeMillis()
				+ (tPeriod * 1000));
		edit.commit();
	}

	/**
	 * Clears both the flag and the timeline keys in the all-packages file, then deletes the
	 * package's row from the apps table.
	 */
	public void removeApp(String packageName) {
		Editor allEdit = allPrefs.edit();
		allEdit.remove(packageName);
		allEdit.remove(packageName + TIME_LINE);
		allEdit.commit();
		AppsTableHelper.deleteRow(con, "apps",
				"package_name", packageName);
	}

	/**
	 * Writes the token to preferences and to the AppHelper property store; getFcmToken restores
	 * from the latter when preferences are empty.
	 */
	public void saveFcmToken(String token, int version) {

		Editor edit = lockedPrefs.edit();
		edit.putString(FCM_TOKEN, token);
		edit.putInt(APP_VERSION, version);
		edit.commit();
		AppHelper.saveProperty(FCM_TOKEN, token);

	}

	public void saveAppRecord(String packageName, String appName,
							  String status, String supportedOs) {

		AppsDatabase.updateRACMiscEntry(con, null, null, null, null, null,
				packageName, appName, status, supportedOs);
	}

	/**
	 * The database stores the inverse of status, with true as 0 and false as 1, while modified
	 * maps true to 1.
	 */
	public void saveAppLockState(String packageName, boolean status,
								 String timeLine, boolean modified) {

		Editor allEdit = allPrefs.edit();
		allEdit.putBoolean(packageName, status);
		allEdit.putString(packageName + TIME_LINE, timeLine);
		allEdit.commit();

		AppsDatabase.insertAppEntry(con, packageName,
				(status ? 0 : 1), timeLine, (modified ? 1 : 0));

	}

	public void setAppTimeRecorded(boolean response) {

		Editor edit = lockedPrefs.edit();
		edit.putBoolean(APP_TIME_RECORDED, response);
		edit.commit();

	}

	/**
	 * True only when a user-details row exists and its initialAppsUploaded is 1.
	 */
	public boolean isAppsUploaded() {

		RacMiscDetails customRACMiscDetails = AppsDatabase
				.getRACMiscDetails(con, userColumns, null);
		if (customRACMiscDetails == null) {
			return false;
		}
		if (customRACMiscDetails.initialAppsUploaded == 1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The database row wins; without one, the lockedPrefs timeline is used, and "0" means no
	 * schedule is set.
	 */
	public String getAppTimeLine(String packageName) {

		AppInfo appStatusDetails = AppsDatabase
				.getAppStatusDetails(con, entityColumns, new String[] { packageName });

		if (appStatusDetails == null) {
			return lockedPrefs.getString(packageName + TIME_LINE, "0"); // app time line
		} else {
			return appStatusDetails.summary;
		}

	}

	public void setServerTime(long serverTime) {

		// Fills only the second argument; the other nulls are passed for every remaining argument.
		AppsDatabase.updateRACMiscEntry(con, null, Long.valueOf(serverTime), null, null, null,
				null, null, null, null);

	}

	public void setDobro(boolean status) {
		Editor edit = lockedPrefs.edit();
		edit.putBoolean(DOBRO, status);
		edit.commit();
	}

	public boolean isBlockNewlyInstalledApps() {
		// Defaults to true when the key has never been written.
		return lockedPrefs.getBoolean(B_NEW, true);
	}

	/**
	 * Writes to lockedPrefs rather than allPrefs, using the same inverted status encoding as
	 * saveAppLockState, and returns updateAppStatus's result.
	 */
	public boolean lockAppWithTimeLine(String packageName, boolean status,
									   String timeLine, boolean modified) {

		Editor edit = lockedPrefs.edit();
		edit.putBoolean(packageName, status);
		edit.putString(packageName + TIME_LINE, timeLine);
		edit.commit();

		boolean savePasswordForApp = AppsDatabase
				.updateAppStatus(
						con,
						packageName,
						(status ? 0 : 1),
						timeLine,
						(modified ? 1 : 0),
						new String[] { packageName });

		return savePasswordForApp;
	}

	/**
	 * Falls back to the AppHelper property and, when that is non-empty, writes it back so later
	 * reads come from preferences.
	 */
	public String getLoginAccessToken() {
		String loginAccessToken = "";
		loginAccessToken = lockedPrefs.getString(LOGIN_ACCESS_TOKEN, "");
		if (TextUtils.isEmpty(loginAccessToken)) {
			loginAccessToken = AppHelper.loadProperty(LOGIN_ACCESS_TOKEN);
			if (!TextUtils.isEmpty(loginAccessToken)) {
				setLoginAccessToken(loginAccessToken);
			}
		}
		return loginAccessToken;
	}

	/**
	 * Writes 1 or 0 into the third argument of updateRACMiscEntry.
	 */
	public void setModifiedFlag(boolean isModified) {

		if (isModified) {
			AppsDatabase.updateRACMiscEntry(con, null, null, 1, null, null,
					null, null, null, null);
		} else {
			AppsDatabase.updateRACMiscEntry(con, null, null, 0, null, null,
					null, null, null, null);
		}
	}

	public boolean hasAppEntry(String packageName) {

		AppInfo appStatusDetails = AppsDatabase
				.getAppStatusDetails(con, entityColumns, new String[] { packageName });

		if (appStatusDetails == null) {
			return false;
		} else {
			return true;
		}

	}

	public String getBlockMessage() {
		return blockMessage;
	}

	public void setBlockNewlyInstalledApps(boolean status) {
		Editor edit = lockedPrefs.edit();
		edit.putBoolean(B_NEW, status);
		edit.commit();
	}

	public boolean hasPref(String key) {
		return lockedPrefs.contains(key);
	}

	/**
	 * Returns -1 when there is no user-details row or its browseTime is null.
	 */
	public Long getBrowseTime() {

		RacMiscDetails customRACMiscDetails = AppsDatabase
				.getRACMiscDetails(con, userColumns, null);

		if (customRACMiscDetails != null
				&& customRACMiscDetails.browseTime != null) {
			return customRACMiscDetails.browseTime;
		} else {
			return -1L;
		}
	}

	public void setAppUpdate(boolean status) {
		Editor edit = lockedPrefs.edit();
		edit.putBoolean(APP_UPDATE, status);
		edit.commit();
	}

	/**
	 * Returns true when the package should be blocked now, and stores the reason in blockMessage.
	 * Any exception is logged and the app is treated as unlocked.
	 */
	public boolean isEntityLocked(String packageName) {
		try {
			AppInfo appStatusDetails = AppsDatabase
					.getAppStatusDetails(con, entityColumns, new String[] { packageName });

			// With no database row, only the preference flag or the timeline decides; no time
			// limit is checked.
			if (appStatusDetails == null) {

				String timeLine = getAppTimeLine(packageName);


				if (timeLine.equalsIgnoreCase("0")) {
					boolean locked = lockedPrefs.getBoolean(packageName,
							false);
					return locked;
				}

				// getCurrentTime returns a "_sep_"-joined pair; the first part is parsed as a long
				// and passed with the second to getHalfHourSlot.
				String currentTimeDay = AppsDatabase.getCurrentTime(con);
				String currentTimeDayArr[] = currentTimeDay.split("_sep_");

				int currentTimeSlot = NetworkTimeUtil.getHalfHourSlot(
						Long.parseLong(currentTimeDayArr[0]),
						currentTimeDayArr[1]);


				// Listed slots are allowed, so a slot missing from the timeline blocks the app.
				if (!timeLine.contains("," + currentTimeSlot + ",")) {
					makeAppBlockMessage(timeLine, currentTimeSlot);
					return true;
				} else {
					return false;
				}

			} else {

				// A summary of "0" means no schedule: the locked flag alone decides, unless a time
				// limit applies.
				if (appStatusDetails.summary.equals("0")) {

					if (appStatusDetails.locked) {

						// 86400000 ms = one day
						if (appStatusDetails.checkInterval < 86400000L) {
							if (appStatusDetails.lastChecked >= appStatusDetails.checkInterval) {
								// Renders the limit as HH:MM, so 5,400,000 ms gives 1 hour and 90
								// % 60 = 30 minutes, shown as "01:30".
								String hours = ""
										+ ((appStatusDetails.checkInterval / (1000 * 60 * 60)) % 24);
								String minutes = ""
										+ ((appStatusDetails.checkInterval / (1000 * 60)) % 60);

								hours = hours.length() < 2 ? "0" + hours
										: hours;
								minutes = minutes.length() < 2 ? "0" + minutes : minutes;

								blockMessage = String.format(
										con.getString(StringResources.APP_Block_TimeLimit_Message),
										hours + ":" + minutes);
								return true;
							} else {
								return false;
							}
						} else {
							blockMessage = con
									.getString(StringResources.APP_Block_Message);
							return true;
						}

					} else {
						return false;
					}

				} else {
					String currentTimeDay = AppsDatabase.getCurrentTime(con);
					String currentTimeDayArr[] = currentTimeDay.split("_sep_");

					int currentTimeSlot = NetworkTimeUtil.getHalfHourSlot(
							Long.parseLong(currentTimeDayArr[0]),
							currentTimeDayArr[1]);

					// Within an allowed slot, only a daily time limit can still block; an interval
					// of a day or more allows the app.
					if (appStatusDetails.summary
							.contains("," + currentTimeSlot + ",")) {

						if (appStatusDetails.checkInterval < 86400000L) {
							if (appStatusDetails.lastChecked >= appStatusDetails.checkInterval) {
								String hours = ""
										+ ((appStatusDetails.checkInterval / (1000 * 60 * 60)) % 24);
								String minutes = ""
										+ ((appStatusDetails.checkInterval / (1000 * 60)) % 60);

								hours = hours.length() < 2 ? "0" + hours
										: hours;
								minutes = minutes.length() < 2 ? "0" + minutes : minutes;

								blockMessage = String.format(
										con.getString(StringResources.APP_Block_TimeLimit_Message),
										hours + ":" + minutes);
								return true;
							} else {
								return false;
							}
						} else {
							return false;
						}
					} else {

						// Outside the allowed slots, the app is blocked and the message names the
						// next allowed slot.
						makeAppBlockMessage(appStatusDetails.summary,
								currentTimeSlot);
						return true;

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashLogger.logMessage(TAG,
					"Exception in isEntityLocked()::" + Log.getStackTraceString(e));
			return false;
		}
	}

	/**
	 * Restores the token from the AppHelper property when preferences are empty, saving it with
	 * the current version code, then reads preferences again.
	 */
	public String getFcmToken() {
		String TOKEN = "";

		if (TextUtils.isEmpty(lockedPrefs.getString(FCM_TOKEN, ""))) {
			TOKEN = AppHelper.loadProperty(FCM_TOKEN);
			if (!TextUtils.isEmpty(TOKEN)) {
				saveFcmToken(TOKEN, AppHelper.getVersionCode());
			}
		}
		return lockedPrefs.getString(FCM_TOKEN, "");
	}

	/**
	 * A package with no database row counts as skipped; otherwise the row's selected flag is
	 * returned.
	 */
	public boolean isAppSkipped(String packageName) {
		AppInfo appStatusDetails = AppsDatabase
				.getAppStatusDetails(con, entityColumns, new String[] { packageName });

		if (appStatusDetails == null) {
			return true;
		} else {
			return appStatusDetails.selected;
		}
	}

	/**
	 * Uses the row's loginId when it is non-empty, else the AccountStore name, which may be null.
	 */
	public String getRegKey() {
		RacMiscDetails customRACMiscDetails = AppsDatabase
				.getRACMiscDetails(con, userColumns, null);
		if (customRACMiscDetails != null) {
			if (customRACMiscDetails.loginId != null
					&& !customRACMiscDetails.loginId.equals("")) {
				return customRACMiscDetails.loginId;
			}
		}
		AccountStore store = new AccountStore(con);
		return store.getNameOrNull();
	}

	/**
	 * True only when a row exists, it has a schedule other than "0", and its checkInterval is
	 * under one day.
	 */
	public boolean isTimeLimitActive(String packageName) {
		AppInfo appStatusDetails = AppsDatabase
				.getAppStatusDetails(con, entityColumns, new String[] { packageName });
		if (appStatusDetails == null) {
			return false;
		} else {

			if (appStatusDetails.summary.equals("0")) {
				return false;
			} else {
				if (appStatusDetails.checkInterval < 86400000L) {
					return true;
				} else {
					return false;
				}

			}

		}

	}

	public String getLoginPassword() {
		return lockedPrefs.getString(LOGIN_PASSWORD, "");
	}

	/**
	 * Stores the SHA-256 hash from AppHelper, not the password, and marks a password as set in the
	 * same commit.
	 */
	public void setPasswordSet(String newPass) {

		Editor edit = lockedPrefs.edit();
		edit.putString(LOCKER_PASSWORD_HASH, new AppHelper(con).sha256(newPass));
		edit.putBoolean(PASSWORD_SET, true);
		edit.commit();
	}

	public String getLoginUserName() {
		return lockedPrefs.getString(LOGIN_USER_NAME, "");
	}

	/**
	 * Mirrors the value to the AppHelper property store, which getLoginAccessToken falls back to.
	 */
	public void setLoginAccessToken(String password) {

		Editor edit = lockedPrefs.edit();
		edit.putString(LOGIN_ACCESS_TOKEN, password);
		edit.commit();
		AppHelper.saveProperty(LOGIN_ACCESS_TOKEN, password);
	}

	/**
	 * Same restore-and-write-back fallback as getLoginAccessToken, using the refresh-token key.
	 */
	public String getLoginRefreshToken() {
		String loginRefreshToken = "";
		loginRefreshToken = lockedPrefs.getString(LOGIN_REFRESH_TOKEN, "");
		if (TextUtils.isEmpty(loginRefreshToken)) {
			loginRefreshToken = AppHelper.loadProperty(LOGIN_REFRESH_TOKEN);
			if (!TextUtils.isEmpty(loginRefreshToken)) {
				setLoginRefreshToken(loginRefreshToken);
			}
		}
		return loginRefreshToken;
	}

	public void setLoginPassword(String newPass) {

		Editor edit = lockedPrefs.edit();
		edit.putString(LOGIN_PASSWORD, newPass);
		edit.commit();
	}

	/**
	 * Uses the row's regKey when it is non-empty, else the token from TokenStore.
	 */
	public String getLoginId() {

		RacMiscDetails customRACMiscDetails = AppsDatabase
				.getRACMiscDetails(con, userColumns, null);
		if (customRACMiscDetails != null) {
			if (customRACMiscDetails.regKey != null
					&& !customRACMiscDetails.regKey.equals("")) {
				return customRACMiscDetails.regKey;
			}
		}
		TokenStore store = new TokenStore(con);
		return store.getToken();
	}

	public void setLoginUserName(String newuserName) {

		Editor edit = lockedPrefs.edit();
		edit.putString(LOGIN_USER_NAME, newuserName);
		edit.commit();

	}

	/**
	 * When nothing is saved, the default is time since boot, not wall-clock time.
	 */
	public Long getSavedTimeMilli() {
		return lockedPrefs.getLong(SAVED_TIME_MILLI,
				SystemClock.elapsedRealtime());
	}

	public void setLoginRefreshToken(String password) {

		Editor edit = lockedPrefs.edit();
		edit.putString(LOGIN_REFRESH_TOKEN, password);
		edit.commit();
		AppHelper.saveProperty(LOGIN_REFRESH_TOKEN, password);
	}

	/**
	 * When no shutdown was recorded, the default is the current wall-clock time.
	 */
	public Long getShutDownTime() {
		return lockedPrefs.getLong(SHUT_DOWN_TIME, System.currentTimeMillis());
	}

	/**
	 * Uses the row's userName when it is non-empty, else the username from AccountStore.
	 */
	public String getUserName() {

		RacMiscDetails customRACMiscDetails = AppsDatabase
				.getRACMiscDetails(con, userColumns, null);
		if (customRACMiscDetails != null) {
			if (customRACMiscDetails.userName != null
					&& !customRACMiscDetails.userName.equals("")) {
				return customRACMiscDetails.userName;
			}
		}

		AccountStore store = new AccountStore(con);
		return store.getUsername();
	}

	/**
	 * With no stored expiry the default is 0, so the token counts as expired.
	 */
	public boolean isAccessTokenExpired() {

		return System.currentTimeMillis() >= lockedPrefs.getLong(
				ACCESS_TOKEN_TTL, 0);
	}

	public boolean isAppUpdate() {
		return lockedPrefs.getBoolean(APP_UPDATE, false);
	}

	public boolean isAppTimeRecorded() {
		return lockedPrefs.getBoolean(APP_TIME_RECORDED, false);
	}

	/**
	 * True when there is no user-details row or its isFirstTime is 1.
	 */
	public boolean isFirstTime() {
		RacMiscDetails customRACMiscDetails = AppsDatabase
				.getRACMiscDetails(con, userColumns, null);
		if (customRACMiscDetails == null) {
			return true;
		}
		if (customRACMiscDetails.isFirstTime == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPaidAccount() {
		return lockedPrefs.getBoolean(IS_PAID_ACCOUNT, false);
	}

	/**
	 * Writes 0 into the fourth argument of updateRACMiscEntry.
	 */
	public void resetSubscription() {
		AppsDatabase.updateRACMiscEntry(con, null, null, null, 0, null, null,
				null, null, null);
	}

	public void setShutDownTime() {
		Editor edit = lockedPrefs.edit();
		edit.putLong(SHUT_DOWN_TIME, System.currentTimeMillis());
		edit.commit();
	}

	/**
	 * Only ever sets the flag to true; no method here clears it.
	 */
	public void setPaidAccount() {
		Editor edit = lockedPrefs.edit();
		edit.putBoolean(IS_PAID_ACCOUNT, true);
		edit.commit();
	}

	/**
	 * Writes the USING_DATABASE flag; no method shown here reads it.
	 */
	public void disableDatabaseUse() {
		Editor edit = lockedPrefs.edit();
		edit.putBoolean(USING_DATABASE, false);
		edit.commit();
	}

	public void enableDatabaseUse() {
		Editor edit = lockedPrefs.edit();
		edit.putBoolean(USING_DATABASE, true);
		edit.commit();
	}

}
