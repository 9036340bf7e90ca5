// Stands in for the vendor's cloud API that app.api.ApiClient calls: POST /api/oauth/token issues an access token
// to a request that carries appID and appKey headers, and POST /api/device/names answers the device-name list
// (device-names.json beside this class) to a request that carries a token it issued.
// Answers use the client's shape: {"errNo":0,"errstr":"","data":{...}}; errNo is not 0 on an error.
// start() listens on 127.0.0.1 (free port) and points the client at it through the "app.api.baseUrl" property.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServer implements Closeable {

    public static final String BASE_URL_PROPERTY = "app.api.baseUrl";
    static final long EXPIRES_IN_SECONDS = 7200;

    private final Gson gson = new Gson();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> deviceNames;
    private final HttpServer server;

    private CloudServer() throws IOException {
        try (InputStream in = CloudServer.class.getResourceAsStream("device-names.json")) {
            if (in == null) {
                throw new IOException("device-names.json is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            deviceNames = gson.fromJson(reader, new TypeToken<List<String>>() {}.getType());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/oauth/token", this::token);
        server.createContext("/api/device/names", this::names);
    }

    /** Starts the server and sets the client's base URL property to it. */
    public static CloudServer start() throws IOException {
        CloudServer cloud = new CloudServer();
        cloud.server.start();
        System.setProperty(BASE_URL_PROPERTY, cloud.baseUrl());
        return cloud;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> deviceNames() {
        return deviceNames;
    }

    @Override
    public void close() {
        if (baseUrl().equals(System.getProperty(BASE_URL_PROPERTY))) {
            System.clearProperty(BASE_URL_PROPERTY);
        }
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        for (String header : new String[]{"appID", "appKey"}) {
            String value = exchange.getRequestHeaders().getFirst(header);
            if (value == null || value.isEmpty()) {
                reply(exchange, 40001, header + " missing", null);
                return;
            }
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        tokens.add(accessToken);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessToken", accessToken);
        data.put("expiresIn", EXPIRES_IN_SECONDS);
        data.put("timeStamp", System.currentTimeMillis() / 1000);
        reply(exchange, 0, "", data);
    }

    private void names(HttpExchange exchange) throws IOException {
        String accessToken = exchange.getRequestHeaders().getFirst("accessToken");
        if (accessToken == null || !tokens.contains(accessToken)) {
            reply(exchange, 40100, "invalid accessToken", null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", deviceNames);
        reply(exchange, 0, "", data);
    }

    private void reply(HttpExchange exchange, int errNo, String errstr, Object data) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errNo", errNo);
        body.put("errstr", errstr);
        body.put("timeStamp", System.currentTimeMillis() / 1000);
        if (data != null) {
            body.put("data", data);
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
