// Stand-in for the app's API server (not the real service): the HTTP server, its router and request log.
package com.calmerix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server (not the real service): a small HTTP server on a free
 * loopback port that answers the endpoints the app calls, computing each answer from the seed data
 * in stubs/server/data and the request. start() points the app's API setting (the system property
 * "calmerix.api") at it. Errors are answered as {"errors":[message]} with a 4xx status.
 */
public final class ApiStandIn {

    /** A route's work: returns the object to send as JSON (or byte[] / a Media), or throws ApiError. */
    interface Handler {
        Object handle(Request request) throws ApiError;
    }

    static final class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A binary answer with its content type. */
    static final class Media {
        final String type;
        final byte[] bytes;

        Media(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request as the handlers see it: path groups, and query, form and JSON-object body parameters merged. */
    static final class Request {
        final Map<String, String> params;
        final List<String> groups = new ArrayList<>();
        final Store store;
        /** The raw body of a request that is not a form (the realtime tree's JSON). */
        final String body;

        Request(Map<String, String> params, Store store, String body) {
            this.params = params;
            this.store = store;
            this.body = body;
        }

        String param(String name) {
            return params.get(name);
        }

        String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String group(int i) {
            return groups.get(i);
        }

        /** The signed-in user that the access token names, or null for a guest. */
        JsonObject user() {
            return store.userForToken(param("access_token"));
        }

        JsonObject requireUser() throws ApiError {
            JsonObject user = user();
            if (user == null) {
                throw new ApiError(401, "You need to be logged in to do that.");
            }
            return user;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static ApiStandIn running;

    private final HttpServer server;
    private final String base;
    private final List<Object[]> routes = new ArrayList<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private volatile Store store;
    /** While set, each request is logged and its connection closed unanswered, as when the network drops. */
    public static volatile boolean offline;
    /** While set, each request is logged and then answered only once the latch opens, as on a slow network. */
    public static volatile CountDownLatch held;
    private static final AtomicInteger open = new AtomicInteger();
    private static volatile long lastClosed;

    private ApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        store = new Store(base);
        Endpoints.register(this);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Starts the stand-in once per process and points the app's API setting at it. */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new ApiStandIn();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("calmerix.api", running.base);
        return running.base;
    }

    /** Back to the seed data, with an empty request log. */
    public static synchronized void reset() {
        start();
        running.store = new Store(running.base);
        running.log.clear();
        offline = false;
        if (held != null) {
            held.countDown();
            held = null;
        }
    }

    /** "METHOD /path?sorted&params" of every request so far, oldest first. */
    public static List<String> requests() {
        synchronized (running.log) {
            return new ArrayList<>(running.log);
        }
    }

    /** True once no request is open and none has closed for that long. */
    public static boolean quietFor(long millis) {
        return open.get() == 0 && System.currentTimeMillis() - lastClosed >= millis;
    }

    void route(String method, String pathPattern, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(pathPattern), handler});
    }

    private void serve(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastClosed = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        boolean form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
        if (form) {
            parseForm(text, params);
        } else if (text.trim().startsWith("{")) {
            // A JSON object body (the push service's saves): its top-level values count as params.
            try {
                for (Map.Entry<String, JsonElement> member : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                    params.put(member.getKey(), member.getValue().isJsonPrimitive() ? member.getValue().getAsString() : member.getValue().toString());
                }
            } catch (RuntimeException notJson) {
                // left to the handler
            }
        }
        log.add(method + " " + path + " " + new java.util.TreeMap<>(params));
        if (offline) {
            exchange.close();
            return;
        }
        CountDownLatch latch = held;
        if (latch != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        int status = 200;
        Object answer;
        try {
            answer = dispatch(method, path, params, form ? "" : text);
        } catch (ApiError e) {
            status = e.status;
            answer = Collections.singletonMap("errors", Collections.singletonList(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = Collections.singletonMap("errors", Collections.singletonList(String.valueOf(e)));
        }
        byte[] bytes;
        String type;
        if (answer instanceof Media) {
            type = ((Media) answer).type;
            bytes = ((Media) answer).bytes;
        } else {
            type = "application/json; charset=utf-8";
            bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(String method, String path, Map<String, String> params, String body) throws ApiError {
        String relative = path.replaceFirst("^/+", "");
        boolean pathKnown = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(relative);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route[0].equals(method)) {
                continue;
            }
            Request request = new Request(params, store, body);
            for (int i = 1; i <= m.groupCount(); i++) {
                request.groups.add(decode(m.group(i)));
            }
            synchronized (this) {
                return ((Handler) route[2]).handle(request);
            }
        }
        throw new ApiError(pathKnown ? 405 : 404, "Not found: " + method + " " + path);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
