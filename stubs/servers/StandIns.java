/*
 * Stand-ins for the three servers the launcher talks to, in one JDK-only file (Java 17 runs a single
 * source file), sharing one minimal JSON reader/writer. The first argument names the server:
 *
 *   java stubs/servers/StandIns.java panel [port=18081] [config=stubs/data/panel-config.json] [log=<config dir>/registrations.log]
 * The launcher's admin panel (the server that registers devices and commands them through their
 * config). Plain stand-in:
 * POST /api/devices/register              appends the device to the log (and prints it)
 * GET  /api/launcher/config?device_id=ID  the config file as "data", read anew on every request:
 *                                         editing the file changes the device's next poll.
 *
 *   java stubs/servers/StandIns.java xtream [port=18082] [accounts=stubs/data/xtream-accounts.json] [catalog=stubs/data/xtream-catalog.json]
 * An Xtream Codes IPTV server: a small working replacement of its player_api.php.
 * GET /player_api.php?username&password: login (user_info from the account, server_info from the request);
 * with &action= get_(live|vod|series)_categories, get_live_streams / get_vod_streams / get_series [&category_id],
 * get_series_info&series_id (episodes by season), get_short_epg&stream_id[&limit] (Base64 titles, from now on).
 * An expired (exp_date passed), banned or disabled account logs in with that status and gets no catalogue.
 * Data files are read anew on every request. Streams are not served.
 *
 *   java stubs/servers/StandIns.java tmdb [port=18083] [catalog=stubs/data/tmdb-catalog.json]
 * TMDB's API v3 (api.themoviedb.org/3): a small working replacement of discover and search over a
 * catalogue file.
 * GET /discover/movie?primary_release_year&primary_release_date.gte&sort_by
 * GET /discover/tv?first_air_date_year&first_air_date.gte&sort_by
 *     sort_by: popularity | primary_release_date | first_air_date, .desc or .asc (default popularity.desc)
 * GET /search/movie?query, /search/tv?query: every word of the query in the title/name (case and accents ignored)
 * Paths may start with /3. api_key is not checked; one page holds all results; images are not served.
 * The catalogue is read anew on every request.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.text.Normalizer;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class StandIns {
    public static void main(String[] args) throws IOException {
        String[] rest = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
        switch (args.length > 0 ? args[0] : "") {
            case "panel" -> PanelServer.main(rest);
            case "xtream" -> XtreamServer.main(rest);
            case "tmdb" -> TmdbServer.main(rest);
            default -> {
                System.err.println("usage: java stubs/servers/StandIns.java panel|xtream|tmdb [port] [data files]");
                System.exit(2);
            }
        }
    }

    static class PanelServer {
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
    }

    @SuppressWarnings("unchecked")
    static class XtreamServer {
        static Path accounts, catalog;
        static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        public static void main(String[] args) throws IOException {
            int port = args.length > 0 ? Integer.parseInt(args[0]) : 18082;
            accounts = Path.of(args.length > 1 ? args[1] : "stubs/data/xtream-accounts.json");
            catalog = Path.of(args.length > 2 ? args[2] : "stubs/data/xtream-catalog.json");
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", XtreamServer::handle);
            server.start();
            System.out.println("XtreamServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/player_api.php");
        }

        static void handle(HttpExchange ex) throws IOException {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String action = q.get("action");
            try {
                if (!ex.getRequestURI().getPath().endsWith("/player_api.php")) { send(ex, 404, Map.of("error", "not found")); return; }
                Map<String, Object> user = new LinkedHashMap<>(Map.of("auth", 0));
                for (Object a : (List<Object>) Json.parse(Files.readString(accounts))) {
                    Map<String, Object> m = (Map<String, Object>) a;
                    if (Objects.equals(m.get("username"), q.get("username")) && Objects.equals(m.get("password"), q.get("password"))) user = userInfo(m);
                }
                boolean known = user.containsKey("status");
                if (action == null) {
                    Map<String, Object> r = new LinkedHashMap<>(Map.of("user_info", user));
                    if (known) r.put("server_info", serverInfo(ex));
                    send(ex, 200, r);
                } else if (!known || !"Active".equalsIgnoreCase(String.valueOf(user.get("status")))) {
                    send(ex, 401, Map.of("user_info", user)); // unknown login, or an account that may not browse
                } else {
                    Object reply = act(action, q, (Map<String, Object>) Json.parse(Files.readString(catalog)));
                    send(ex, reply == null ? 400 : 200, reply == null ? Map.of("error", "unknown action " + action) : reply);
                }
            } catch (Exception e) { // unreadable data file or a bad number in the request
                System.err.println(ex.getRequestURI() + ": " + e);
                send(ex, 500, Map.of("error", String.valueOf(e)));
            }
        }

        /** Status "Active" with an exp_date already passed is reported as "Expired". */
        static Map<String, Object> userInfo(Map<String, Object> a) {
            Object exp = a.get("exp_date");
            String status = String.valueOf(a.getOrDefault("status", "Active"));
            if (status.equalsIgnoreCase("Active") && exp instanceof Long e && e > 0 && e <= Instant.now().getEpochSecond()) status = "Expired";
            // This user_info carries only these fields. A real Xtream Codes server also sends
            // fields such as is_trial, active_cons, created_at and max_connections.
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("username", a.get("username"));
            u.put("message", a.getOrDefault("message", ""));
            u.put("auth", 1);
            u.put("status", status);
            u.put("exp_date", exp == null ? null : exp.toString());
            u.put("allowed_output_formats", a.getOrDefault("allowed_output_formats", List.of("ts")));
            return u;
        }

        static Map<String, Object> serverInfo(HttpExchange ex) {
            String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1");
            String port = String.valueOf(ex.getLocalAddress().getPort());
            int c = host.lastIndexOf(':');
            if (c > host.lastIndexOf(']')) { port = host.substring(c + 1); host = host.substring(0, c); }
            // This stub always reports plain http with an empty https_port and leaves out fields
            // such as timezone and rtmp_port. A real Xtream Codes server fills these from its own
            // configuration.
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("url", host);
            s.put("port", port);
            s.put("https_port", "");
            s.put("server_protocol", "http");
            s.put("timestamp_now", Instant.now().getEpochSecond());
            s.put("time_now", LocalDateTime.now().format(TIME));
            return s;
        }

        static Object act(String action, Map<String, String> q, Map<String, Object> cat) {
            String category = q.get("category_id");
            switch (action) {
                case "get_live_categories": case "get_vod_categories": case "get_series_categories":
                    return cat.get(action.substring(4));
                case "get_live_streams": return list(cat, "live_streams", category, "live", "epg");
                case "get_vod_streams": return list(cat, "vod_streams", category, "movie", null);
                case "get_series": return list(cat, "series", category, "series", "episodes");
                case "get_series_info": {
                    Map<String, Object> s = find(cat, "series", "series_id", q.get("series_id"));
                    if (s == null) return Map.of();
                    Map<String, List<Object>> bySeason = new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
                    for (Object e : (List<Object>) s.getOrDefault("episodes", List.of()))
                        bySeason.computeIfAbsent(String.valueOf(((Map<String, Object>) e).get("season")), k -> new ArrayList<>()).add(e);
                    Map<String, Object> info = new LinkedHashMap<>(s);
                    info.remove("episodes");
                    // A real get_series_info reply also has a seasons list beside info and
                    // episodes; this stub has no seasons key.
                    return Map.of("info", info, "episodes", bySeason);
                }
                case "get_short_epg": {
                    Map<String, Object> s = find(cat, "live_streams", "stream_id", q.get("stream_id"));
                    int limit = q.containsKey("limit") ? Math.min(Integer.parseInt(q.get("limit")), 50) : 4;
                    return Map.of("epg_listings", s == null ? List.of() : epg(s, limit));
                }
                default: return null;
            }
        }

        /** One catalogue list, filtered by category_id when given, numbered as Xtream does. */
        static List<Object> list(Map<String, Object> cat, String key, String category, String type, String drop) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) cat.getOrDefault(key, List.of())) {
                Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
                if (category != null && !category.isEmpty() && !category.equals(String.valueOf(m.get("category_id")))) continue;
                m.remove(drop);
                m.put("num", out.size() + 1);
                m.put("stream_type", type);
                out.add(m);
            }
            return out;
        }

        static Map<String, Object> find(Map<String, Object> cat, String key, String idKey, String id) {
            for (Object o : (List<Object>) cat.getOrDefault(key, List.of()))
                if (String.valueOf(((Map<String, Object>) o).get(idKey)).equals(id)) return (Map<String, Object>) o;
            return null;
        }

        /** The programmes repeat from local midnight; listings start with the one airing now. */
        static List<Object> epg(Map<String, Object> channel, int limit) {
            List<Map<String, Object>> progs = (List<Map<String, Object>>) channel.getOrDefault("epg", List.of());
            List<Object> out = new ArrayList<>();
            if (progs.stream().mapToLong(p -> ((Number) p.get("minutes")).longValue()).sum() <= 0) return out;
            ZoneId zone = ZoneId.systemDefault();
            long now = Instant.now().getEpochSecond(), t = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond();
            Base64.Encoder b64 = Base64.getEncoder();
            for (int k = 0; out.size() < limit; k = (k + 1) % progs.size()) {
                Map<String, Object> p = progs.get(k);
                long end = t + 60 * ((Number) p.get("minutes")).longValue();
                if (end > now) {
                    Map<String, Object> l = new LinkedHashMap<>();
                    l.put("id", channel.get("stream_id") + "" + t);
                    l.put("title", b64.encodeToString(String.valueOf(p.get("title")).getBytes(UTF_8)));
                    l.put("description", b64.encodeToString(String.valueOf(p.getOrDefault("description", "")).getBytes(UTF_8)));
                    l.put("start", LocalDateTime.ofInstant(Instant.ofEpochSecond(t), zone).format(TIME));
                    l.put("end", LocalDateTime.ofInstant(Instant.ofEpochSecond(end), zone).format(TIME));
                    l.put("start_timestamp", String.valueOf(t));
                    l.put("stop_timestamp", String.valueOf(end));
                    out.add(l);
                }
                t = end;
            }
            return out;
        }
    }

    static class TmdbServer {
        static Path catalog;

        public static void main(String[] args) throws IOException {
            int port = args.length > 0 ? Integer.parseInt(args[0]) : 18083;
            catalog = Path.of(args.length > 1 ? args[1] : "stubs/data/tmdb-catalog.json");
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", TmdbServer::handle);
            server.start();
            System.out.println("TmdbServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }

        @SuppressWarnings("unchecked")
        static void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath().replaceFirst("^/3/", "/").replaceFirst("/$", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            try {
                String[] p = path.split("/"); // "", discover|search, movie|tv
                boolean movie = p.length == 3 && p[2].equals("movie"), known = p.length == 3 && (movie || p[2].equals("tv"));
                if (!known || !(p[1].equals("discover") || p[1].equals("search"))) {
                    send(ex, 404, Map.of("success", false, "status_code", 34, "status_message", "The resource you requested could not be found."));
                } else {
                    Map<String, Object> cat = (Map<String, Object>) Json.parse(Files.readString(catalog));
                    List<Map<String, Object>> items = new ArrayList<>();
                    for (Object o : (List<Object>) cat.getOrDefault(movie ? "movies" : "tv", List.of())) items.add((Map<String, Object>) o);
                    String date = movie ? "release_date" : "first_air_date", pre = movie ? "primary_release_date" : "first_air_date";
                    String sort = q.getOrDefault("sort_by", "popularity.desc");
                    if (p[1].equals("search")) {
                        List<String> words = Arrays.asList(norm(q.getOrDefault("query", "")).split("\\s+"));
                        String name = movie ? "title" : "name";
                        items.removeIf(m -> words.get(0).isEmpty() || !words.stream().allMatch(norm(String.valueOf(m.get(name)))::contains));
                        sort = "popularity.desc";
                    } else {
                        String year = q.get(movie ? "primary_release_year" : "first_air_date_year"), gte = q.get(pre + ".gte");
                        items.removeIf(m -> {
                            String d = m.get(date) instanceof String s ? s : "";
                            return (year != null && !d.startsWith(year)) || (gte != null && (d.isEmpty() || d.compareTo(gte) < 0));
                        });
                    }
                    String field = sort.replaceFirst("\\.(asc|desc)$", "").replace("primary_release_date", date);
                    Comparator<Map<String, Object>> by = (a, b) -> compare(a.get(field), b.get(field));
                    items.sort(sort.endsWith(".asc") ? by : by.reversed());
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("page", 1);
                    r.put("results", items);
                    r.put("total_pages", 1);
                    r.put("total_results", items.size());
                    send(ex, 200, r);
                }
            } catch (Exception e) { // unreadable catalogue file
                System.err.println(ex.getRequestURI() + ": " + e);
                send(ex, 500, Map.of("success", false, "status_code", 11, "status_message", String.valueOf(e)));
            }
        }

        /** Numbers by value, strings in order; a missing value sorts below any other. */
        static int compare(Object a, Object b) {
            if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
            if (a instanceof Number x && b instanceof Number y) return Double.compare(x.doubleValue(), y.doubleValue());
            return String.valueOf(a).compareTo(String.valueOf(b));
        }

        static String norm(String s) {
            return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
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
