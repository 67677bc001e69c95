package com.norvitix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the apps' API server, which can't be had here: a small HTTP server on a free port of
 * this machine (127.0.0.1), with in-memory state. Each app's endpoints live in their own class
 * (SnapApi, which registers its parts SnapSearchApi, SnapSr2Api and SnapUploadApi; NorviTixApi;
 * SdkApi), and every answer is computed from the request and from what
 * earlier requests stored. Tests and the README's start commands start it and point the apps'
 * server setting (system properties snap.serverUrl / norvitix.serverUrl) at baseUrl().
 */
public final class StubServer implements AutoCloseable {
    /** Handles one request; a path regex's groups are in {@link Request#groups}. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A parsed request: query and form (or JSON object) parameters merged into params. */
    public static final class Request {
        public String method;
        public String path;
        /** The caller's network address ("127.0.0.1"). */
        public String remoteAddress;
        /** The raw query string (null without one), for parameters the query repeats. */
        public String query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final List<String> groups = new ArrayList<>();
        public byte[] body = new byte[0];
        public JsonElement json;
        /** The file parts of a multipart form, by field name (their other parts are in params). */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** Every value a query parameter has, in order (e.g. CuisineIds=4&CuisineIds=5). */
        public List<String> values(String name) {
            List<String> values = new ArrayList<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                Map<String, String> one = new LinkedHashMap<>();
                parseQuery(pair, one);
                if (one.containsKey(name)) {
                    values.add(one.get(name));
                }
            }
            return values;
        }
    }

    /** An answer: a status, a content type and a body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Extra answer headers (e.g. Set-Cookie), added by the endpoint. */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(Object value) {
            return json(200, value);
        }
    }

    static final Gson GSON = new Gson();
    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();
    /** In-memory state, one table a name (users, photos, bookmarks, ...), shared by all endpoints. */
    public final Map<String, Map<String, Object>> store = new ConcurrentHashMap<>();
    /** Every request served, in order ("METHOD path"), for tests that check what the apps sent. */
    public final List<String> log = new ArrayList<>();
    /** Paths whose answers wait until their latch opens (at most 15 s): a slow server, for tests. */
    public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts a server with every app's endpoints on a free local port. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        SnapApi.register(s);
        NorviTixApi.register(s);
        SdkApi.register(s);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A table of the in-memory state, made on first use. */
    public Map<String, Object> table(String name) {
        return store.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** Adds a route: method ("*" for any) and a regex that the whole path must match. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Object[] {method, Pattern.compile(pathRegex), handler});
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.remoteAddress = ex.getRemoteAddress().getAddress().getHostAddress();
        req.query = ex.getRequestURI().getRawQuery();
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        req.body = readAll(ex.getRequestBody());
        String type = String.valueOf(req.header("content-type"));
        String text = new String(req.body, StandardCharsets.UTF_8);
        if (type.contains("json") && !text.isBlank()) {
            req.json = JsonParser.parseString(text);
            if (req.json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : ((JsonObject) req.json).entrySet()) {
                    req.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseQuery(text, req.params);
        } else if (type.contains("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(req, type.substring(type.indexOf("boundary=") + "boundary=".length()));
        }
        synchronized (log) {
            log.add(req.method + " " + req.path);
        }
        CountDownLatch hold = held.get(req.path);
        if (hold != null) {
            try {
                hold.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Reply reply = Reply.json(404, "{\"error\":\"no such endpoint: " + req.path + "\"}");
        for (Object[] r : routes) {
            Matcher m = ((Pattern) r[1]).matcher(req.path);
            if ((r[0].equals("*") || r[0].equals(req.method)) && m.matches()) {
                for (int i = 1; i <= m.groupCount(); i++) req.groups.add(m.group(i));
                try {
                    reply = ((Handler) r[2]).handle(req);
                } catch (Exception e) {
                    reply = Reply.json(500, "{\"error\":\"" + e + "\"}");
                }
                break;
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A multipart form's parts: a part with a filename goes to files, any other to params. */
    private static void parseMultipart(Request req, String boundary) {
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            if (part.substring(0, end).contains("filename=")) {
                req.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
