/*
 * Stand-in for the servers that the app names and that can't be had here; not the real services.
 * One program answers them all on this machine, plainly, from what it is sent:
 * - the ranking server sp.ranking-server.example (/hanafuda/api/v1/..., https on 443 and on the
 *   test port 8080): users, names, save data, achievements and scores kept in memory, JSON answers;
 * - the attribution SDK's tracking servers ev/hw/app.tracking.example (https) and
 *   devuser.tracking.example (http on 80): GET .../load gives a configuration, POST .../event is kept;
 * - the Criteo bidder bidder.criteo.com (/cdb) and its creative host creative.criteo.example;
 * - the house-ads data host unbads.data.example: /hf_free/<file> from the folder named by the
 *   standin.data property.
 * Names reach it through -Djdk.net.hosts.file and the keystore that the build makes
 * (target/standin/), set in surefire's argLine; it binds the address in standin.ip.
 * Robolectric loads this class once per sandbox: the servers run once per JVM and what every copy
 * shares (the record, the answers a test sets, clear) lives in one map of JDK types.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request reaches handle(), which unzips a gzip body, appends the request as an Object[] of
 * JDK types to the shared record, then picks a route by the Host header and turns any
 * JSONException into a 400 and any other RuntimeException into a 500. The shared map sits in
 * System.getProperties(), so every Robolectric copy of this class reaches the same record,
 * overrides and clear hook. Ranking users live only in the static users map of the copy that first
 * ran start(), and clear() reaches them through the Runnable that copy stored. Tests call start()
 * first, then requests(), the set* methods and clear().
 */
public class StandInServer {
    /**
     * ranking() strips this prefix and splits the rest on "/" to get its route.
     */
    static final String RANKING = "/hanafuda/api/v1/";
    /**
     * The order fixes each column's index into User.scores. A daily path's column name maps to
     * that index, and ranking bodies are read by these keys: "win_count" is index 1.
     */
    static final String[] COLUMNS = {"score", "win_count", "mon_count"};

    /**
     * A read-only view of one recorded Object[], built in the order handle() writes it: method,
     * lower-cased host without port, path, raw query, headers, body.
     */
    public static final class Request {
        public final String method, host, path, query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        /**
         * The casts assume handle()'s array layout; any other layout throws ClassCastException.
         */
        @SuppressWarnings("unchecked")
        Request(Object[] r) {
            method = (String) r[0];
            host = (String) r[1];
            path = (String) r[2];
            query = (String) r[3];
            headers = (Map<String, List<String>>) r[4];
            body = (byte[]) r[5];
        }

        /**
         * The header copy is a plain LinkedHashMap, so names are matched ignoring case. A missing
         * header, or one with no values, gives null.
         */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        /**
         * For gzip requests that unzipped, this is the unzipped text, since handle() records the
         * body after unzipping.
         */
        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * One ranking user, keyed by uuid in users. password is set only together with savedata, and
     * scores and day stay null until the first score is posted.
     */
    static final class User {
        int id;
        String uuid, gameId, password, name;
        Object savedata;
        JSONObject fields = new JSONObject(), extra = new JSONObject();
        int[] scores;
        LocalDate day;

        JSONObject toJson() throws JSONException {
            // The string round trip copies fields, so the puts below don't change u.fields. The
            // fixed keys overwrite any field of the same name, and a null name is sent as "".
            JSONObject o = new JSONObject(fields.toString());
            o.put("user_id", id).put("uuid", uuid).put("game_id", gameId).put("name", name == null ? "" : name);
            return o.put("extra", extra);
        }
    }

    /**
     * A null type sends no Content-Type header, and an empty body is sent with no body at all.
     */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(int status, Object json) {
            // toString() lets a String pass through unchanged, which is how a JSON text set with
            // setEventAnswer becomes the body.
            return new Answer(status, "application/json; charset=utf-8", json.toString());
        }

        static Answer error(int status, String message) {
            // quote() escapes the message, giving a body such as {"error":"no such path"}.
            return json(status, "{\"error\":" + JSONObject.quote(message) + "}");
        }
    }

