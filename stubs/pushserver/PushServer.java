// Stand-in for the game's push server (not rebuilt here). Start: java stubs/pushserver/PushServer.java <port>
// It listens on 127.0.0.1: /register keeps a device's GCM registration, /report records a push
// report and /unregister removes the registration. Each answers 200, or 400 without app_id.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
    /** "app_id device_id" to the device's GCM registration id. */
    public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        PushServer pushServer = new PushServer();
        pushServer.start(Integer.parseInt(args[0]));
        System.out.println("push server on http://127.0.0.1:" + pushServer.port());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String appId = query.get("app_id");
        int status = 200;
        if (appId == null) {
            status = 400;
        } else if (path.equals("/register")) {
            devices.put(appId + " " + query.get("device_id"), String.valueOf(query.get("gcm_id")));
        } else if (path.equals("/report")) {
            reports.add(appId + " " + query.get("device_id") + " " + query.get("push_id") + " " + query.get("user_id"));
        } else if (path.equals("/unregister")) {
            devices.remove(appId + " " + query.get("c2dm_uuid"), String.valueOf(query.get("c2dm_registration_id")));
        } else {
            status = 404;
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + query + " -> " + status
                + ", devices registered: " + devices.size());
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
