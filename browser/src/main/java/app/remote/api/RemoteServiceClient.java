/*
 * Each server call goes through send, which first makes sure LockerPreferences holds an unexpired
 * access token, asking requestAccessToken for one when it does not, then sends JSON with a Bearer
 * header and hands the answer to parse. Answers that are missing or not JSON become null, which
 * the public methods turn into false or a skipped step. The device id from ServerClient ties
 * payloads and paths to this device; the delete and notification calls run on their own threads,
 * and the others block the caller.
 */
package app.remote.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.login.ServerClient;
import app.resources.StringResources;
import app.util.HttpMethod;
import app.util.HttpRequest;

import com.mg.pc.applicationlocker.AppInfo;
import com.mg.pc.applicationlocker.AppsDatabase;
import com.mg.pc.applicationlocker.LockerPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Client of the remote apps control server at rac_baseurl: JSON over HttpRequest, with an access
 * token asked with the client id and secret and the stored login, kept by LockerPreferences.
 */
public class RemoteServiceClient {

    private static final String TAG = RemoteServiceClient.class.getSimpleName();

    private final Context context;
    private final LockerPreferences preferences;
    private final String baseUrl;

    public RemoteServiceClient(Context context) {
        this.context = context;
        this.preferences = LockerPreferences.getInstance(context);
        this.baseUrl = context.getString(StringResources.rac_baseurl);
    }

    /**
     * Asks a token for the stored login; true when the server gave one.
     */
    public boolean requestAccessToken() {
        // Basic credentials are the client id and secret joined by a colon; NO_WRAP keeps the
        // Base64 text on one line so the header stays valid.
        String client = context.getString(StringResources.basicAuth_client_id) + ":"
                + context.getString(StringResources.basicAuth_client_secret);
        HttpRequest request = new HttpRequest(baseUrl + "token");
        request.addHeader("Authorization", "Basic " + Base64.encodeToString(client.getBytes(), Base64.NO_WRAP));
        // Password grant: the stored login name and password go as query parameters.
        request.addQueryParam("grant_type", "password");
        request.addQueryParam("username", preferences.getLoginUserName());
        request.addQueryParam("password", preferences.getLoginPassword());
        request.send(HttpMethod.POST);
        JSONObject answer = parse(request.getResponse());
        // No answer, unparsable text or an answer without access_token all count as refused, and
        // the stored tokens are left as they were.
        if (answer == null || !answer.has("access_token")) {
            return false;
        }
        preferences.setLoginAccessToken(answer.optString("access_token"));
        preferences.setLoginRefreshToken(answer.optString("refresh_token"));
        // A missing expires_in reads as 0, and a missing refresh_token as an empty string.
        preferences.setAccessTokenTtl(answer.optLong("expires_in"));
        return true;
    }

    private JSONObject parse(String text) {
        try {
            // A null response stays null; text that fails to parse is logged and also gives null.
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            Log.e(TAG, "Not an answer of the server: " + text);
            return null;
        }
    }

    /**
     * Sends a request with a valid access token; the server's answer, or null.
     */
    private JSONObject send(String path, HttpMethod method, JSONObject body) {
        // A token is requested when the stored one is expired or empty; if that request fails, the
        // call ends with null and the path is never contacted.
        if ((preferences.isAccessTokenExpired() || TextUtils.isEmpty(preferences.getLoginAccessToken()))
                && !requestAccessToken()) {
            return null;
        }
        HttpRequest request = new HttpRequest(baseUrl + path);
        request.addHeader("Authorization", "Bearer " + preferences.getLoginAccessToken());
        request.addHeader("Content-Type", "application/json");
        if (body != null) {
            request.setJsonBody(body);
        }
        request.send(method);
        return parse(request.getResponse());
    }

    private String deviceId() {
        return ServerClient.loadDeviceId(context);
    }

