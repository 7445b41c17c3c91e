/*
 * Stand-in for the game's center server (http://<center_server>/connector/client; a game's
 * server, not rebuilt here), on the JDK's HttpServer at a port of 127.0.0.1. It takes the form
 * posts the game sends: func=device is recorded and answered "success"; func=baseClientConfig is
 * answered with the privacy settings the server was started with.
 */
package centerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CenterServer implements HttpHandler {
    private final HttpServer server;
    private final String baseClientConfig;

    /** The fields of each func=device post, in the order they came. */
    public final List<Map<String, String>> devices = new CopyOnWriteArrayList<Map<String, String>>();
    /** How many func=baseClientConfig posts came. */
    public volatile int configRequests;

    public CenterServer(int isSecret, String userProtocol, String userSecret) throws Exception {
        baseClientConfig = new JSONObject().put("is_secret", isSecret)
                .put("user_protocol", userProtocol).put("user_secret", userSecret).toString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/connector/client", this);
        server.start();
    }

    /** host:port, as center_server names it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String url() {
        return "http://" + address() + "/connector/client";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        int status = 200;
        if ("device".equals(form.get("func"))) {
            devices.add(form);
            answer = "success";
        } else if ("baseClientConfig".equals(form.get("func"))) {
            configRequests++;
            answer = baseClientConfig;
        } else {
            status = 400;
            answer = "unknown func";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
