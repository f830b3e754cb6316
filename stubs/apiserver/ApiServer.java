package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement of the app's API server, for this machine only: a small working server (JDK
 * HttpServer + Gson) that keeps its own state in memory, seeded from users.json beside it. It
 * answers /api/v1/... with the JSON fields the app's result classes read: {code, msg, ...}, code 0
 * meaning success. Run standalone: mvn -q exec:java -Dexec.mainClass=apiserver.ApiServer
 * [-Dexec.args=PORT]; tests and the start run it in-process with start(0).
 */
public class ApiServer {
    public static final String API = "/api/v1/";

    /** One endpoint; it answers with an object that becomes the JSON body. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** One request: its method, the path segment after a prefix route, its parameters and user. */
    public static class Call {
        public String method;
        public String rest;
        public Map<String, String> params = new LinkedHashMap<>();
        public User user;

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        /** The parameter as a number of up to nine digits, else dflt. */
        public int number(String key, int dflt) {
            return param(key).matches("\\d{1,9}") ? Integer.parseInt(param(key)) : dflt;
        }
    }

    /** A user as the server keeps it; the password never leaves the server. */
    public static class User {
        public String id, portrait, name, age, work, salary, city, interest;
        public int gender, height;
        public String token, background, rc_token, wechat, pid, phone;
        public int created, auth_status, vip_expire_time, lollipop, vip_level, topic_num;
        public int phone_status = 1, wechat_status = 1;
        public String password;
    }

    public final Gson gson = new Gson();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Boolean> open = new LinkedHashMap<>();
    private final Map<String, HttpHandler> contexts = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextId = 2121001;
    public final ImRoutes im = new ImRoutes(this);
    public final QiniuRoutes qiniu = new QiniuRoutes(this);
    public final PayRoutes pay = new PayRoutes(this);
    public final ShellRoutes shell = new ShellRoutes(this);
    public final StoryRoutes story = new StoryRoutes(this);

    public ApiServer() {
        List<User> seed = seed("users.json", new TypeToken<List<User>>() { }.getType());
        for (User u : seed) users.put(u.id, u);
        UserRoutes.register(this);
        BrowseRoutes.register(this);
        ChatRoutes.register(this);
        MeRoutes.register(this);
        VelrorixRoutes.register(this);
    }

    /** Reads a seed data file beside this class. */
    public <T> T seed(String file, Type type) {
        return gson.fromJson(new InputStreamReader(ApiServer.class.getResourceAsStream(file), StandardCharsets.UTF_8), type);
    }

    /** Adds an endpoint; a path ending in / takes the rest of the url as Call.rest. */
    public void route(String path, boolean needsToken, Route route) {
        routes.put(path, route);
        open.put(path, !needsToken);
    }

    /** Adds a handler outside the API, such as the file upload and download paths. */
    public void context(String prefix, HttpHandler handler) {
        contexts.put(prefix, handler);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API replacement on " + s.baseUrl());
    }

    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        for (Map.Entry<String, HttpHandler> c : contexts.entrySet()) server.createContext(c.getKey(), c.getValue());
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's Url_Main_V1 on this machine. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    /** Points the app's settings at this server. */
    public ApiServer pointSettings() {
        System.setProperty("api.base.url", baseUrl());
        System.setProperty("download.base.url", "http://127.0.0.1:" + port() + "/files/");
        System.setProperty("upload.host", "127.0.0.1:" + port() + "/qiniu");
        return this;
    }

    public synchronized void log(String line) {
        log.add(line);
        System.out.println("[api] " + line);
    }

    public synchronized User newUser() {
        User u = new User();
        while (users.containsKey(String.valueOf(nextId))) nextId++;
        u.id = String.valueOf(nextId++);
        u.created = (int) (System.currentTimeMillis() / 1000);
        u.pid = "50";
        users.put(u.id, u);
        return u;
    }

    public String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    /** A success answer; fields are added with put. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        return o;
    }

    public static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The user as the app reads it, without the password. */
    public JsonObject json(User u) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        o.remove("password");
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Call call = new Call();
            call.method = ex.getRequestMethod();
            parse(ex.getRequestURI().getRawQuery(), call.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.contains("urlencoded"))) parse(new String(body, StandardCharsets.UTF_8), call.params);
            if (!path.startsWith(API)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String p = path.substring(API.length());
            String key = routes.containsKey(p) ? p : null;
            for (String r : routes.keySet()) {
                if (key == null && r.endsWith("/") && p.startsWith(r) && p.length() > r.length()) {
                    key = r;
                    call.rest = p.substring(r.length());
                }
            }
            Object answer;
            if (key == null) {
                answer = err(404, "no such api: " + p);
            } else {
                call.user = userByToken(ex.getRequestHeaders().getFirst("token"));
                answer = call.user == null && !open.get(key) ? err(401, "登录已失效，请重新登录") : routes.get(key).handle(call);
            }
            log(call.method + " " + p + " " + call.params + " -> " + gson.toJson(answer));
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }
}
