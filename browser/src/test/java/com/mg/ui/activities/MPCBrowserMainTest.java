/*
 * Exercises the browser activity under Robolectric, with a local filter server on port 18080 that
 * records each URL it is asked about in checkedUrls. Tests open the activity through open, which
 * keeps the controller, activity and web view in fields and clears the starts made during setup.
 * tearDown then destroys the activity and stops the server. Some tests first turn the filter on by
 * storing a registration, a logged-in state and server addresses, then wait with waitFor for the
 * checks. Others call the web view client's callbacks directly and read the shadow web view's last
 * loaded URL, the alert dialogs or the started intents.
 */
package com.mg.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.BrowserStart.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.provider.Settings;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.common.store.BlockedUrlStore;
import app.login.BaseUriStore;
import app.login.LoginState;
import app.login.TokenStore;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.mg.pc.applicationlocker.MainActivity;
import com.mg.pc.ui.PCLoginActivity;
import com.mg.ui.components.MPCWebView;

import java.net.URI;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.FilterServer;

@RunWith(RobolectricTestRunner.class)
public class MPCBrowserMainTest {
    /**
     * The block page on the local filter server; blocked loads are sent here with url, reason,
     * udid and regkey query parameters.
     */
    private static final String BLOCK_PAGE = "http://127.0.0.1:18080/ffi/mpc-blockpage.html";
    private Application context;
    private ActivityController<MPCBrowserMain> controller;
    private MPCBrowserMain activity;
    private MPCWebView webView;
    private FilterServer filter;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The device id that the block page URL carries as udid, as the filter test checks.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        filter = new FilterServer(18080).start();
    }

    @After
    public void tearDown() {
        // Destroys the activity only if a test opened one, then stops the server so the next test
        // can bind port 18080 again.
        if (controller != null) controller.pause().stop().destroy();
        filter.stop();
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(MPCBrowserMain.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(ViewIds.webview);
        // On a fresh launch, setup starts the login screen; clearing the queue leaves only the
        // starts the test itself causes.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void open() {
        open(new Intent(context, MPCBrowserMain.class));
    }

    /** The filter on: the stored registration stands for one behind the licence step. */
    private void filterOn() {
        // With these stored, loads are checked against the local server, and the token later shows
        // up as regkey in the block page URL.
        new TokenStore(context).setToken("test-registration-key");
        new LoginState(context).setLoggedIn(true);
        new BaseUriStore(context).setAuthUri(URI.create("http://127.0.0.1:18080"));
        new BaseUriStore(context).setBlockUri(URI.create(BLOCK_PAGE));
    }

    private ShadowWebView shadowWeb() {
        return shadowOf((WebView) webView);
    }

    private WebViewClient client() {
        return shadowWeb().getWebViewClient();
    }

    private void assertLoads(String expected, String url) throws InterruptedException {
        webView.loadUrl(url);
        // The check runs asynchronously, so the test waits for the expected page. waitFor does not
        // fail on timeout, hence the assertion after it. The last URL the server checked must be
        // the requested one, which shows the load went through the filter.
        waitFor(() -> expected.equals(shadowWeb().getLastLoadedUrl()));
        assertEquals(expected, shadowWeb().getLastLoadedUrl());
        assertEquals(url, filter.checkedUrls.get(filter.checkedUrls.size() - 1));
    }

    private void go(String typed) {
        ((EditText) activity.findViewById(ViewIds.UrlText)).setText(typed);
        activity.findViewById(ViewIds.GoBtn).performClick();
    }

    @Test
    public void goOpensTheNormalisedUrlOrTheSearchAndTheIntentUrlOpensOnStart() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/start")));
        assertEquals("http://example.org/start", shadowWeb().getLastLoadedUrl());
        go("example.com");
        assertEquals("http://example.com", shadowWeb().getLastLoadedUrl());
        go("safe kites");
        // Text with a space goes to the search URL as typed, with the space left unencoded.
        assertEquals("http://www.google.com/search?ie=UTF-8&sourceid=navclient&q=safe kites",
                shadowWeb().getLastLoadedUrl());
    }

    @Test
    public void withTheFilterOnEveryLoadIsCheckedAndBlockedPagesShowTheBlockPage() throws Exception {
        filterOn();
        open();
        assertLoads("http://example.com/", "http://example.com/");
        // The blocked URL is replaced by the block page. It carries the requested URL, reason
        // Adult, the device id set in setUp and the stored token.
        assertLoads(BLOCK_PAGE + "?url=http://blocked.example/page&reason=Adult&udid=device-1"
                + "&regkey=test-registration-key", "http://blocked.example/page");

        shadowWeb().pushEntryToHistory("http://example.com/");
        shadowWeb().pushEntryToHistory("http://example.org/");
        // Counts the checks made so far, so the check for going back is the next one: the entry
        // one step back, example.com.
        int asked = filter.checkedUrls.size();
        webView.goBackOrForward(-1);
        waitFor(() -> filter.checkedUrls.size() > asked);
        assertEquals("http://example.com/", filter.checkedUrls.get(asked));

        // With no current URL, the block page's url parameter reads null rather than the searched
        // text.
        webView.currentUrl = null; // a search before any page was loaded
        webView.search("http://blocked.example/page");
        waitFor(() -> shadowWeb().getLastLoadedUrl().startsWith(BLOCK_PAGE + "?url=null&reason=Adult"));
        assertTrue(shadowWeb().getLastLoadedUrl().startsWith(BLOCK_PAGE + "?url=null&reason=Adult"));
    }

    @Test
    public void withTheFilterOffPagesLoadDirectly() {
        open();
        // Without filterOn nothing is stored, so the page loads straight away and the server is
        // never asked.
        go("blocked.example");
        assertEquals("http://blocked.example", shadowWeb().getLastLoadedUrl());
        assertTrue(filter.checkedUrls.isEmpty());
    }

    @Test
    public void finishedSearchPagesReloadWithSafeSearch() throws Exception {
        filterOn();
        open();
        // Each pair is a search page and the safe-search parameter for its engine, appended to the
        // end of the URL. For example, the Google page with hl=en&q=kites reloads ending in
        // &q=kites&safe=active.
        String[][] pages = {
                {"http://www.google.com/search?hl=en&q=kites", "&safe=active"},
                {"http://www.bing.com/search?form=x&q=kites", "&adlt=strict"},
                {"http://search.yahoo.com/search?p=kites", "&vm=r"},
                {"http://www.youtube.com/results?x=1&q=kites", "&safe=active"},
                {"http://www.dogpile.com/search/web?q=kites", "&adultfilter=heavy"},
                {"http://search.lycos.com/web?q=kites", "&adf=on"},
        };
        for (String[] page : pages) {
            int asked = filter.checkedUrls.size();
            client().onPageFinished(webView, page[0]);
            // Waits for both a new server check and a reloaded URL that ends with the suffix.
            waitFor(() -> filter.checkedUrls.size() > asked && shadowWeb().getLastLoadedUrl().endsWith(page[1]));
            assertEquals(page[0] + page[1], shadowWeb().getLastLoadedUrl());
        }
    }

    @Test
    public void aUrlOnTheBlockedListOpensThroughTheTranscoder() {
        open();
        // The blocked set is written after the activity is open, so the client must read it when
        // the link is handled.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet(BlockedUrlStore.BLOCKED_URLS, Collections.singleton("slow.example")).commit();
        assertTrue(client().shouldOverrideUrlLoading(webView, "http://slow.example/news"));
        assertEquals("http://www.google.com/gwt/x?u=http%3A%2F%2Fslow.example%2Fnews", shadowWeb().getLastLoadedUrl());
    }

    private Intent linkOpens(String url) {
        assertTrue(client().shouldOverrideUrlLoading(webView, url));
        // Runs the main looper's queued tasks before reading the started intent, which is null
        // when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appLinksOpenTheirApps() {
        open();
        Intent dial = linkOpens("tel:5550100");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        Intent mail = linkOpens("mailto:kid@example.com");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:kid@example.com", mail.getDataString());
        // A YouTube link becomes the video's web address with its query dropped; Spotify links go
        // out unchanged.
        assertEquals("http://www.youtube.com/v/abc123", linkOpens("vnd.youtube:abc123?x=1").getDataString());
        assertEquals("vnd.spotify:track", linkOpens("vnd.spotify:track").getDataString());
        // No installed app handles the zxing scheme yet, so the link falls back to its decoded
        // browser_fallback_url, opened in package com.mg.pc.
        Intent fallback = linkOpens("intent://scan/#Intent;scheme=zxing;package=com.example.scan;"
                + "S.browser_fallback_url=http%3A%2F%2Fexample.com%2Fscan;end");
        assertEquals("http://example.com/scan", fallback.getDataString());
        assertEquals("com.mg.pc", fallback.getPackage());
        Intent store = linkOpens("market://details?id=com.example");
        // Store links go to the com.android.vending package with the link unchanged, and rtsp
        // links open as they are.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("market://details?id=com.example", store.getDataString());
        assertEquals("rtsp://example.com/video", linkOpens("rtsp://example.com/video").getDataString());

        ComponentName scanner = new ComponentName("com.example.scan", "com.example.scan.Scan");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("zxing");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        Intent app = linkOpens("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end");
        assertEquals("com.example.scan", app.getPackage());
        assertEquals("zxing://scan/", app.getDataString());

        // From here on, starts that no activity resolves fail; turning this on only now lets the
        // earlier links, whose targets are not registered, be recorded.
        shadowOf(context).checkActivities(true);
        // An unknown vnd link starts nothing and shows the error dialog instead.
        assertNull(linkOpens("vnd.unknown:thing"));
        assertEquals(context.getString(StringResources.Main_VndErrorMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pageStartAndFinishShowTheUrlInTheAddressField() {
        open();
        EditText address = activity.findViewById(ViewIds.UrlText);
        client().onPageStarted(webView, "http://example.net/a", null);
        assertEquals("http://example.net/a", address.getText().toString());
        client().onPageFinished(webView, "http://example.net/b");
        // Finishing the same URL twice still leaves that URL in the field.
        client().onPageFinished(webView, "http://example.net/b");
        assertEquals("http://example.net/b", address.getText().toString());
    }

    @Test
    public void httpAuthenticationAsksForNameAndPasswordAndProceeds() {
        open();
        String[] proceeded = new String[2];
        // Returning false offers no saved credentials, so the client has to ask with a dialog.
        client().onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public boolean useHttpAuthUsernamePassword() {
                return false;
            }

            @Override
            public void proceed(String username, String password) {
                proceeded[0] = username;
                proceeded[1] = password;
            }
        }, "intranet.example", "Staff");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(ViewIds.username_edit)).setText("kid");
        ((EditText) dialog.findViewById(ViewIds.password_edit)).setText("pw");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted tasks before checking that proceed received the typed name and password.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kid", proceeded[0]);
        assertEquals("pw", proceeded[1]);
    }

    @Test
    public void anSslErrorIsRefusedAndShown() {
        open();
        boolean[] answered = new boolean[2];
        client().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                answered[0] = true;
            }

            @Override
            public void cancel() {
                answered[1] = true;
            }
        }, new SslError(SslError.SSL_EXPIRED, new SslCertificate("a", "b", "c", "d"), "https://old.example"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The certificate has expired. The page was not loaded.",
                shadowOf(dialog).getMessage().toString());
        // The positive button cancels the load: proceed is not called.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answered[0]);
        assertTrue(answered[1]);
    }

    @Test
    public void aFreshLaunchStartsTheLoginStartUpAndCloseReturnsToTheBrowser() {
        // Built without open, so the StartUp login that a fresh launch starts is still in the
        // queue.
        controller = Robolectric.buildActivity(MPCBrowserMain.class).setup();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PCLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("StartUp", started.getStringExtra("Action"));

        PCLoginActivity login = Robolectric.buildActivity(PCLoginActivity.class, started).setup().get();
        login.findViewById(ViewIds.PCLoginActivity_CloseBtn).performClick();
        assertTrue(login.isFinishing());
        // Clearing the login's own start empties the queue; resuming the browser must then start
        // no second login.
        shadowOf(login).clearNextStartedActivities(); // its permission request
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        open();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The first four items open the login screen with these Action extras; the last opens the
        // locker's MainActivity with no Action extra, which reads as null.
        String[] actions = {"ParentalControlOnOff", "ManageAppsRAC", "UpdateAppstoServerRAC", "UninstallParentalControl", null};
        assertEquals(actions.length, menu.size());
        for (int i = 0; i < actions.length; i++) {
            ReflectionHelpers.callInstanceMethod(menu, "performItemAction", // as a tap on the item does
                    ClassParameter.from(MenuItem.class, menu.getItem(i)), ClassParameter.from(int.class, 0));
            // Each tap starts one screen, read straight after it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals((actions[i] != null ? PCLoginActivity.class : MainActivity.class).getName(),
                    started.getComponent().getClassName());
            assertEquals(actions[i], started.getStringExtra("Action"));
        }
    }
}
