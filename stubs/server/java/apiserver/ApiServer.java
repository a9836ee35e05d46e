package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's REST API server (ServiceHelper.ENDPOINT, the calls of IElvavexService) and for the
 * Google Directions path the map fragments call. HTTP plumbing lives here: token auth, request parsing, the
 * JSON envelope, and the images it names; the endpoints themselves are in Api. State is in memory, seeded
 * from stubs/server/data.json (directory: system property apiserver.dir, default stubs/server).
 * Run: java ... apiserver.ApiServer [port]  (prints its base URL).
 */
public class ApiServer {
    static final Gson G = new Gson();
    private final File dir;
    private HttpServer http;
    private ExecutorService pool;
    private Api api;
    /** access token -> user id ("" for a guest). */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** requests answered since the last reset, by "METHOD /path" with the path in lower case. */
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();

    public ApiServer() {
        this(new File(System.getProperty("apiserver.dir", "stubs/server")));
    }

    public ApiServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    /** Starts on the loopback interface; port 0 takes a free one. */
    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        reset();
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /** Seeds the state anew from data.json and forgets every token, as at start. */
    public void reset() throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)) {
            api = new Api(G.fromJson(r, Api.Seed.class), baseUrl());
        }
        tokens.clear();
        calls.clear();
    }

    /** How many requests "METHOD /path" (path in lower case) had since the last reset. */
    public int calls(String key) {
        return calls.getOrDefault(key, 0);
    }

    /** The live update answer of GET /api/v2/Update (versionCode, minimumVersionCode, downloadLinks...); changes hold until the next reset. */
    public JsonObject updateAnswer() {
        return api.seed.update;
    }

    /** A copy of the devices registered through POST /api/v3/GCM, by deviceId. */
    public Map<String, JsonObject> devices() {
        synchronized (api) {
            return new HashMap<>(api.devices);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        String host = http.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
    }

    /** One parsed request: lower-cased query and form parameters, the raw body, and the caller. */
    static class Req {
        String method, path, ctype, uid;
        byte[] body;
        final Map<String, String> p = new HashMap<>();

        String s(String k) {
            return p.get(k.toLowerCase(Locale.ROOT));
        }

        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(s(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k).trim());
            } catch (Exception e) {
                return 0;
            }
        }

        boolean b(String k) {
            return "true".equalsIgnoreCase(s(k));
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }

        boolean guest() {
            return uid == null || uid.isEmpty();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.path = ex.getRequestURI().getPath();
            r.ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            r.body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            if (r.ctype.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
            String key = r.method + " " + r.path.toLowerCase(Locale.ROOT);
            calls.merge(key, 1, Integer::sum);
            if (Boolean.getBoolean("apiserver.log")) System.out.println("[api] " + r.method + " " + ex.getRequestURI());
            if (key.startsWith("GET /images/")) {
                image(ex, r.path.substring("/images/".length()));
                return;
            }
            if (key.equals("GET /maps/api/directions/json")) {
                send(ex, 200, Api.directions(r.s("origin"), r.s("destination")));
                return;
            }
            if (key.equals("POST /authorize")) {
                authorize(ex, r);
                return;
            }
            if (!key.equals("GET /api/v2/update")) {
                String h = ex.getRequestHeaders().getFirst("Authorization");
                r.uid = h == null ? null : tokens.get(h.trim().substring(h.trim().indexOf(' ') + 1).trim());
                if (r.uid == null) {
                    send(ex, 401, Api.envelope(401, "Invalid AccessToken", null));
                    return;
                }
            }
            JsonObject out;
            try {
                synchronized (api) {
                    out = api.route(key, r);
                }
            } catch (Api.Fail f) {
                out = Api.envelope(f.code, f.getMessage(), null);
            }
            if (out == null) send(ex, 404, Api.envelope(404, "Not Found", null));
            else send(ex, 200, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Api.envelope(500, "Internal server error", null));
        }
    }

    /** Password grant: a guest sends empty credentials; a user may give the user name or the e-mail. */
    private void authorize(HttpExchange ex, Req r) throws IOException {
        String user = r.s("username") == null ? "" : r.s("username"), pass = r.s("password") == null ? "" : r.s("password");
        String uid;
        synchronized (api) {
            uid = !"password".equals(r.s("grant_type")) ? null : user.isEmpty() && pass.isEmpty() ? "" : api.login(user, pass);
        }
        if (uid == null) {
            send(ex, 400, Api.o("error", "invalid_grant"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        send(ex, 200, Api.o("access_token", token, "token_type", "bearer", "expires_in", 1209599, "UserID", uid));
    }

    /** icons/<colour>/..., marker/..., uploads/<name>, or a placeholder file by name. */
    private void image(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String type = "image/png";
        if (name.startsWith("uploads/")) {
            synchronized (api) {
                bytes = api.uploads.get(name.substring("uploads/".length()));
            }
            type = "image/jpeg";
        } else {
            String[] seg = name.split("/");
            String file = seg[0].equals("icons") ? (seg.length > 2 && seg[1].equalsIgnoreCase("gray") ? "icon_gray.png" : "icon_white.png")
                    : seg[0].equals("marker") ? "marker.png" : seg.length == 1 ? name : "";
            File f = new File(new File(dir, "images"), file);
            if (file.matches("[a-z_]+\\.png") && f.isFile()) bytes = Files.readAllBytes(f.toPath());
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] b = G.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
