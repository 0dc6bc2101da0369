// Stand-in for the app's backend: the REST API under /v1 (tokens, password reset, courses, line
// items, content, downloads) served from a data folder. JDK only.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    /** The app's client credential, required on /auth/token. */
    static final String CLIENT_AUTH = "Basic Y291cnNlcGFjay1hbmRyb2lkOmRldmVsb3BtZW50";

    private final File dataDir;
    private final long tokenSeconds;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    /** Access token -> holder; a null user marks a client token. */
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** Refresh token -> username. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** The annotation token given with each user's download of a core reading, by user:item. */
    private final Map<String, String> annotationTokens = new ConcurrentHashMap<>();

    private record Token(String user, long expires) { }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? Long.parseLong(args[2]) : 3600);
        server.start();
        System.out.println("ApiServer on http://127.0.0.1:" + server.getPort() + "/v1");
    }

    public ApiServer(int port, File dataDir, long tokenSeconds) throws IOException {
        this.dataDir = dataDir;
        this.tokenSeconds = tokenSeconds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Billing stand-in: nothing is bought here, so every course and line item is answered unpaid.
     * Test code may override this to answer paid.
     */
    protected void markPurchase(String username, Map<String, Object> record, boolean isCourse) {
        if (isCourse) {
            record.put("mobilePurchased", "N");
        } else {
            record.put("purchased", "N");
            record.remove("purchasedDate");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().substring("/v1/".length()).split("/");
            if (ex.getRequestMethod().equals("POST") && String.join("/", p).equals("auth/token")) {
                token(ex);
                return;
            }
            Token token = access(ex.getRequestHeaders().getFirst("Authorization"));
            boolean reset = p.length == 3 && p[0].equals("users") && p[1].equals("password");
            if (!ex.getRequestMethod().equals("GET")) {
                error(ex, 404, "Not found");
            } else if (token == null || reset != (token.user() == null)) {
                error(ex, 403, "Invalid or expired access token");
            } else if (reset) {
                if (user(p[2]) == null) {
                    error(ex, 404, "No user with that username or e-mail");
                } else {
                    // An action, not a resource: no ETag, so a repeated request is not answered 304.
                    send(ex, 200, Json.write(Map.of("message", "Password reset e-mail sent")));
                }
            } else if (p.length == 1 && p[0].equals("courses")) {
                List<Object> list = new ArrayList<>();
                for (Object c : read("courses.json")) {
                    if (courseIds(token.user()).contains(number(c, "courseId"))) {
                        Map<String, Object> course = new LinkedHashMap<>(map(c));
                        markPurchase(token.user(), course, true);
                        list.add(course);
                    }
                }
                sendJson(ex, Map.of("courses", list));
            } else if (p.length == 4 && p[0].equals("courses") && p[2].equals("formats")) {
                lineItems(ex, token.user(), Long.parseLong(p[1]), p[3]);
            } else if (p.length == 2 && p[0].equals("content")) {
                File[] found = new File(dataDir, "content").listFiles((dir, name) -> name.startsWith(p[1] + "."));
                if (item(token.user(), Long.parseLong(p[1])) == null || found == null || found.length == 0) {
                    error(ex, 404, "No content for this item");
                } else {
                    // No ETag: the app treats a 304 here as a failure (it handles 304 only for
                    // courses and line items), so a second open of the item would fail.
                    String data = Files.readString(found[0].toPath()).trim();
                    send(ex, 200, Json.write(Map.of("content", Map.of("data", data))));
                }
            } else if (p.length == 4 && p[0].equals("content") && p[2].equals("formats")) {
                download(ex, token.user(), Long.parseLong(p[1]), p[3]);
            } else {
                error(ex, 404, "Not found");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request");
        } finally {
            ex.close();
        }
    }

    private void token(HttpExchange ex) throws IOException {
        if (!CLIENT_AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            error(ex, 401, "Unknown client");
            return;
        }
        Map<String, Object> body = map(Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object grant = body.get("grant_type");
        String username = null;
        String refresh = null;
        if ("password".equals(grant)) {
            Map<String, Object> user = user((String) body.get("username"));
            if (user == null || !user.get("password").equals(body.get("password"))) {
                error(ex, 401, "Wrong username or password");
                return;
            }
            username = (String) user.get("username");
            refresh = newToken();
            refreshTokens.put(refresh, username);
        } else if ("refresh_token".equals(grant)) {
            refresh = (String) body.get("refresh_token");
            username = refresh == null ? null : refreshTokens.get(refresh);
            if (username == null) {
                error(ex, 401, "Unknown refresh token");
                return;
            }
        } else if (!"client_credentials".equals(grant)) {
            error(ex, 400, "Unsupported grant type");
            return;
        }
        String accessToken = newToken();
        tokens.put(accessToken, new Token(username, System.currentTimeMillis() + tokenSeconds * 1000));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("accessToken", accessToken);
        out.put("refreshToken", refresh);
        out.put("expiresIn", tokenSeconds);
        out.put("tokenType", "bearer");
        send(ex, 200, Json.write(out));
    }

    /** Items with PDF/EPB variants are listed in the format asked; all others in every format. */
    private void lineItems(HttpExchange ex, String username, long courseId, String format) throws IOException {
        if (!courseIds(username).contains(courseId)) {
            error(ex, 404, "No such course");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Object o : items(courseId)) {
            Map<String, Object> item = new LinkedHashMap<>(map(o));
            item.remove("files");
            Object variants = item.remove("variants");
            if (variants != null) {
                Object variant = map(variants).get(format);
                if (variant == null) continue;
                item.putAll(map(variant));
            }
            String annotationToken = annotationTokens.get(username + ":" + number(item, "userItemId"));
            if (annotationToken != null) item.put("annotationToken", annotationToken);
            markPurchase(username, item, false);
            list.add(item);
        }
        sendJson(ex, Map.of("lineItemList", list));
    }

    private void download(HttpExchange ex, String username, long userItemId, String format) throws IOException {
        Map<String, Object> item = item(username, userItemId);
        Object files = item == null ? null : item.get("files");
        String name = files == null ? null : (String) map(files).get(format);
        File file = new File(dataDir, "files/" + name);
        if (name == null || !file.isFile()) {
            error(ex, 404, "No file for this item in format " + format);
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".epub") ? "application/epub+zip" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + userItemId + "-" + name + "\"");
        if ("Core Curriculum Reading".equalsIgnoreCase((String) item.get("productType"))) {
            ex.getResponseHeaders().set("Annotation-Token",
                    annotationTokens.computeIfAbsent(username + ":" + userItemId, key -> newToken()));
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private Token access(String auth) {
        if (auth == null) return null;
        if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) auth = auth.substring(7);
        Token token = tokens.get(auth.trim());
        if (token != null && token.expires() <= System.currentTimeMillis()) {
            tokens.remove(auth.trim());
            return null;
        }
        return token;
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /** The user whose username or e-mail matches, or null. */
    private Map<String, Object> user(String usernameOrEmail) throws IOException {
        for (Object u : read("users.json")) {
            if (map(u).get("username").toString().equalsIgnoreCase(usernameOrEmail)
                    || map(u).get("email").toString().equalsIgnoreCase(usernameOrEmail)) {
                return map(u);
            }
        }
        return null;
    }

    private List<Long> courseIds(String username) throws IOException {
        List<Long> ids = new ArrayList<>();
        Map<String, Object> user = user(username);
        for (Object id : user == null ? List.of() : (List<?>) user.get("courses")) {
            ids.add(((Number) id).longValue());
        }
        return ids;
    }

    private List<Object> items(long courseId) throws IOException {
        return new File(dataDir, "lineitems/" + courseId + ".json").isFile()
                ? read("lineitems/" + courseId + ".json") : List.of();
    }

    /** The raw record of a line item in one of the user's courses, or null. */
    private Map<String, Object> item(String username, long userItemId) throws IOException {
        for (long courseId : courseIds(username)) {
            for (Object o : items(courseId)) {
                if (number(o, "userItemId") == userItemId) return map(o);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Object> read(String path) throws IOException {
        return (List<Object>) Json.parse(Files.readString(new File(dataDir, path).toPath()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static long number(Object record, String key) {
        return ((Number) map(record).get(key)).longValue();
    }

    /** Sends a JSON answer with an ETag (a hash of the body), or 304 when If-None-Match matches. */
    private void sendJson(HttpExchange ex, Object value) throws IOException {
        String body = Json.write(value);
        String etag;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
            etag = '"' + HexFormat.of().formatHex(hash, 0, 16) + '"';
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("ETag", etag);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
        } else {
            send(ex, 200, body);
        }
    }

    private void error(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, Json.write(Map.of("error", message)));
    }

    private void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, integers as Long. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw new IllegalArgumentException("Trailing text at " + json.i);
            return value;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (!eat('}')) {
                    do {
                        space();
                        String key = string();
                        if (!eat(':')) throw new IllegalArgumentException("Expected ':' at " + i);
                        map.put(key, value());
                    } while (eat(','));
                    if (!eat('}')) throw new IllegalArgumentException("Expected '}' at " + i);
                }
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                if (!eat(']')) {
                    do list.add(value()); while (eat(','));
                    if (!eat(']')) throw new IllegalArgumentException("Expected ']' at " + i);
                }
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.matches("-?\\d+")) return Long.valueOf(number);
            return Double.valueOf(number);
        }

        private String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("Expected string at " + (i - 1));
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                switch (c = s.charAt(i++)) {
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(c);
                }
            }
            return b.toString();
        }

        private boolean eat(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(value, b);
            return b.toString();
        }

        private static void write(Object value, StringBuilder b) {
            if (value instanceof Map<?, ?> map) {
                String sep = "";
                b.append('{');
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    b.append(sep);
                    sep = ",";
                    quote(e.getKey().toString(), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (value instanceof Collection<?> list) {
                String sep = "";
                b.append('[');
                for (Object o : list) {
                    b.append(sep);
                    sep = ",";
                    write(o, b);
                }
                b.append(']');
            } else if (value instanceof String text) {
                quote(text, b);
            } else {
                b.append(value);
            }
        }

        private static void quote(String text, StringBuilder b) {
            b.append('"');
            for (char c : text.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
