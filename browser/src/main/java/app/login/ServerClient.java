/*
 * Sends registration, validation and URL-filter requests to a server endpoint kept in BaseUriStore
 * and turns the replies into Handler messages. Each public call wraps its arguments in a private
 * task. The task's constructor builds an HttpGet with credential, token and device-id headers. Its
 * run method hands the request to RequestManager.executeAsync with the task itself as callback.
 * registerClient, validateUser and validateClient start run on a new thread, while fetchUrl calls
 * it on the caller's thread. Registration sets the endpoint that later tasks read from
 * serverConfig.getAuthUri(), and on success stores the token they send.
 */
package app.login;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.resources.StringResources;
import app.util.AppHelper;

import com.mg.pc.applicationlocker.AppsDatabase;
import com.mg.pc.applicationlocker.LockerPreferences;
import com.mg.pc.applicationlocker.RacMiscDetails;
import com.mg.pc.applicationlocker.TopApplication;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Talks to the filter server. Results are posted to the given handler: 201 reports success, 202 failure.
 */
public class ServerClient {

    private Context context;
    private BaseUriStore serverConfig;
    private TokenStore tokenStore;

    private LoginState loginState;

    private RequestManager requestSender;

    private AccountStore accountStore;

    /**
     * Shared by all instances and filled by loadDeviceId; tasks call loadDeviceId only while this
     * field is still empty.
     */
    private static String deviceId;