    public String buildAppStatusPayload(List<AppInfo> apps, boolean deleted, boolean withLockState,
                                        boolean added, boolean modified) {
        // Any failure while building the JSON gives null instead of a payload.
        try {
            JSONArray list = new JSONArray();
            for (AppInfo app : apps) {
                JSONObject item = new JSONObject();
                item.put("package_name", app.packageName);
                // A package without a label is titled with its package name.
                item.put("title", app.label == null ? app.packageName : app.label.toString());
                // deleted takes precedence over added: deleted=true gives "delete" whatever added
                // is, deleted=false with added=true gives "add", and both false give "update".
                item.put("action", deleted ? "delete" : added ? "add" : "update");
                if (withLockState) {
                    item.put("status", preferences.isEntityLocked(app.packageName) ? "locked" : "allowed");
                }
                list.put(item);
            }
            JSONObject payload = new JSONObject();
            payload.put("device_id", deviceId());
            payload.put("modified", modified);
            payload.put("apps", list);
            return payload.toString();
        } catch (Exception e) {
            Log.e(TAG, "buildAppStatusPayload", e);
            return null;
        }
    }

    /**
     * True when the server accepted the statuses.
     */
    public boolean updateAppStatuses(String payload) {
        try {
            // The payload text is parsed again into an object for send; text that is not JSON is
            // caught and gives false, as do a missing token and an answer without success set to
            // true.
            JSONObject answer = send("apps/status", HttpMethod.POST, new JSONObject(payload));
            return answer != null && answer.optBoolean("success");
        } catch (Exception e) {
            Log.e(TAG, "updateAppStatuses", e);
            return false;
        }
    }

    /**
     * Writes the server's locks, schedules, time limits and time into the local database.
     */
    public boolean syncAppsStatusFromServer() {
        JSONObject answer = send("apps/status?device_id=" + Uri.encode(deviceId()), HttpMethod.GET, null);
        if (answer == null || !answer.has("apps")) {
            return false;
        }
        // server_time is optional; when present it is stored, with the rac_misc row created first
        // if getCurrentTime finds none.
        String serverTime = answer.optString("server_time", null);
        if (serverTime != null) {
            if (AppsDatabase.getCurrentTime(context) == null) {
                AppsDatabase.insertRACMiscEntry(context);
            }
            AppsDatabase.setCurrentTime(context, serverTime);
        }
        JSONArray apps = answer.optJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            String packageName = app.optString("package_name");
            boolean locked = "locked".equals(app.optString("status"));
            // An app without time_slots gets "0"; locked is true only for status "locked", so any
            // other status unlocks the app locally.
            String timeSlots = app.optString("time_slots", "0");
            // Packages that LockerPreferences already knows are updated with lockAppWithTimeLine,
            // and new ones are saved with saveAppLockState.
            if (preferences.hasAppEntry(packageName)) {
                preferences.lockAppWithTimeLine(packageName, locked, timeSlots, false);
            } else {
                preferences.saveAppLockState(packageName, locked, timeSlots, false);
            }
            // A limit is written only when the server sends time_limit, in the limit slot, with
            // the time-spent slot null.
            if (app.has("time_limit")) {
                AppsDatabase.setAppUsageTimeLimits4Day2(context, app.optLong("time_limit"), null,
                        new String[] { packageName });
            }
        }
        return true;
    }

    /**
     * Deletes this device's apps on the server, off the calling thread.
     */
    public void deleteAllAppsOnServer() {
        // Runs on a new thread so that a caller on the main thread does not block on the network;
        // the answer is dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send("devices/" + Uri.encode(deviceId()) + "/apps", HttpMethod.DELETE, null);
            }
        }).start();
    }

    /**
     * Tells the server, off the calling thread, that device admin was turned off.
     */
    public void sendNotificationAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("device_id", deviceId());
                    body.put("type", "device_admin_disabled");
                    send("notifications", HttpMethod.POST, body);
                } catch (Exception e) {
                    Log.e(TAG, "sendNotificationAsync", e);
                }
            }
        }).start();
    }

    public boolean updateBrowsingTime(long browsingTime, Context context) {
        try {
            JSONObject body = new JSONObject();
            body.put("device_id", deviceId());
            // Only the given browsing time is sent, under browse_time; the result is true only
            // when the answer has success set to true.
            body.put("browse_time", browsingTime);
            JSONObject answer = send("browse_time", HttpMethod.POST, body);
            return answer != null && answer.optBoolean("success");
        } catch (Exception e) {
            Log.e(TAG, "updateBrowsingTime", e);
            return false;
        }
    }
}
