/*
 * Stand-in for the VPN app's API server (api_base_url), which can't be had. It records each
 * session request (start, update, end) with its device id and body. It holds no paid account, so
 * every account is answered as expired: {"accountExpired": true}.
 * Run: java standin.VpnApiServer [port].
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnApiServer {
    private final HttpServer server;
    /** One entry a request: "METHOD path device-id body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public VpnApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sessions/", exchange -> {
            String body = new String(RacServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("X-Device-ID") + " " + body);
            FilterServer.send(exchange, 200, "application/json", "{\"accountExpired\":true}");
        });
    }

    public VpnApiServer start() {
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new VpnApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 18082).start();
    }
}
