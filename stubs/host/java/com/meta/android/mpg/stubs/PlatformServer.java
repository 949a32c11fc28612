/*
 * Stand-in for the platform's server, not the real service. A small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that the example and the tests start in-process. start() hands its address to
 * the one base-URL setting (the system property BASE_URL_PROPERTY) that the SDK's URL builders read.
 * Its answers are computed from the requests and from the state it keeps in memory; each endpoint
 * answers in the shape its caller parses: mostly the envelope {code, message, data}, success = 200.
 */
package com.meta.android.mpg.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.url.Environment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer {

    /** The setting that points every base URL of the SDK at this server. */
    public static final String BASE_URL_PROPERTY = Environment.SERVER_URL_PROPERTY;

    /** Answers one path. Returns the whole response object; see {@link #ok(Object)}. */
    public interface Endpoint {
        Object handle(Request request);
    }

    /** One request as the endpoints see it. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, List<String>> headers;
        public final Map<String, String> params = new HashMap<>();
        public Map<String, Object> json = new HashMap<>();
        public String body;

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** A value from the query, the form, the JSON body or the headers, in that order. */
        public String value(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            Object v = json.get(name);
            return v != null ? String.valueOf(v) : header(name);
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Every request answered, in order, for the tests to read. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    /** The games the platform knows, by app key: each holds the init configuration it is served. */
    public final Map<String, Map<String, Object>> games = new ConcurrentHashMap<>();

    /** The maintenance notice ({title, content}) while the server is under maintenance; null: it is up. */
    public volatile Map<String, String> maintenance;
    /** The delay (ms) the server names for the SDK's next maintenance check; 0: the SDK's default. */
    public volatile long nextCheckMillis;
    /** The platform's accounts, by uuid: sessionId, userName, userIcon, and locked ("true") for a banned one. */
    public final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // The init configuration (003 InitConfig) of the game named by the request's app key.
        on("combine/sdk/v1/verification", r -> {
            Map<String, Object> game = games.get(String.valueOf(r.value("appKey")));
            return game == null ? fail(403, "unknown app key") : ok(game);
        });
        // The agreement pages the configuration names, by code.
        on("protocol/v1/query/batch", r -> {
            List<Map<String, Object>> pages = new java.util.ArrayList<>();
            Object codes = r.json.get("codeList");
            if (codes instanceof List) {
                for (Object code : (List<?>) codes) {
                    Map<String, Object> page = new LinkedHashMap<>();
                    page.put("code", ((Number) code).intValue());
                    page.put("title", "page " + ((Number) code).intValue());
                    page.put("url", baseUrl() + "pages/" + ((Number) code).intValue());
                    pages.add(page);
                }
            }
            return ok(pages);
        });
        // 001's app key check at init, and its SDK version report.
        on("apiserv/api/intermodal/sdkVerification", r -> games.containsKey(String.valueOf(r.value("appKey")))
                ? legacy(200, "success", null) : legacy(403, "unknown app key", null));
        on("apiserv/intermodal/v3/statisticsSdkVersion", r -> legacy(200, "success", null));
        // 001's maintenance checks: when to check next (ms), and the notice while the server is under maintenance.
        on("apiserv/intermodal/v4/getNextCheckServerTime", r -> legacy(200, "success", nextCheckMillis));
        on("apiserv/intermodal/v4/checkServerStatus", r -> legacy(200, "success", maintenance));
        // 001's upgrade check: an update is due when the game's latest version code is above the request's.
        on("apiserv/api/intermodal/checkVersion", r -> {
            Map<String, Object> game = games.get(String.valueOf(r.value("appKey")));
            Object latest = game == null ? null : game.get("latestVersionCode");
            boolean due = latest != null && ((Number) latest).intValue() > Integer.parseInt(String.valueOf(r.value("versionCode")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("needUpdate", due);
            data.put("url", due ? game.get("downloadUrl") : null);
            return game == null ? legacy(403, "unknown app key", null) : legacy(200, "success", data);
        });
        // 001's silent login: the saved uuid and sessionId name a known account; answers its name and avatar.
        on("logic/user/userInfo", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.value("uuid")));
            boolean known = account != null && account.get("sessionId").equals(r.value("sessionId"));
            Map<String, Object> answer = legacy(known ? 200 : 401, known ? "success" : "session expired", null);
            answer.put("returnType", known ? "SUCCESS" : "FAIL");
            if (known) {
                answer.put("uuid", r.value("uuid"));
                answer.put("sessionId", account.get("sessionId"));
                answer.put("userName", account.get("userName"));
                answer.put("userIcon", account.get("userIcon"));
            }
            return answer;
        });
        // 001's SMS code request (form: phone): keeps a new code for the phone.
        on("logic/user/requestPhoneSmsCode", r -> {
            String phone = r.value("phone");
            if (phone == null) {
                return legacy(400, "no phone", null);
            }
            smsCodes.put(phone, String.format("%06d", new java.util.Random().nextInt(1000000)));
            return legacy(200, "success", null);
        });
        // 001's phone login (form: phone, code, onlyId, ...): the code sent to the phone logs in its account, made on first login.
        on("logic/user/loginByPhone", r -> {
            String phone = r.value("phone");
            if (phone == null || !String.valueOf(r.value("code")).equals(smsCodes.get(phone))) {
                Map<String, Object> answer = legacy(401, "wrong code", null);
                answer.put("returnType", "FAIL");
                return answer;
            }
            smsCodes.remove(phone);
            String uuid = null;
            for (Map.Entry<String, Map<String, String>> e : accounts.entrySet()) {
                if (phone.equals(e.getValue().get("phone"))) {
                    uuid = e.getKey();
                }
            }
            if (uuid == null) {
                uuid = "p-" + phone;
                Map<String, String> account = new LinkedHashMap<>();
                account.put("phone", phone);
                account.put("userName", "user " + phone.substring(phone.length() - 4));
                account.put("userIcon", baseUrl() + "icons/" + uuid);
                accounts.put(uuid, account);
            }
            Map<String, String> account = accounts.get(uuid);
            account.put("sessionId", java.util.UUID.randomUUID().toString());
            Map<String, Object> answer = legacy(200, "success", null);
            answer.put("returnType", "SUCCESS");
            answer.put("uuid", uuid);
            answer.put("sessionId", account.get("sessionId"));
            answer.put("userName", account.get("userName"));
            answer.put("userIcon", account.get("userIcon"));
            return answer;
        });
        // 001's login authorisation (JSON): a locked account answers 3009, otherwise success with no maintenance.
        on("apiserv/intermodal/v4/loginAuthorize", r -> {
            Map<String, String> account = accounts.get(String.valueOf(r.value("uuid")));
            return account != null && "true".equals(account.get("locked"))
                    ? legacy(3009, "account locked", null) : legacy(200, "success", null);
        });
        // 001's real-name switch after login (JSON): no results, so no real-name check is needed.
        on("apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency", r -> legacy(200, "success", null));
        // The event push (mix/event HttpEventReporter, EventCacheManager): {"log":{..}} or {"log":[..]}; answers the count taken.
        on("in_purchase/intermodal", r -> r.json.get("log") instanceof List ? ok(((List<?>) r.json.get("log")).size())
                : r.json.get("log") instanceof Map ? ok(1) : fail(400, "no log"));
        // 003's device upload after login (DeviceReporter): JSON with the device's onlyid; answers the uuid it was filed under.
        on("user/v1/device/upload", r -> r.value("onlyid") == null ? fail(400, "no onlyid") : ok(r.value("uuid")));
    }

    /** The envelope of 001's endpoints: returnCode (200 = success), returnMsg, data. */
    public static Map<String, Object> legacy(int code, String message, Object data) {
        return envelope("returnCode", "returnMsg", code, message, data);
    }

    /** Makes a game known to the platform, with the init configuration it is served; returns it. */
    public Map<String, Object> addGame(String appKey, String gameId, String gameName) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("status", true);
        config.put("gameId", gameId);
        config.put("gameName", gameName);
        games.put(appKey, config);
        return config;
    }

    private static PlatformServer running;

    /**
     * Starts the server on a free port of 127.0.0.1, or returns the one already running in this
     * process, and points the base-URL setting at it. One server serves the whole process, since
     * the SDK keeps the environment it has chosen.
     */
    public static synchronized PlatformServer start() {
        try {
            if (running == null) {
                running = new PlatformServer();
                running.server.start();
            }
            System.setProperty(BASE_URL_PROPERTY, running.baseUrl());
            return running;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
        System.clearProperty(BASE_URL_PROPERTY);
    }

    /** Adds or replaces the endpoint of a path (no leading slash, as the SDK writes its paths). */
    public PlatformServer on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    public static Map<String, Object> ok(Object data) {
        return envelope("code", "message", 200, "success", data);
    }

    public static Map<String, Object> fail(int code, String message) {
        return envelope("code", "message", code, message, null);
    }

    private static Map<String, Object> envelope(String codeKey, String messageKey, int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(codeKey, code);
        m.put(messageKey, message);
        m.put("data", data);
        return m;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        request.headers = exchange.getRequestHeaders();
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = request.header("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            parseQuery(request.body, request.params);
        } else if (request.body.trim().startsWith("{")) {
            request.json = GSON.fromJson(request.body, new TypeToken<Map<String, Object>>() { }.getType());
        }
        requests.add(request);

        Endpoint endpoint = endpoints.get(request.path);
        int status = 200;
        Object answer;
        if (endpoint == null) {
            status = 404;
            answer = fail(404, "no such endpoint: " + request.path);
        } else {
            answer = endpoint.handle(request);
        }
        byte[] out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
