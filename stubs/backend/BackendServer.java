package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Backend stand-in: a small working replacement for the app's server (the one that ApiService
 * posts to at index.php?r=userv1/...), on the JDK's HTTP server at 127.0.0.1.
 *
 * Every request to "/" is dispatched by its query parameter r to the Route registered for it;
 * GET /img/&lt;id&gt; serves stored images back (any other name under /img/ gets a plain
 * placeholder picture). Each request is logged to stdout as "POST userv1/user/login -> code 0".
 *
 * From a test: {@code BackendServer server = BackendServer.start(0);} then point the app at
 * {@code server.baseUrl()} and call {@code server.stop()} at the end.
 */
public class BackendServer {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final String JSON = "application/json; charset=UTF-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;
    private final String baseUrl;
    private final Map<String, List<Registration>> routes = new LinkedHashMap<String, List<Registration>>();
    private byte[] placeholder;

    private static final class Registration {
        final Predicate<BackendRequest> when;
        final Route route;

        Registration(Predicate<BackendRequest> when, Route route) {
            this.when = when;
            this.route = route;
        }
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            state = new BackendState(baseUrl);
        } catch (RuntimeException e) {
            server.stop(0);
            throw e;
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleRoute(ex);
            }
        });
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleImage(ex);
            }
        });
    }

    /** Starts the stand-in on 127.0.0.1 at this port (0: a free port) with every route module registered. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            Routes.registerAll(s);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("can't start the backend stand-in on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return baseUrl;
    }

    public BackendState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Registers the route for this value of r (e.g. "userv1/user/login"); one unconditional route per r. */
    public synchronized void register(String r, Route route) {
        register(r, null, route);
    }

    /**
     * Registers a route for a value of r that several ApiService methods share, taken when the
     * request matches (for instance {@code req -> req.hasField("order_id")}). Conditional routes
     * are tried in registration order, before the unconditional one.
     */
    public synchronized void register(String r, Predicate<BackendRequest> when, Route route) {
        List<Registration> list = routes.get(r);
        if (list == null) {
            list = new ArrayList<Registration>();
            routes.put(r, list);
        }
        if (when == null) {
            for (Registration reg : list) {
                if (reg.when == null) {
                    throw new IllegalStateException("route already registered: " + r);
                }
            }
        }
        list.add(new Registration(when, route));
    }

    private synchronized Route find(String r, BackendRequest req) {
        List<Registration> list = routes.get(r);
        if (list == null) {
            return null;
        }
        for (Registration reg : list) {
            if (reg.when != null && reg.when.test(req)) {
                return reg.route;
            }
        }
        for (Registration reg : list) {
            if (reg.when == null) {
                return reg.route;
            }
        }
        return null;
    }

    // ---- the "/" handler ----

    private void handleRoute(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String r = "";
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
            List<UploadedFile> files = new ArrayList<UploadedFile>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), fields);
            List<String> rValues = fields.remove("r");
            if (rValues != null && !rValues.isEmpty()) {
                r = rValues.get(0).trim();
            }
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String ct = contentType == null ? "" : contentType.toLowerCase();
            Map<String, List<String>> bodyFields = new LinkedHashMap<String, List<String>>();
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), bodyFields);
            } else if (ct.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, bodyFields, files);
            }
            fields.putAll(bodyFields);

            BackendRequest req = new BackendRequest(method, r, ex.getRequestURI().getPath(), body, state, fields, files);
            Route route = find(r, req);
            if (route == null) {
                JsonObject env = new JsonObject();
                env.addProperty("code", 404);
                env.addProperty("msg", "unknown route");
                log(method, r, "404 unknown route");
                send(ex, 404, JSON, GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
                return;
            }
            BackendResponse resp;
            try {
                Object result;
                synchronized (state) {
                    result = route.handle(req, state);
                }
                resp = result instanceof BackendResponse ? (BackendResponse) result : BackendResponse.of(0, "成功", result);
            } catch (BackendException e) {
                resp = BackendResponse.of(e.code, e.getMessage(), null);
            }
            if (resp.raw != null) {
                log(method, r, resp.status + " " + resp.rawContentType);
                send(ex, resp.status, resp.rawContentType, resp.raw);
                return;
            }
            JsonObject env = new JsonObject();
            env.addProperty("code", resp.code);
            env.addProperty("msg", resp.msg == null ? "" : resp.msg);
            if (resp.data != null) {
                env.add("data", GSON.toJsonTree(resp.data));
            }
            for (Map.Entry<String, Object> e : resp.extra.entrySet()) {
                env.add(e.getKey(), GSON.toJsonTree(e.getValue()));
            }
            log(method, r, "code " + resp.code + (resp.code == 0 ? "" : " " + resp.msg));
            send(ex, resp.status, JSON, GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            JsonObject env = new JsonObject();
            env.addProperty("code", 500);
            env.addProperty("msg", "server error: " + t);
            log(method, r, "500 " + t);
            send(ex, 500, JSON, GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void log(String method, String r, String outcome) {
        System.out.println(method + " " + r + " -> " + outcome);
    }

    // ---- the "/img/" handler ----

    private void handleImage(HttpExchange ex) throws IOException {
        try {
            readAll(ex.getRequestBody());
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            StoredImage img = null;
            boolean numeric = name.matches("\\d{1,9}");
            if (numeric) {
                img = state.image(Integer.parseInt(name));
            }
            if (img != null) {
                log(ex.getRequestMethod(), "/img/" + name, "200 " + img.contentType);
                send(ex, 200, img.contentType, img.bytes);
            } else if (!numeric && !name.isEmpty()) {
                log(ex.getRequestMethod(), "/img/" + name, "200 placeholder");
                send(ex, 200, "image/png", placeholder());
            } else {
                log(ex.getRequestMethod(), "/img/" + name, "404");
                send(ex, 404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", t.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain light grey square, for catalogue pictures that have no file. */
    private synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xDD, 0xDD, 0xDD));
            g.fillRect(0, 0, 120, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    // ---- parsing and writing ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Adds the pairs of an application/x-www-form-urlencoded string (UTF-8) to fields. */
    static void parseUrlEncoded(String s, Map<String, List<String>> fields) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            add(fields, name, value);
        }
    }

    private static void add(Map<String, List<String>> fields, String name, String value) {
        List<String> values = fields.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            fields.put(name, values);
        }
        values.add(value);
    }

    /**
     * Parses a multipart/form-data body: parts without a file name become fields (a part that
     * Retrofit's Gson converter wrote as a JSON string literal is unwrapped), the others files.
     */
    static void parseMultipart(byte[] body, String contentType, Map<String, List<String>> fields,
                               List<UploadedFile> files) {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            return;
        }
        pos += delimiter.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            // skip the rest of the delimiter line
            int lineEnd = indexOf(body, new byte[]{'\r', '\n'}, pos);
            if (lineEnd < 0) {
                return;
            }
            int headersEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, lineEnd);
            if (headersEnd < 0) {
                return;
            }
            String headerText = new String(body, lineEnd + 2, Math.max(0, headersEnd - lineEnd - 2), StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                return;
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);

            String disposition = null;
            String partType = null;
            for (String line : headerText.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String h = line.substring(0, colon).trim().toLowerCase();
                String v = line.substring(colon + 1).trim();
                if (h.equals("content-disposition")) {
                    disposition = v;
                } else if (h.equals("content-type")) {
                    partType = v;
                }
            }
            String name = headerParam(disposition, "name");
            String fileName = headerParam(disposition, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.add(new UploadedFile(name, fileName,
                            partType == null ? "application/octet-stream" : partType, content));
                } else {
                    add(fields, name, textValue(content, partType));
                }
            }
            pos = contentEnd + nextDelimiter.length;
        }
    }

    private static String textValue(byte[] content, String partType) {
        String text = new String(content, StandardCharsets.UTF_8);
        if (partType != null && partType.toLowerCase().startsWith("application/json")) {
            String t = text.trim();
            if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
                try {
                    JsonElement el = new JsonParser().parse(t);
                    if (el.isJsonPrimitive()) {
                        return el.getAsString();
                    }
                } catch (RuntimeException ignored) {
                    // not a JSON string literal: keep the text
                }
            }
        }
        return text;
    }

    /** The value of a parameter (name=value or name="value") of a header value, or null. */
    static String headerParam(String headerValue, String param) {
        if (headerValue == null) {
            return null;
        }
        List<String> pieces = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < headerValue.length(); i++) {
            char c = headerValue.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\' && quoted && i + 1 < headerValue.length()) {
                cur.append(c);
                c = headerValue.charAt(++i);
            } else if (c == ';' && !quoted) {
                pieces.add(cur.toString());
                cur.setLength(0);
                continue;
            }
            cur.append(c);
        }
        pieces.add(cur.toString());
        for (String piece : pieces) {
            int eq = piece.indexOf('=');
            if (eq < 0 || !piece.substring(0, eq).trim().equalsIgnoreCase(param)) {
                continue;
            }
            String v = piece.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            }
            return v;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = start(port);
        System.out.println(s.baseUrl());
    }
}
