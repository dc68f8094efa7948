/*
 * Stand-in for the filter server that app.login.ServerClient talks to through FFI-* headers.
 * It checks URLs against its block list (standin/blocklist.txt) and validates users and clients
 * against its accounts (standin/filter-accounts.txt). Registration is a licence step: it is always
 * refused with the account's state, and no registration key is ever issued. It also serves the
 * block page. Run: java standin.FilterServer [port].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterServer {
    private final HttpServer server;
    private final Map<String, String[]> accounts = new LinkedHashMap<>();
    private final List<String[]> blockList = new ArrayList<>();
    /** Every URL asked of the server, in order. */
    public final List<String> checkedUrls = new ArrayList<>();
    /** Every user name whose password was asked to be validated, in order. */
    public final List<String> validatedUsers = new ArrayList<>();

    public FilterServer(int port) throws IOException {
        for (String[] row : readData("filter-accounts.txt")) accounts.put(row[0], row);
        blockList.addAll(readData("blocklist.txt"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ffi/mpc-blockpage.html", this::blockPage);
        server.createContext("/", this::handle);
    }

    static List<String[]> readData(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                FilterServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.trim().split("\\s+"));
            }
        }
        return rows;
    }

    public FilterServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The reason the URL is blocked for, or null when it is allowed. */
    private String blockReason(String url) {
        URI uri = URI.create(url);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        for (String[] entry : blockList) {
            boolean hostMatch = host.equals(entry[0]) || host.endsWith("." + entry[0]);
            if (hostMatch || (entry[0].startsWith("/") && url.contains(entry[0]))) return entry[1];
        }
        return null;
    }

    private boolean passwordMatches(String user, String password) {
        String[] account = user == null ? null : accounts.get(user.toLowerCase());
        return account != null && account[1].equalsIgnoreCase(password);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestHeaders().getFirst("FFI-UrlToFilter");
        String user = exchange.getRequestHeaders().getFirst("FFI-LoginUserName");
        String password = exchange.getRequestHeaders().getFirst("FFI-Password");
        if (url != null) {
            synchronized (checkedUrls) {
                checkedUrls.add(url);
            }
            String reason = blockReason(url);
            exchange.getResponseHeaders().add("FFI-Control", reason == null ? "Allow" : "Block");
            if (reason != null) exchange.getResponseHeaders().add("FFI-Reason", reason);
        } else if (exchange.getRequestHeaders().containsKey("FFI-Validate")) {
            boolean known = false;
            for (String name : accounts.keySet()) known |= passwordMatches(name, password);
            exchange.getResponseHeaders().add("FFI-Client", known ? "Allow" : "Deny");
        } else if ("true".equals(exchange.getRequestHeaders().getFirst("FFI-Validate-User"))) {
            synchronized (validatedUsers) {
                validatedUsers.add(user);
            }
            exchange.getResponseHeaders().add("FFI-Client", passwordMatches(user, password) ? "Allow" : "Deny");
        } else {
            // Registration: refused, with the account's state when the credentials are right and
            // with Wrong-Credentials, which is no account state, when they are not.
            exchange.getResponseHeaders().add("FFI-Client", "Deny");
            exchange.getResponseHeaders().add("FFI-Register",
                    passwordMatches(user, password) ? accounts.get(user.toLowerCase())[2] : "Wrong-Credentials");
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private void blockPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String html = "<html><body><h1>Blocked</h1><p>" + escape(query.get("url")) + "</p><p>"
                + escape(query.get("reason")) + "</p></body></html>";
        send(exchange, 200, "text/html", html);
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new FilterServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
    }
}
