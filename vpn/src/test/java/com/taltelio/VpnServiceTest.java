/*
 * Robolectric tests that start and stop the VPN through the native module and watch what follows:
 * the tun descriptor handed out by ShadowVpnServiceBuilder, the SOCKS port that CONFIG opens, the
 * tun2socks stats, the stored current session and history, notifications and calls made to a
 * VpnApiServer. Much of this work happens on other threads and through started services, so
 * waitFor polls for up to 30 seconds while delivering started services and idling the main looper.
 * setUp fixes ANDROID_ID, sets a Berlin default time zone and grants VPN consent. tearDown stops
 * any session still active, waits for stop threads to end, stops Xray and restores the time zone,
 * so that a running core does not carry into the next test.
 */
package com.taltelio;

import static com.taltelio.ModulesTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.facebook.react.bridge.PromiseImpl;

import hev.htproxy.TProxyService;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import libXray.LibXray;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import standin.ShadowVpnServiceBuilder;
import standin.VpnApiServer;
import standin.VpnStart;

@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
    /** A config whose SOCKS inbound and metrics address are on this machine. */
    static final String CONFIG = "{\"inbounds\":[{\"tag\":\"socks-in\",\"protocol\":\"socks\",\"listen\":\"127.0.0.1\","
            + "\"port\":10808}],\"outbounds\":[{\"tag\":\"direct\",\"protocol\":\"freedom\"}],"
            + "\"metrics\":{\"listen\":\"127.0.0.1:10809\"}}";
    private Application app;
    /**
     * Saved when the instance is made, which JUnit does for each test, so tearDown can restore the
     * default zone changed by setUp and by the Tehran test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // The operator tests rely on this zone not being Tehran, which is what gives the "Unknown"
        // operator for a session without a stored account.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        ShadowVpnService.setPrepareResult(null); // the user has given the VPN consent
    }

    @After
    public void tearDown() throws Exception {
        // A current session holding "active" was left running by the test; the default "" makes a
        // missing key count as no session.
        if (store().getString("current_session", "").contains("\"active\"")) {
            VpnStart.call("LibXrayModule", "stopVPN");
            waitFor(() -> !store().getString("current_session", "").contains("\"active\""));
        }
        // Waits even when no stop was issued here, because a test such as the force-stop one may
        // have left a stop still running.
        waitUntilNoThreadIsIn("stopVPN", "forceStop");
        // Stops the core directly as well, in case it was started without a session being stored.
        LibXray.stopXray();
        TimeZone.setDefault(zone);
    }

    /** Waits until no thread runs a method whose name starts with one of the given names. */
    private static void waitUntilNoThreadIsIn(String... methods) throws InterruptedException {
        // Takes the stack of every live thread and matches frame method names by prefix, so a
        // method whose name only begins with a given name also counts.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> java.util.Arrays.stream(trace)
                .anyMatch(frame -> java.util.Arrays.stream(methods).anyMatch(frame.getMethodName()::startsWith))));
    }

    private SharedPreferences store() {
        return app.getSharedPreferences(AppGroup.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 seconds of real time; each round delivers started services, advances
        // the main looper by 100 ms and sleeps 50 ms so background threads can progress. The final
        // assert checks the condition once more, so a timeout fails the test.
        for (long end = System.nanoTime() + 30_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) {
            VpnStart.deliverStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> session() throws Exception {
        Map<String, Object> answer = map(VpnStart.call("LibXrayModule", "getSessionInfo"));
        // Gives null unless the module answered success true, which start uses to tell when a
        // session has been stored.
        return Boolean.TRUE.equals(answer.get("success")) ? (Map<String, Object>) answer.get("data") : null;
    }

    private Map<String, Object> start(String method, int accountId, String operator) throws Exception {
        // The whole answer is the failure message, so a refused start shows its reason.
        Map<String, Object> started = map(VpnStart.call("LibXrayModule", method, CONFIG, accountId, operator));
        assertEquals(started.toString(), true, started.get("success"));
        // A one-element array lets the lambda hand the session out, and checked exceptions are
        // wrapped in AssertionError because a BooleanSupplier cannot throw them; polling is needed
        // because the session may be stored after the start call has answered.
        Map<String, Object>[] found = new Map[1];
        waitFor(() -> {
            try {
                return (found[0] = session()) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> history() throws Exception {
        return (List<Map<String, Object>>) map(VpnStart.call("LibXrayModule", "getSessionHistory")).get("data");
    }

    @Test
    public void shareLinksAreHandedBackAsAnOutboundsJson() throws Exception {
        PromiseImpl result = VpnStart.call("LibXrayModule", "convertShareLinksToXrayJson", "trojan://secret@example.net:8443#work");
        // One share link is expected to give exactly one outbound under data.
        assertEquals(1, new JSONObject((String) result.value).getJSONObject("data").getJSONArray("outbounds").length());
    }

    @Test
    public void startVpnSetsUpTheTunCoreTun2socksSessionAndNotification() throws Exception {
        Map<String, Object> session = start("startVPN", 0, "Op");
        assertEquals("active", session.get("status"));
        assertEquals("android-id-1", session.get("deviceId"));
        assertNotNull(ShadowVpnServiceBuilder.lastEstablished);
        // The config is stored as given, while the temp file holds its JSONObject
        // re-serialization, so the file is compared with new JSONObject(CONFIG).toString() rather
        // than CONFIG itself.
        assertEquals(CONFIG, store().getString("xray_config", null));
        assertEquals(new JSONObject(CONFIG).toString(), new String(java.nio.file.Files.readAllBytes(
                new java.io.File(app.getFilesDir(), "temp/xray_config.json").toPath())));
        // Connecting proves the core is listening on the SOCKS port from CONFIG.
        try (Socket socks = new Socket("127.0.0.1", 10808)) {
            assertTrue(socks.isConnected());
        }
        // The first tun2socks stats counter is taken before writing, and must rise once bytes have
        // been written into the write end of the last tun established.
        long before = new TProxyService().TProxyGetStats()[0];
        List<ParcelFileDescriptor> tuns = ShadowVpnServiceBuilder.tunWriteEnds;
        try (FileOutputStream tun = new FileOutputStream(tuns.get(tuns.size() - 1).getFileDescriptor())) {
            tun.write(new byte[] {0x45, 0, 0, 20});
        }
        waitFor(() -> new TProxyService().TProxyGetStats()[0] > before);
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Only the title of the first posted notification is checked.
        assertEquals("TalteLio VPN", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void anInvalidConfigIsRefusedAndStartVpnServiceOnlySkipsTheConsentCheck() throws Exception {
        // Text that is not JSON is refused at once with this error, without a tun being set up.
        Map<String, Object> refused = map(VpnStart.call("LibXrayModule", "startVPN", "not json", 0, "Op"));
        assertEquals(false, refused.get("success"));
        assertEquals("Invalid config JSON", refused.get("error"));

        // JSON without inbounds fails after the tun is set up, and the tun is released
        int tuns = ShadowVpnServiceBuilder.tunWriteEnds.size();
        assertEquals(true, map(VpnStart.call("LibXrayModule", "startVPN", "{}", 0, "Op")).get("success"));
        waitFor(() -> ShadowVpnServiceBuilder.tunWriteEnds.size() > tuns);
        // The tun at index tuns is the first one added after the count was taken, and its read end
        // becoming invalid shows the service closed it after the failed start.
        waitFor(() -> !ShadowVpnServiceBuilder.tunReadEnds.get(tuns).getFileDescriptor().valid());
        waitUntilNoThreadIsIn("startVPN"); // the failed start has ended

        // Consent is now reported as still needed, yet startVpnServiceOnly is expected to reach an
        // active session, and for account 0 only the operator is stored as account info.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        assertEquals("active", start("startVpnServiceOnly", 0, "Op").get("status"));
        assertEquals("{\"operator\":\"Op\"}", store().getString("current_account_info", null));
    }

    @Test
    public void trafficThroughTheSocksPortShowsAfterAStatsRound() throws Exception {
        start("startVPN", 0, "Op");
        // An echo server on a free loopback port; its thread copies bytes back until the peer
        // closes.
        try (ServerSocket echo = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                try (Socket peer = echo.accept()) {
                    InputStream in = peer.getInputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) peer.getOutputStream().write(buffer, 0, n);
                } catch (Exception ignored) {
                }
            });
            server.start();
            try (Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 10808)))) {
                // An unresolved address makes Java's SOCKS client hand the host to the proxy
                // rather than resolve it locally, so the connection goes through the core.
                socket.connect(InetSocketAddress.createUnresolved("127.0.0.1", echo.getLocalPort()));
                OutputStream out = socket.getOutputStream();
                out.write(new byte[3000]);
                byte[] back = new byte[3000];
                // Reads until all 3000 bytes have come back, so both directions have carried at
                // least that much before the stats are polled.
                for (int read = 0; read < back.length; ) read += socket.getInputStream().read(back, read, back.length - read);
            }
        }
        waitFor(() -> { // the service's stats round runs every ten seconds
            try {
                // At least 3000 rather than exactly 3000, so that any overhead counted by the
                // stats does not fail the test.
                return ((Double) map(VpnStart.call("LibXrayModule", "getTrafficStats")).get("uploadBytes")) >= 3000;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Map<String, Object> stats = map(VpnStart.call("LibXrayModule", "getTrafficStats"));
        assertTrue((Double) stats.get("downloadBytes") >= 3000);
        assertEquals("active", stats.get("sessionStatus"));
        // Read as a Number and taken as long, as the session map does not fix the numeric type of
        // its byte counts.
        assertTrue(((Number) session().get("uploadBytes")).longValue() >= 3000);
    }

    @Test
    public void stoppedSessionsGoIntoTheHistoryNewestFirstAndForceStopClearsTheConfig() throws Exception {
        String first = (String) start("startVPN", 0, "Op").get("sessionId");
        VpnStart.call("LibXrayModule", "stopVPN");
        // Waits until the stopped session's id shows in the stored history.
        waitFor(() -> store().getString("session_history", "").contains(first));
        // Index 0 is the newest entry, which is what the test name requires.
        Map<String, Object> ended = history().get(0);
        assertEquals("completed", ended.get("status"));
        assertEquals("user_disconnect", ended.get("disconnectReason"));
        assertEquals(false, ended.get("isSynced"));
        org.json.JSONArray stored = new org.json.JSONArray(store().getString("session_history", null));
        stored.getJSONObject(0).put("downloadBytes", 5_000_000_000L); // more than an int holds
        store().edit().putString("session_history", stored.toString()).commit();
        // 5,000,000,000 exceeds the int maximum of 2,147,483,647, and the answer 5e9 shows the
        // history reader keeps it whole, handing it back as a double.
        assertEquals(5e9, history().get(0).get("downloadBytes"));

        String second = (String) start("startVPN", 0, "Op").get("sessionId");
        VpnStart.call("LibXrayModule", "forceStopVPN");
        // Waits on the reason because the force stop completes after the call answers; the config
        // must then be gone and the history must hold the second session before the first.
        waitFor(() -> "force_stopped".equals(store().getString("vpn_status_reason", null)));
        assertEquals("disconnected", store().getString("vpn_status", null));
        assertFalse(store().contains("xray_config"));
        assertEquals(second, history().get(0).get("sessionId"));
        assertEquals("force_stopped", history().get(0).get("disconnectReason"));
        assertEquals(first, history().get(1).get("sessionId"));

        @SuppressWarnings("unchecked")
        Map<String, Object> all = (Map<String, Object>) map(VpnStart.call("LibXrayModule", "getComprehensiveSessionData")).get("data");
        assertEquals(2, ((List<?>) all.get("sessionHistory")).size());
        // With no session active, the combined data has both history entries and no currentSession
        // key at all.
        assertFalse(all.containsKey("currentSession"));
    }

    @Test
    public void dnsServersSetBeforeAreUsedAtTheNextTunSetup() throws Exception {
        VpnStart.call("LibXrayModule", "setDNSSettings", "9.9.9.9", "149.112.112.112");
        start("startVPN", 0, "Op");
        Object config = ReflectionHelpers.getField(ShadowVpnServiceBuilder.lastEstablished, "mConfig");
        // The servers set before start must reach the builder's private config, read by
        // reflection, as the same texts in the same order.
        assertEquals(java.util.Arrays.asList("9.9.9.9", "149.112.112.112"), ReflectionHelpers.getField(config, "dnsServers"));
    }

    private String configWithServer(int port) {
        return CONFIG.replace("\"protocol\":\"freedom\"", "\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":"
                + "\"127.0.0.1\",\"port\":" + port + ",\"users\":[{\"id\":\"u\"}]}]}");
    }

    @Test
    public void pingTimesAServerThatListensAndReportsOneThatDoesNot() throws Exception {
        int closedPort;
        // The first ping runs while the socket listens; the socket is then closed, so the second
        // ping targets a port known to refuse connections.
        try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            Map<String, Object> up = map(VpnStart.call("LibXrayModule", "pingServer", configWithServer(server.getLocalPort())));
            assertEquals("success", up.get("status"));
            assertTrue((Integer) up.get("ping") >= 1);
            closedPort = server.getLocalPort();
        }
        Map<String, Object> down = map(VpnStart.call("LibXrayModule", "pingServer", configWithServer(closedPort)));
        assertEquals("failed", down.get("status"));
        // A failed ping is reported as -1, with an error text naming the refusal.
        assertEquals(-1, down.get("ping"));
        assertTrue(String.valueOf(down), ((String) down.get("error")).contains("refused"));
    }

    @Test
    public void anAccountSessionIsReportedAndAnExpiredAccountForcesTheDisconnect() throws Exception {
        // This server answers every request with accountExpired true, so the session started for
        // the stored account 7 is expected to end with reason account_expired, keeping its
        // operator.
        VpnApiServer api = new VpnApiServer(18090).start();
        try {
            store().edit().putLong("current_account_id", 7).commit();
            VpnStart.call("LibXrayModule", "setApiBaseUrl", api.baseUrl());
            start("startVPN", 7, "MCI");
            waitFor(() -> store().getString("session_history", "").contains("account_expired"));
            assertEquals("account_expired", history().get(0).get("disconnectReason"));
            assertEquals("MCI", history().get(0).get("operator"));
            // The first request must be the session start, carrying the device id from setUp.
            assertTrue(api.requests.get(0).startsWith("POST /sessions/start android-id-1"));
        } finally {
            api.stop();
        }
    }

    @Test
    public void withoutAStoredAccountOutsideTehranTheSessionIsInternational() throws Exception {
        // Account 5 is not stored and the zone is Berlin, so the operator passed in is expected to
        // be replaced by "Unknown".
        assertEquals("Unknown", start("startVPN", 5, "MCI").get("operator")); // no stored account, Berlin
    }

    @Test
    public void aTehranTimeZoneClassesTheUserAsAConsumerWithoutAnAccount() throws Exception {
        // In this zone the operator passed in is kept, the account id stays 0 and no account id is
        // stored; tearDown restores the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        Map<String, Object> session = start("startVPN", 0, "MCI");
        assertEquals("MCI", session.get("operator"));
        assertEquals(0, session.get("accountId"));
        assertFalse(store().contains("current_account_id"));
    }
}