    /**
     * Tries the stored DEVICE_ID property first, then the telephony device id, then
     * Settings.Secure.ANDROID_ID, and saves the result so later calls skip the lookups. The
     * telephony call needs the READ_PHONE_STATE permission.
     */
    public static String getDeviceId(Context context) {
        String ret = AppHelper.loadProperty("DEVICE_ID");
        if (TextUtils.isEmpty(ret)) {
            ret = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (TextUtils.isEmpty(ret)) {
                ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            AppHelper.saveProperty("DEVICE_ID", ret);
        }
        return ret;
    }

    public static String loadDeviceId(Context context) {
        // Uses the device_id from the misc-details record when present; a null record or an empty
        // id falls back to getDeviceId. Either way, the result also replaces the static deviceId.
        RacMiscDetails miscDetails = AppsDatabase.getRACMiscDetails(context, new String[] { "browse_time",
                "initial_apps_uploaded_to_server", "is_first_time", "server_time", "server_time_string",
                "user_subscription", "login_id", "user_name", "reg_key", "device_id" }, null);
        deviceId = (miscDetails == null || TextUtils.isEmpty(miscDetails.deviceId)) ? getDeviceId(context)
                : miscDetails.deviceId;
        return deviceId;
    }

    public ServerClient(Context c) {
        context = c;

        serverConfig = new BaseUriStore(context);

        tokenStore = new TokenStore(context);
        loginState = new LoginState(context);

        requestSender = new RequestManager();

        accountStore = new AccountStore(context);
    }

    public void validateClient(String password, Handler handler) {
        // The task constructor runs on the calling thread, so the token read and the device-id
        // lookup happen there; only run moves to the new thread.
        new Thread(new ValidateClientTask(password, handler)).start();
    }

    public void fetchUrl(String url, Handler handler, boolean allow) {
        // A null or empty url sends nothing to the handler.
        if (!TextUtils.isEmpty(url)) {
            try {
                // A URISyntaxException from rebuilding the url is only printed, and no message is
                // sent.
                new UrlFilterTask(url, handler, allow).run();
            } catch (URISyntaxException use) {
                use.printStackTrace();
            }
        }
    }

    public void registerClient(String userName, String password, String pcUsers, Handler handler) {
        // Constructing RegisterTask here updates serverConfig's block and auth URIs before the
        // thread starts.
        new Thread(new RegisterTask(userName, password, pcUsers, handler)).start();

    }

    public void validateUser(String oldUserName, String userName, String password, String pcUsers, Handler handler) {
        new Thread(new ValidateUserTask(oldUserName, userName, password, pcUsers, handler)).start();

    }

    /**
     * Registers this device for an account; an accepted reply saves the returned token, the
     * account data and the app record before 201 is reported.
     */
    private class RegisterTask implements RequestManager.RequestCallback, Runnable {
        private String username;
        private String userType;
        private String password;
        private String pcUsers;
        private Handler handler;
        private HttpGet request;

        private RegisterTask(String userName, String password, String pcUsers, Handler handler) {
            this.username = userName;
            this.password = password;
            this.pcUsers = pcUsers;
            this.handler = handler;
            HttpHost proxyHost = null;

            // Usernames containing either of two fixed domains get a hard-coded block page and a
            // proxy host on port 80. Any other username takes the block page, server name and port
            // from string resources. A non-numeric port makes Integer.parseInt throw
            // NumberFormatException out of registerClient.
            if (this.username.contains("@first-domain.example")) {
                serverConfig.setBlockUri(URI.create("http://primary.first-domain.example/ffi/mpc-blockpage.html"));
                proxyHost = new HttpHost("proxy.first-domain.example", 80, "http");
            } else if (this.username.contains("@second-domain.example")) {
                serverConfig.setBlockUri(URI.create("http://primary.second-domain.example/ffi/mpc-blockpage.html"));
                proxyHost = new HttpHost("proxy.second-domain.example", 80, "http");
            } else {
                serverConfig.setBlockUri(URI.create(TopApplication.getAppContext()
                        .getString(StringResources.filter_block_page)));

                proxyHost = new HttpHost(TopApplication.getAppContext().getString(StringResources.filter_server_name),
                        Integer.parseInt(TopApplication.getAppContext().getString(
                                StringResources.filter_server_port)), "http");
            }
            // The auth URI becomes the proxy host's scheme, host and port, and every later task
            // sends its request there.
            serverConfig.setAuthUri(URI.create(proxyHost.toURI()));

            request = new HttpGet(serverConfig.getAuthUri());
            request.setHeader("FFI-LoginUserName", this.username);
            request.setHeader("FFI-Password", this.password);
            // getDeviceId is called directly, so the static deviceId field is neither consulted
            // nor set.
            request.setHeader("FFI-MacID",

            getDeviceId(context));
            request.setHeader("FFI-PCUsers", this.pcUsers);
            request.setHeader("Cache-Control", "no-cache");
            request.setHeader("FFIClient", "Android");
        }


        @Override
        public void onFailure(HttpUriRequest request) {

            if (handler != null) {
                handler.sendEmptyMessage(202);
            }
        }


        @Override

        public void onSuccess(HttpUriRequest request, HttpResponse response) {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Only a 200 reply whose FFI-Client header is Allow can succeed. The register
                // header then carries the token, unless its value is one of the two refusal
                // values.
                if (response.containsHeader("FFI-Client") && TextUtils.equals(response.getLastHeader("FFI-Client").getValue(), "Allow")) {
                    Header registerHeader = response.getLastHeader("FFI-Register");

                    if (response.containsHeader("FFI-UserType")) {
                        userType = response.getLastHeader("FFI-UserType").getValue();
                    } else {
                        Log.i("NO-HEADER_SUNSCRIPTION", "FFI-UserType");
                        userType = null;
                    }

                    String registerValue = registerHeader != null ? registerHeader.getValue() : null;
                    if (registerValue != null && !TextUtils.equals(registerValue, "MaxInstall-Reached")
                            && !TextUtils.equals(registerValue, "Trial-Period-Ended")) {

                        tokenStore.setToken(registerValue);
                        // Arguments fill AccountStore's name, password, username and subscription
                        // slots in that order. pcUsers is therefore stored under the username key,
                        // and userType, possibly null, as the subscription.
                        accountStore.saveLogin(username, password, pcUsers, userType);
                        AppsDatabase.insertRACMiscEntry(context);
                        // loadDeviceId here also fills the static deviceId for later tasks.
                        LockerPreferences.getInstance(context).saveAppRecord(username, pcUsers, registerValue,
                                loadDeviceId(context));
                        if (handler != null) {
                            handler.sendEmptyMessage(201);
                        }
                        return;
                    }
                }
                if (handler == null) {
                    return;
                }

                // obj carries the reason phrase, and arg1 encodes the register header: In-Active
                // 1, MaxInstall-Reached 2, Trial-Period-Ended 4, any other value 3. Without that
                // header, arg1 keeps the message default of 0. Example: a 200 Allow reply with
                // Trial-Period-Ended yields message 202 with arg1 4.
                Message message = handler.obtainMessage(202);
                message.obj = response.getStatusLine().getReasonPhrase();
                Header header = response.getLastHeader("FFI-Register");
                if (header != null) {
                    String value = header.getValue();
                    message.arg1 = (TextUtils.equals(value, "In-Active") ? 1
                            : TextUtils.equals(value, "MaxInstall-Reached") ? 2
                                    : TextUtils.equals(value, "Trial-Period-Ended") ? 4
                                            : 3);
                }
                handler.sendMessage(message);
            } else if (handler != null) {
                // A non-200 status reports 202 with no reason or code.
                handler.sendEmptyMessage(202);
            }
        }

        @Override
        public void run() {
            // The user agent is set on the shared RequestManager, not on the request, so each task
            // sets it again before sending.
            requestSender.setUserAgent("RegisterClient/1.0");
            requestSender.executeAsync(request, null, this);
        }
    }

