/*
 * Stand-in for TMDB's API v3 (api.themoviedb.org/3): a small working replacement of discover and
 * search over a catalogue file. JDK only:
 *   java stubs/servers/TmdbServer.java [port=18083] [catalog=stubs/data/tmdb-catalog.json]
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
import java.util.*;

public class TmdbServer {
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
