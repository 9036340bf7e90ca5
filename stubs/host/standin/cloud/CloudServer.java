// Stands in for the vendor's cloud API that app.api.ApiClient calls: POST /api/oauth/token issues an access token
// to a request that carries appID and appKey headers, and POST /api/device/names answers the device-name list
// (device-names.json beside this class) to a request that carries a token it issued; POST /api/device/firmware
// answers, to such a request, the newest firmware (firmware.json beside this class) of the body's devType.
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
import java.lang.reflect.Type;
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
    private final Map<String, Map<String, String>> firmware;
    private final HttpServer server;

    private CloudServer() throws IOException {
        deviceNames = load("device-names.json", new TypeToken<List<String>>() {}.getType());
        firmware = load("firmware.json", new TypeToken<Map<String, Map<String, String>>>() {}.getType());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/oauth/token", this::token);
        server.createContext("/api/device/names", this::names);
        server.createContext("/api/device/firmware", this::firmware);
    }

    private <T> T load(String name, Type type) throws IOException {
        try (InputStream in = CloudServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " is not on the class path");
            }
            return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        }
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
        if (!authorized(exchange)) {
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", deviceNames);
        reply(exchange, 0, "", data);
    }

    private void firmware(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!authorized(exchange)) {
            return;
        }
        Map<String, String> request = gson.fromJson(body, new TypeToken<Map<String, String>>() {}.getType());
        String devType = request != null ? request.get("devType") : null;
        Map<String, String> newest = devType != null ? firmware.get(devType) : null;
        if (newest == null) {
            reply(exchange, 40400, "no firmware for device type '" + devType + "'", null);
            return;
        }
        reply(exchange, 0, "", newest);
    }

    /** True for a request that carries a token this server issued; otherwise answers the error. */
    private boolean authorized(HttpExchange exchange) throws IOException {
        String accessToken = exchange.getRequestHeaders().getFirst("accessToken");
        if (accessToken == null || !tokens.contains(accessToken)) {
            reply(exchange, 40100, "invalid accessToken", null);
            return false;
        }
        return true;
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
