/*
 * Stand-in for the remote apps control server that app.remote.api.RemoteServiceClient calls at
 * rac_baseurl. It gives tokens for its known accounts (standin/filter-accounts.txt) to its known
 * client, keeps each device's app statuses (a parent's rules are set with setRule), answers them
 * with the server time, and records notifications and browse time. Run: java standin.RacServer [port].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class RacServer {
    static final String CLIENT = "pcbrowser-android:pcbrowser-secret";
    private final HttpServer server;
    private final Map<String, String> passwordHashes = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    /** device id, then package name, then the app's record. */
    public final Map<String, Map<String, JSONObject>> devices = new LinkedHashMap<>();
    public final List<JSONObject> notifications = new ArrayList<>();
    public final List<JSONObject> browseTimes = new ArrayList<>();
    /** Seconds a token lives. */
    public long tokenLifetime = 3600;

    public RacServer(int port) throws IOException {
        for (String[] row : FilterServer.readData("filter-accounts.txt")) passwordHashes.put(row[0], row[1]);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public RacServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A parent's rule for an app of a device, as its console would set it. */
    public synchronized void setRule(String deviceId, String packageName, String status, String timeSlots, Long timeLimit) throws Exception {
        JSONObject app = apps(deviceId).computeIfAbsent(packageName, name -> new JSONObject());
        app.put("package_name", packageName).put("status", status).put("time_slots", timeSlots);
        if (timeLimit != null) app.put("time_limit", timeLimit);
    }

    public synchronized Map<String, JSONObject> apps(String deviceId) {
        return devices.computeIfAbsent(deviceId, id -> new LinkedHashMap<>());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (path.equals("token")) {
                Map<String, String> form = FilterServer.query(body);
                String client = auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8) : "";
                String hash = passwordHashes.get(String.valueOf(form.get("username")).toLowerCase());
                if (!CLIENT.equals(client) || hash == null || !hash.equalsIgnoreCase(form.get("password"))) {
                    FilterServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_grant\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                JSONObject answer = new JSONObject().put("access_token", token)
                        .put("refresh_token", UUID.randomUUID().toString()).put("expires_in", tokenLifetime);
                FilterServer.send(exchange, 200, "application/json", answer.toString());
                return;
            }
            if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                FilterServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
                return;
            }
            JSONObject answer = new JSONObject().put("success", true);
            String method = exchange.getRequestMethod();
            if (path.equals("apps/status") && method.equals("POST")) {
                JSONObject request = new JSONObject(body);
                JSONArray list = request.getJSONArray("apps");
                Map<String, JSONObject> apps = apps(request.getString("device_id"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject app = list.getJSONObject(i);
                    if ("delete".equals(app.optString("action"))) apps.remove(app.getString("package_name"));
                    else apps.put(app.getString("package_name"), app);
                }
            } else if (path.equals("apps/status") && method.equals("GET")) {
                String deviceId = FilterServer.query(exchange.getRequestURI().getRawQuery()).get("device_id");
                answer = new JSONObject().put("server_time", System.currentTimeMillis() + "_sep_" + TimeZone.getDefault().getID())
                        .put("apps", new JSONArray(apps(deviceId).values()));
            } else if (path.startsWith("devices/") && path.endsWith("/apps") && method.equals("DELETE")) {
                apps(path.substring("devices/".length(), path.length() - "/apps".length())).clear();
            } else if (path.equals("notifications") && method.equals("POST")) {
                notifications.add(new JSONObject(body));
            } else if (path.equals("browse_time") && method.equals("POST")) {
                browseTimes.add(new JSONObject(body));
            } else {
                FilterServer.send(exchange, 404, "application/json", "{\"success\":false}");
                return;
            }
            FilterServer.send(exchange, 200, "application/json", answer.toString());
        } catch (Exception e) {
            FilterServer.send(exchange, 400, "application/json", JSONObject.quote(String.valueOf(e.getMessage())));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        new RacServer(args.length > 0 ? Integer.parseInt(args[0]) : 18081).start();
    }
}