    /**
     * Iterated in creation order. Every read and write happens inside synchronized (users),
     * because requests run on pooled threads and clear may run from a test thread.
     */
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static StandInServer instance;

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared() {
        // System is loaded once for the whole JVM, so every class copy sees the same Properties.
        // Locking it makes the first creation of the map, with its "requests" list, happen only
        // once.
        synchronized (System.getProperties()) {
            Object map = System.getProperties().get(StandInServer.class.getName());
            if (map == null) {
                map = new ConcurrentHashMap<String, Object>();
                ((Map<String, Object>) map).put("requests", Collections.synchronizedList(new ArrayList<Object[]>()));
                System.getProperties().put(StandInServer.class.getName(), map);
            }
            return (Map<String, Object>) map;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> record() {
        return (List<Object[]>) shared().get("requests");
    }

    /**
     * The class lock covers only this copy, and the lock on the shared map covers every copy. A
     * "clear" entry marks the servers as running, so only the first caller runs serve(). If
     * serve() throws, no "clear" is stored and a later start() tries again.
     */
    public static synchronized StandInServer start() {
        Map<String, Object> shared = shared();
        synchronized (shared) {
            if (!shared.containsKey("clear")) {
                try {
                    serve();
                } catch (Exception e) {
                    throw new IllegalStateException("stand-in server did not start", e);
                }
                shared.put("clear", (Runnable) () -> {
                    synchronized (users) {
                        users.clear();
                    }
                });
            }
        }
        // The object carries no state; callers use the static methods.
        if (instance == null) instance = new StandInServer();
        return instance;
    }

    private static void serve() throws Exception {
        String ip = System.getProperty("standin.ip", "127.0.0.1");
        String store = System.getProperty("javax.net.ssl.trustStore");
        // The trust store file is also loaded as this server's key store, and its key serves TLS
        // on both https ports.
        if (store == null) throw new IllegalStateException("no -Djavax.net.ssl.trustStore (target/standin/keystore.p12)");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its key and asks clients for none;
        // the default trust managers and random are used.
        tls.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now: once Robolectric puts Conscrypt first among the
        // providers (a test's start, after a @BeforeClass), they can't set themselves up on it.
        tls.createSSLEngine();
        // Three servers share one address, each with a backlog of 50. Port 80 is plain HTTP, and
        // 443 and 8080 use the same TLS context.
        for (int port : new int[] {443, 8080, 80}) {
            HttpServer server;
            if (port == 80) {
                server = HttpServer.create(new InetSocketAddress(ip, port), 50);
            } else {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, port), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                server = https;
            }
            // A single root context sends every path to handle(), which routes by host itself.
            server.createContext("/", StandInServer::handle);
            // The threads are daemons, so the servers never keep the JVM alive on their own;
            // main() joins itself to stay up.
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    public static List<Request> requests() {
        List<Request> list = new ArrayList<>();
        // Iterating a synchronized list needs its own lock. The copy lets callers read it while
        // new requests keep arriving.
        synchronized (record()) {
            for (Object[] r : record()) list.add(new Request(r));
        }
        return list;
    }

    /**
     * Empties the record and drops the three overrides, so later /load and /event answers are
     * built as before any set* call. It then empties the users of the serving copy, if start() has
     * run.
     */
    public static void clear() {
        Map<String, Object> shared = shared();
        record().clear();
        shared.remove("eventAnswer");
        shared.remove("configuration");
        shared.remove("eventStatus");
        Runnable clear = (Runnable) shared.get("clear");
        if (clear != null) clear.run();
    }

    /** The JSON that every later /event answer carries (until clear() or another call); "{}" before. */
    public static void setEventAnswer(String json) {
        shared().put("eventAnswer", json);
    }

    /** The HTTP status of later /event answers (until clear() or another call); 200 before. */
    public static void setEventStatus(int status) {
        // Stored as an Integer, which tracking() casts back.
        shared().put("eventStatus", status);
    }

    /** The "configuration" object that later /load answers carry, in place of the one made here. */
    public static void setConfiguration(String json) {
        // The text is parsed on each /load. If it is not a JSON object, that load gets a 400
        // through the JSONException catch.
        shared().put("configuration", json);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on " + System.getProperty("standin.ip", "127.0.0.1")
                + ": https 443 and 8080, http 80");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        // Strips a trailing port and lower-cases, so "Sp.Ranking-Server.example:8080" becomes
        // "sp.ranking-server.example". With no Host header the host is "", which is answered 404.
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean readable = true;
        // A body that won't unzip is recorded as sent, and readable=false makes the answer a 400.
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            } catch (IOException e) {
                readable = false;
            }
        }
        Map<String, List<String>> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, new ArrayList<>(v)));
        // The request is recorded before routing, so requests that end in 404, 400 or 500 are
        // recorded too. The query is kept still encoded.
        record().add(new Object[] {method, host, path, ex.getRequestURI().getRawQuery(),
                Collections.unmodifiableMap(headers), body});
        Answer answer;
        try {
            if (!readable) {
                answer = Answer.error(400, "body is not gzip");
            } else if (host.equals("sp.ranking-server.example")) {
                synchronized (users) {
                    answer = ranking(method, path, new String(body, StandardCharsets.UTF_8));
                }
            } else if (host.endsWith(".tracking.example")) {
                answer = tracking(ex, method, host, path, body);
            } else if (host.equals("bidder.criteo.com")) {
                answer = bid(method, path, ex.getRequestURI().getQuery(), body);
            } else if (host.equals("creative.criteo.example")) {
                answer = creative(path, ex.getRequestURI().getQuery());
            } else if (host.equals("unbads.data.example")) {
                answer = houseAds(path);
            } else {
                answer = Answer.error(404, "unknown host " + host);
            }
        } catch (JSONException e) {
            answer = Answer.error(400, "unreadable body: " + e.getMessage());
        } catch (RuntimeException e) {
            answer = Answer.error(500, String.valueOf(e));
        }
        if (answer.type != null) ex.getResponseHeaders().set("Content-Type", answer.type);
        // A length of -1 tells HttpExchange that no body follows, which a 204 or a HEAD request
        // needs.
        boolean empty = answer.body.length == 0 || method.equals("HEAD");
        ex.sendResponseHeaders(answer.status, empty ? -1 : answer.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer.body);
            }
        }
        ex.close();
    }

    // ---- ranking server ----

    private static Answer ranking(String method, String path, String text) throws JSONException {
        if (!path.startsWith(RANKING)) return Answer.error(404, "no such path");
        String[] seg = path.substring(RANKING.length()).split("/");
        // "PUT /hanafuda/api/v1/users/name" gives seg ["users","name"] and the route "PUT
        // users/name". split drops trailing empty strings, so "users/" is the same as "users".
        String route = method + " " + String.join("/", seg);
        // The form is GET ranking/daily/<column>/<token>; the token must be Base64, but its
        // content is never used.
        if (method.equals("GET") && seg.length == 4 && seg[0].equals("ranking") && seg[1].equals("daily")) {
            int column = List.of(COLUMNS).indexOf(seg[2]);
            if (column < 0) return Answer.error(404, "no such column " + seg[2]);
            if (!isBase64(seg[3])) return Answer.error(400, "unreadable path segment");
            return Answer.json(200, new JSONObject().put("column", seg[2]).put("ranking", daily(column)));
        }
        // The form is GET users/savedata/<token>/<gameId>/<password>. The first user in creation
        // order whose save data, game ID and password all match is returned. savedata is checked
        // first, so password is never null when compared.
        if (method.equals("GET") && seg.length == 5 && seg[0].equals("users") && seg[1].equals("savedata")) {
            if (!isBase64(seg[2])) return Answer.error(400, "unreadable path segment");
            for (User u : users.values()) {
                if (u.savedata != null && u.gameId.equals(seg[3]) && seg[4].equals(u.password)) {
                    return Answer.json(200, new JSONObject().put("user_id", u.id).put("game_id", u.gameId)
                            .put("name", u.name == null ? "" : u.name).put("savedata", u.savedata));
                }
            }
            return Answer.error(404, "no save data for that game ID and password");
        }
        // Any other route is answered 404 before the body is parsed. The routes listed here all
        // need a JSON body with a uuid.
        if (!List.of("POST users", "PUT users", "PUT users/name", "PUT users/savedata", "POST users/extra",
                "PUT ranking", "POST ranking").contains(route)) {
            return Answer.error(404, "no such path");
        }
        // A body that is not JSON throws JSONException, which handle() answers with 400.
        JSONObject body = new JSONObject(text);
        String uuid = body.optString("uuid", "");
        if (uuid.isEmpty()) return Answer.error(400, "no uuid in the body");
        if (route.equals("POST users")) {
            if (users.containsKey(uuid)) return Answer.error(409, "user exists");
            User u = new User();
            // Users are only ever added, and clear empties the map, so ids run 1, 2, 3 and restart
            // at 1. Id 3 gives the game ID "100000003".
            u.id = users.size() + 1;
            u.uuid = uuid;
            u.gameId = String.valueOf(100000000 + u.id);
            // The user is stored before merge(), so if merge() throws, the user remains and a
            // repeated POST gets 409.
            users.put(uuid, u);
            merge(u, body);
            return Answer.json(200, u.toJson());
        }
        // Each remaining route needs an existing user.
        User u = users.get(uuid);
        if (u == null) return Answer.error(404, "unknown user");
        switch (route) {
            case "PUT users":
                merge(u, body);
                return Answer.json(200, u.toJson());
            case "PUT users/name":
                if (body.optString("name", "").isEmpty()) return Answer.error(400, "no name in the body");
                u.name = body.getString("name");
                return Answer.json(200, u.toJson());
            case "PUT users/savedata":
                // Uses the body's "savedata" value, or the whole body, uuid included, when it has
                // none. Each PUT makes a new password, so an older password stops loading the
                // save.
                u.savedata = body.has("savedata") ? body.get("savedata") : body;
                StringBuilder pw = new StringBuilder();
                // The alphabet has 32 characters, so nextInt(32) can pick each of them.
                for (int i = 0; i < 8; i++) pw.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
                u.password = pw.toString();
                return Answer.json(200, new JSONObject().put("user_id", u.id).put("game_id", u.gameId)
                        .put("password", u.password));
            case "POST users/extra":
                // Later values overwrite earlier ones, and the uuid is never stored as an extra.
                for (String k : keys(body)) if (!k.equals("uuid")) u.extra.put(k, body.get(k));
                return Answer.json(200, u.toJson());
            case "PUT ranking":
            case "POST ranking":
                // PUT and POST both replace all three scores, and any column missing from the body
                // becomes 0. The answer gives this user's rank in each column among today's
                // scorers.
                u.scores = new int[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) u.scores[i] = body.optInt(COLUMNS[i], 0);
                u.day = LocalDate.now();
                JSONObject rank = new JSONObject();
                for (int i = 0; i < COLUMNS.length; i++) rank.put(COLUMNS[i], rankOf(u, i));
                return Answer.json(200, new JSONObject().put("user_id", u.id).put("rank", rank));
            default:
                // Unreachable: the route list checked above allows only the cases handled here.
                throw new IllegalStateException(route);
        }
    }

    /**
     * name goes to u.name. uuid, user_id and game_id are skipped, so they can't replace the fixed
     * values that toJson() adds. Every other key lands in fields.
     */
    private static void merge(User u, JSONObject body) throws JSONException {
        for (String k : keys(body)) {
            if (k.equals("name")) u.name = body.getString(k);
            else if (!k.equals("uuid") && !k.equals("user_id") && !k.equals("game_id")) u.fields.put(k, body.get(k));
        }
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static List<User> today() {
        List<User> list = new ArrayList<>();
        // Scores dated before today, by LocalDate.now() in the JVM's default zone, are left out of
        // ranks and daily lists.
        for (User u : users.values()) if (u.scores != null && LocalDate.now().equals(u.day)) list.add(u);
        return list;
    }

    /**
     * The rank is one plus the number of strictly higher scores today, so ties share a rank. With
     * scores 80, 80 and 50, both 80s rank 1 and the 50 ranks 3.
     */
    private static int rankOf(User user, int column) {
        int rank = 1;
        for (User u : today()) if (u.scores[column] > user.scores[column]) rank++;
        return rank;
    }

    private static JSONArray daily(int column) throws JSONException {
        List<User> list = today();
        // Sorted by score from high to low, with ties by id ascending. Only the first 100 are
        // listed, but each rank still counts every scorer today.
        list.sort((a, b) -> a.scores[column] != b.scores[column]
                ? Integer.compare(b.scores[column], a.scores[column]) : Integer.compare(a.id, b.id));
        JSONArray ranking = new JSONArray();
        for (User u : list.subList(0, Math.min(100, list.size()))) {
            ranking.put(new JSONObject().put("rank", rankOf(u, column)).put("user_id", u.id)
                    .put("name", u.name == null ? "" : u.name).put(COLUMNS[column], u.scores[column]));
        }
        return ranking;
    }

    /**
     * Accepts either the standard or the URL-safe alphabet and ignores the decoded bytes; an empty
     * segment fails.
     */
    private static boolean isBase64(String text) {
        if (text.isEmpty()) return false;
        for (Base64.Decoder decoder : new Base64.Decoder[] {Base64.getDecoder(), Base64.getUrlDecoder()}) {
            try {
                decoder.decode(text);
                return true;
            } catch (IllegalArgumentException e) {
                // try the other alphabet
            }
        }
        return false;
    }

    // ---- tracking server ----

    private static Answer tracking(HttpExchange ex, String method, String host, String path, byte[] body)
            throws JSONException {
        // devuser hosts use /v2/tracking/ and are served over http on port 80. Other tracking
        // hosts use /v2/ over https, and self points back at whichever one was asked.
        String base = host.startsWith("devuser.") ? "/v2/tracking/" : "/v2/";
        if (!path.startsWith(base)) return Answer.error(404, "no such path");
        String self = (host.startsWith("devuser.") ? "http://" : "https://") + host + base;
        // For example, POST /v2/event becomes "POST event".
        switch (method + " " + path.substring(base.length())) {
            case "GET load":
                String appId = ex.getRequestHeaders().getFirst("X-TRACKER-APPID");
                if (appId == null || appId.isEmpty()) return Answer.error(400, "no X-TRACKER-APPID");
                String device = ex.getRequestHeaders().getFirst("X-TRACKER-IDFA");
                // If neither header is sent, device is null and the hash input becomes
                // "<appId>/null".
                if (device == null) device = ex.getRequestHeaders().getFirst("X-TRACKER-TEMPORARY_UUID");
                // A name-based UUID, so the same app and device always get the same ucookie, while
                // bcookie is new on every load.
                String ucookie = UUID.nameUUIDFromBytes((appId + "/" + device).getBytes(StandardCharsets.UTF_8)).toString();
                Object configuration = shared().get("configuration");
                // An override replaces the whole configuration. The default one points fp_url and
                // open_browser_url back at this host's fp and browser routes.
                JSONObject config = configuration != null ? new JSONObject((String) configuration) : new JSONObject()
                        .put("open_browser_flg", false).put("open_browser_retry", 3).put("open_browser_start", 2)
                        .put("open_browser_url", self + "browser?b=").put("use_referer", true)
                        .put("previous_event_num", 5).put("fp_url", self + "fp").put("use_timer", true)
                        .put("send_interval", 30).put("stored_event_threshold", 30);
                JSONObject identifier = new JSONObject().put("bcookie", UUID.randomUUID().toString()).put("ucookie", ucookie);
                return Answer.json(200, new JSONObject().put("meta", new JSONObject().put("identifier", identifier))
                        .put("configuration", config));
            case "POST event":
                // The body is parsed only to check that it is JSON and then discarded; the record
                // keeps the request.
                new JSONObject(new String(body, StandardCharsets.UTF_8));
                Object answer = shared().get("eventAnswer");
                Object status = shared().get("eventStatus");
                // With no overrides this answers 200 with "{}".
                return Answer.json(status != null ? (Integer) status : 200, answer != null ? answer : "{}");
            case "GET fp":
                // The page redirects at once to a custom-scheme URL carrying a new random b value.
                return new Answer(200, "text/html; charset=utf-8", "<html><body><script>location.href="
                        + "'yjmobileinsight://yjmobileinsight?b=" + UUID.randomUUID() + "';</script></body></html>");
            case "GET browser":
                return new Answer(200, "text/html; charset=utf-8", "<html><body>tracking stand-in</body></html>");
            default:
                return Answer.error(404, "no such path");
        }
    }

    // ---- Criteo bidder and creative host ----

    private static Answer bid(String method, String path, String query, byte[] body) throws JSONException {
        if (!method.equals("POST") || !path.equals("/cdb")) return Answer.error(404, "no such path");
        // matches() must cover the whole query, so profileId has to be a full parameter of digits:
        // "a=1&profileId=42" passes, while "profileId=x" or a missing query gets 400.
        if (query == null || !query.matches("(.*&)?profileId=\\d+(&.*)?")) return Answer.error(400, "no profileId");
        // A body with no "slots" array gives null, which the loop treats as empty.
        JSONArray asked = new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONArray("slots");
        JSONArray slots = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject slot = asked.optJSONObject(i);
            long zone = slot == null ? 0 : slot.optLong("zoneid", 0);
            // Entries that are not objects, and zone ids that are missing or 0 or less, are
            // skipped.
            if (zone <= 0) continue;
            // Stripped to the characters that creative() accepts in a path, so "ab c!" becomes
            // "abc". If nothing is left, a random UUID is used instead.
            String impid = slot.optString("impid", "").replaceAll("[^A-Za-z0-9_-]", "");
            if (impid.isEmpty()) impid = UUID.randomUUID().toString();
            slots.put(new JSONObject().put("impid", impid).put("zoneid", zone).put("width", 320).put("height", 50)
                    .put("displayurl", "https://creative.criteo.example/delivery/" + impid + ".js?zoneid=" + zone));
        }
        // When no slot is kept, the answer is 204 with no body and no Content-Type.
        if (slots.length() == 0) return new Answer(204, null, new byte[0]);
        return Answer.json(200, new JSONObject().put("slots", slots));
    }

    private static Answer creative(String path, String query) {
        // The path must be /delivery/<id>.js and the query exactly zoneid=<digits>, which is the
        // form bid() writes into displayurl.
        if (!path.matches("/delivery/[A-Za-z0-9_-]+\\.js") || query == null || !query.matches("zoneid=\\d+")) {
            return Answer.error(404, "no such creative");
        }
        // Removes "/delivery/" and the trailing ".js" (3 characters), so "/delivery/abc.js" gives
        // "abc".
        String impid = path.substring("/delivery/".length(), path.length() - 3);
        // substring(7) drops "zoneid=", leaving only the zone number, which the regex above has
        // checked to be digits.
        return new Answer(200, "application/javascript", "document.write('<a href=\"https://creative.criteo.example/click/"
                + impid + "\"><div style=\"width:320px;height:50px;line-height:50px;background:#1565c0;color:#ffffff;"
                + "font:16px sans-serif\">Criteo stand-in ad, zone " + query.substring(7) + "</div></a>');");
    }

    // ---- house-ads data host ----

    private static Answer houseAds(String path) {
        // Any path containing ".." is answered 404 before a file is looked up.
        if (!path.startsWith("/hf_free/") || path.contains("..")) return Answer.error(404, "no such file");
        // substring(9) drops "/hf_free/". The default folder is resolved against the JVM's working
        // directory.
        Path file = Paths.get(System.getProperty("standin.data", "stubs/unbads-data"), path.substring(9));
        if (!Files.isRegularFile(file)) return Answer.error(404, "no such file");
        try {
            String name = file.getFileName().toString();
            // The content type comes from the file's extension; unknown extensions are sent as
            // application/octet-stream.
            String type = name.endsWith(".json") ? "application/json; charset=utf-8" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            return new Answer(200, type, Files.readAllBytes(file));
        } catch (IOException e) {
            return Answer.error(500, String.valueOf(e));
        }
    }
}