    /**
     * Checks a username and password with the server, marked by the FFI-Validate-User header, and
     * re-saves the account when accepted. Every callback path uses handler without a null check,
     * so a non-null handler is required.
     */
    private class ValidateUserTask implements RequestManager.RequestCallback, Runnable {
        private String username;
        private String password;
        private String pcUsers;
        private Handler handler;
        private HttpGet request;

        private ValidateUserTask(String oldUserName, String userName, String password, String pcUsers, Handler handler) {

            this.username = userName;
            this.password = password;
            this.pcUsers = pcUsers;
            this.handler = handler;

            request = new HttpGet(serverConfig.getAuthUri());
            request.setHeader("FFI-LoginUserName", this.username);
            request.setHeader("FFI-Password", this.password);
            request.setHeader("FFI-MacID", TextUtils.isEmpty(deviceId) ? loadDeviceId(context)
                    : deviceId);
            request.setHeader("FFI-Validate-User", "true");
            request.setHeader("FFI-PCUsers", this.pcUsers);
            request.setHeader("Cache-Control", "no-cache");
            request.setHeader("FFIClient", "Android");
        }

        @Override
        public void onFailure(HttpUriRequest request) {

            handler.sendEmptyMessage(202);
        }


        @Override

        public void onSuccess(HttpUriRequest request, HttpResponse response) {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (response.containsHeader("FFI-Client") && TextUtils.equals(response.getLastHeader("FFI-Client").getValue(), "Allow")) {

                    try {

                        // Keeps the previously stored subscription. Any exception from saving is
                        // swallowed, and 201 is still reported.
                        accountStore.saveLogin(username, password, pcUsers, accountStore.getSubscription());
                    } catch (Exception e) {
                    }

                    handler.sendEmptyMessage(201);
                } else {
                    Message message = handler.obtainMessage(202);
                    message.obj = response.getStatusLine().getReasonPhrase();
                    message.arg1 = 3;
                    handler.sendMessage(message);
                }
            } else {
                handler.sendEmptyMessage(202);
            }
        }

