/*
 * Stand-in for the app's API server (https://api.example/ in AppUtils.createFreeAppsService), which
 * can't be had here: an HTTP server on this machine's loopback address that serves
 *   GET api/v1/freeapps                 the apps of freeapps.json beside this file, their icon URLs on this server;
 *   GET api/v1/exchangerates/{currency} {"rate": ...} from the table below; an unknown code is a 404;
 *   GET icons/...                       icon.png beside this file, a placeholder for every app's icon.
 * The app is pointed at it by the system property freeappsnow.api.url (see url()).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ApiStubServer implements AutoCloseable {
    /** Rates from the API's prices to each currency. */
    static final Map<String, Float> RATES = Map.of("USD", 1.0f, "EUR", 0.92f, "GBP", 0.79f, "JPY", 150.0f);

    private final HttpServer server;

    /** Starts on the given loopback port; 0 picks a free one. */
    public ApiStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/freeapps", exchange -> {
            try (InputStream data = ApiStubServer.class.getResourceAsStream("/freeapps.json")) {
                String apps = new String(data.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", url());
                send(exchange, 200, apps.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/icons/", exchange -> {
            try (InputStream icon = ApiStubServer.class.getResourceAsStream("/icon.png")) {
                send(exchange, 200, "image/png", icon.readAllBytes());
            }
        });
        server.createContext("/api/v1/exchangerates/", exchange -> {
            String currency = exchange.getRequestURI().getPath().substring("/api/v1/exchangerates/".length());
            Float rate = RATES.get(currency);
            if (rate == null) {
                send(exchange, 404, "{\"error\":\"unknown currency\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, ("{\"rate\":" + rate + "}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        send(exchange, status, "application/json", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The base URL to give the app as freeappsnow.api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
