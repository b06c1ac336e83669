/*
 * Stand-in for the launcher's admin panel (the server that registers devices and commands them
 * through their config). Plain stand-in, JDK only:
 *   java stubs/servers/PanelServer.java [port=18081] [config=stubs/data/panel-config.json] [log=<config dir>/registrations.log]
 * POST /api/devices/register              appends the device to the log (and prints it)
 * GET  /api/launcher/config?device_id=ID  the config file as "data", read anew on every request:
 *                                         editing the file changes the device's next poll.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.time.Instant;
import java.util.*;

public class PanelServer {
    static Path config, log;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        config = Path.of(args.length > 1 ? args[1] : "stubs/data/panel-config.json").toAbsolutePath();
        log = args.length > 2 ? Path.of(args[2]) : config.resolveSibling("registrations.log");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PanelServer::handle);
        server.start();
        System.out.println("PanelServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/ config " + config);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        try {
            if (path.equals("/api/devices/register") && method.equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                Object req = body.isBlank() ? null : Json.parse(body);
                Object id = req instanceof Map<?, ?> m ? m.get("device_id") : null;
                if (id == null || id.toString().isBlank()) { send(ex, 400, Map.of("success", false, "error", "device_id is required")); return; }
                String line = Instant.now() + " " + Json.write(req);
                System.out.println("register " + line);
                Files.writeString(log, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                send(ex, 200, Map.of("success", true));
            } else if (path.equals("/api/launcher/config") && method.equals("GET")) {
                String id = query(ex.getRequestURI().getRawQuery()).get("device_id");
                if (id == null || id.isBlank()) { send(ex, 400, Map.of("success", false, "error", "device_id is required")); return; }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("success", true);
                r.put("device_id", id);
                r.put("updated_at", Files.getLastModifiedTime(config).toInstant().toString());
                r.put("data", Json.parse(Files.readString(config)));
                send(ex, 200, r);
            } else send(ex, 404, Map.of("success", false, "error", "not found: " + method + " " + path));
        } catch (Exception e) { // unreadable config file or request body
            System.err.println(path + ": " + e);
            send(ex, 500, Map.of("success", false, "error", String.valueOf(e.getMessage())));
        }
    }

    static void send(HttpExchange ex, int code, Object reply) throws IOException {
        byte[] out = Json.write(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (var body = ex.getResponseBody()) { body.write(out); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = p.split("=", 2);
            if (kv.length == 2) m.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        return m;
    }

    /** Minimal JSON reader/writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            if (j.skip() < s.length()) throw j.bad();
            return v;
        }

        int skip() { while (i < s.length() && s.charAt(i) <= ' ') i++; return i; }

        RuntimeException bad() { return new IllegalArgumentException("bad JSON at offset " + i); }

        boolean eat(char c) { boolean ok = skip() < s.length() && s.charAt(i) == c; if (ok) i++; return ok; }

        void need(char c) { if (!eat(c)) throw bad(); }

        Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (!eat('}')) { do { skip(); String k = string(); need(':'); m.put(k, value()); } while (eat(',')); need('}'); }
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (!eat(']')) { do l.add(value()); while (eat(',')); need(']'); }
                return l;
            }
            if (skip() < s.length() && s.charAt(i) == '"') return string();
            for (Object w : new Object[]{true, false, null})
                if (s.startsWith(String.valueOf(w), i)) { i += String.valueOf(w).length(); return w; }
            int b = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (b == i) throw bad();
            String n = s.substring(b, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        String string() {
            need('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
                if (c != '\\') continue;
                c = s.charAt(i++);
                if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
            }
            return b.toString();
        }

        static String write(Object v) {
            if (v instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, x) -> j.add(write(String.valueOf(k)) + ":" + write(x)));
                return j.toString();
            }
            if (v instanceof Collection<?> l) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                l.forEach(x -> j.add(write(x)));
                return j.toString();
            }
            if (!(v instanceof String s)) return String.valueOf(v);
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
    }
}