        @Override
        public void run() {
            requestSender.setUserAgent("RegisterClient/1.0");
            requestSender.executeAsync(request, null, this);
        }
    }

    /**
     * Checks the stored token and a password with the server and records the outcome in
     * LoginState. It does not read the status code, only the FFI-Client header.
     */
    private class ValidateClientTask implements RequestManager.RequestCallback, Runnable {
        private HttpGet request;
        private Handler handler;

        public ValidateClientTask(String password, Handler handler) {

            String token = tokenStore.getToken();
            // Calling loadDeviceId for the log line also fills the static deviceId, so the
            // FFI-MacID header below normally reuses it.
            Log.i(ValidateClientTask.class.getSimpleName(), "DEVICE ID is::" + loadDeviceId(context));

            this.handler = handler;

            request = new HttpGet(serverConfig.getAuthUri());

            request.setHeader("User-Agent", "ValidateClient/1.0");
            request.setHeader("FFI-Validate", token);
            request.setHeader("FFI-Authenticate", token);
            request.setHeader("FFI-Password", password);
            request.setHeader("FFI-MacID", TextUtils.isEmpty(deviceId) ? loadDeviceId(context)
                    : deviceId);
            request.setHeader("Cache-Control", "no-cache");
            request.setHeader("FFIClient", "Android");
        }

        @Override
        public void onFailure(HttpUriRequest request) {
            // A request failure writes true to LoginState before 202 is reported.
            loginState.setLoggedIn(true);

            if (handler != null) {
                handler.sendEmptyMessage(202);
            }
        }


        @Override

        public void onSuccess(HttpUriRequest request, HttpResponse response) {


            if (response.containsHeader("FFI-Client") && TextUtils.equals(response.getLastHeader("FFI-Client").getValue(), "Allow")) {
                // An Allow reply writes false to LoginState and updates the manage_apps record
                // through LockerPreferences. Both run before the handler check, so they happen
                // even without a handler.
                loginState.setLoggedIn(false);
                LockerPreferences.getInstance(context).lockAppWithTimeLine("manage_apps", false, "0", false);
                if (handler == null) {
                    return;
                }

                handler.sendEmptyMessage(201);
            } else if (handler != null) {
                handler.sendEmptyMessage(202);
            }
        }

        @Override
        public void run() {
            requestSender.setUserAgent("ValidateClient/1.0");
            requestSender.executeAsync(request, null, this);
        }
    }

    /**
     * Asks the server whether a URL may be opened. A blocked URL yields 202 with a reason;
     * otherwise 201 is sent carrying the caller's allow flag.
     */
    private class UrlFilterTask implements RequestManager.RequestCallback, Runnable {

        private Handler handler;
        private boolean allowed;
        private HttpGet request;

        private UrlFilterTask(String url, Handler handler, boolean allow) throws URISyntaxException {
            Uri uri = Uri.parse(url);
            // Rebuilds the address with http as its scheme, keeping the encoded scheme-specific
            // part and fragment, so an https address is sent for filtering as an http one.
            URI uri1 = new URI("http", uri.getEncodedSchemeSpecificPart(), uri.getEncodedFragment());

            allowed = allow;

            request = new HttpGet(serverConfig.getAuthUri());

            this.handler = handler;

            request.setHeader("Accept", "image/jpeg, application/x-ms-application, image/gif, "
                    + "application/xaml+xml, image/pjpeg, application/x-ms-xbap, "
                    + "application/x-shockwave-flash, */*");

            request.setHeader("Accept-Language", "en-US");
            request.setHeader("Accept-Encoding", "gzip, deflate");
            request.setHeader("Cache-Control", "no-cache");

            request.setHeader("FFI-UrlToFilter", uri1.toString());
            request.setHeader("FFI-Authenticate", tokenStore.getToken());
            // The device id is sent as the authenticated user.
            request.setHeader("FFI-AuthenticateUser",
                    TextUtils.isEmpty(deviceId) ? loadDeviceId(context) : deviceId);
        }

        /**
         * arg1 echoes the allow flag given to fetchUrl, 1 for true and 0 for false; the server
         * reply does not set it.
         */
        private Message createMessage() {
            Message message = handler.obtainMessage(201);
            message.arg1 = allowed ? 1 : 0;

            return message;
        }

        @Override

        public void onFailure(HttpUriRequest request) {
            // A failed request still reports 201 with the caller's flag.
            if (handler != null) {
                handler.sendMessage(createMessage());
            }
        }


        @Override

        public void onSuccess(HttpUriRequest request, HttpResponse response) {
            if (handler != null) {
                Header header = response.getLastHeader("FFI-Control");
                // Blocking needs a control header that is present, is not Allow, and comes with a
                // status other than 403. Example: a non-Allow header with status 200 gives 202,
                // with the FFI-Reason text or null. The same header with 403, or no header at all,
                // gives 201.
                if (header != null && !TextUtils.equals(header.getValue(), "Allow")
                        && response.getStatusLine().getStatusCode() != 403) {
                    Message message = handler.obtainMessage(202);
                    message.obj = (header = response.getLastHeader("FFI-Reason")) != null ? header
                            .getValue() : null;
                    handler.sendMessage(message);
                } else {
                    handler.sendMessage(createMessage());
                }
            }
        }

        @Override
        public void run() {
            requestSender.setUserAgent("Sample Web Browser");
            requestSender.executeAsync(request, serverConfig.getAuthUri(), this);
        }
    }
}
