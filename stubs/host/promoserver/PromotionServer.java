/*
 * Stand-in for the promotion server (not the real thing): a small replacement on loopback that
 * serves the promotions of stubs/promoserver/promotions.json. Tonic over WebSocket on
 * 127.0.0.1:18080 (frames [uri, header, body]; reply header errorCode 0 = success, errorMessage)
 * and HTTP on 127.0.0.1:18081 (images, other-games page, story page, promotion pages).
 * State: closed completed promotions per player, expose and click counts, login actions.
 */
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PromotionServer {
    public static final int TONIC_PORT = 18080;
    public static final int HTTP_PORT = 18081;
    static final Path DIR = Paths.get("stubs", "promoserver");

    private static final Pattern INFO = Pattern.compile("promotion://whitewine/2\\.0/(info|action|click|expose)/games/([^/?]+)/playerkeys/([^/?]+)");
    private static final Pattern CLOSE = Pattern.compile("promotion://whitewine/2\\.0/close/playerkeys/([^/?]+)");
    private static final Pattern ENDING = Pattern.compile("banner://banner/1\\.0/ending/games/([^/?]+)");
    private static final String PLAYER_KEY = "auth://1.0/get/playerkey";

    private final JSONObject data;
    private final Tonic tonic;
    private final HttpServer http;
    private final Map<String, Set<Long>> closed = new HashMap<>();
    private final Map<Long, Integer> exposes = new HashMap<>();
    private final Map<Long, Integer> clicks = new HashMap<>();
    private final List<String> actions = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    /** Loads the data file, binds both ports and returns once both listen. */
    public static PromotionServer start() throws Exception {
        return new PromotionServer();
    }

    private PromotionServer() throws Exception {
        try (Reader in = Files.newBufferedReader(DIR.resolve("promotions.json"), StandardCharsets.UTF_8)) {
            data = (JSONObject) new JSONParser().parse(in);
        }
        tonic = new Tonic();
        tonic.setReuseAddr(true);
        tonic.start();
        if (!tonic.ready.await(10, TimeUnit.SECONDS) || tonic.failure != null) {
            tonic.stop();
            throw new IOException("tonic port " + TONIC_PORT + " not bound", tonic.failure);
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        } catch (IOException e) {
            tonic.stop(1000);
            throw e;
        }
        http.createContext("/", this::serveHttp);
        http.start();
    }

    /** Frees both ports. */
    public void stop() throws InterruptedException {
        http.stop(0);
        tonic.stop(1000);
    }

    public synchronized int exposeCount(long promoId) {
        return exposes.getOrDefault(promoId, 0);
    }

    public synchronized int clickCount(long promoId) {
        return clicks.getOrDefault(promoId, 0);
    }

    /** Requests received whose uri starts with the prefix. */
    public synchronized int requestCount(String uriPrefix) {
        int n = 0;
        for (String uri : requests) if (uri.startsWith(uriPrefix)) n++;
        return n;
    }

    /** Actions received, each "<playerKey> <actionCode>", oldest first. */
    public synchronized List<String> actions() {
        return new ArrayList<>(actions);
    }

    // ---- Tonic ----

    private final class Tonic extends WebSocketServer {
        final CountDownLatch ready = new CountDownLatch(1);
        volatile Exception failure;

        Tonic() {
            super(new InetSocketAddress("127.0.0.1", TONIC_PORT));
        }

        @Override public void onStart() { ready.countDown(); }
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {}
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {}

        @Override public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                ready.countDown();
            }
        }

        @Override public void onMessage(WebSocket conn, String message) {
            String uri = "";
            JSONObject header = new JSONObject();
            Object body;
            try {
                JSONArray frame = (JSONArray) new JSONParser().parse(message);
                uri = (String) frame.get(0);
                body = handle(uri, (String) ((Map) frame.get(1)).get("method"), (Map) frame.get(2));
                header.put("errorCode", 0L);
                header.put("errorMessage", "");
            } catch (Failure f) {
                header.put("errorCode", (long) f.code);
                header.put("errorMessage", f.getMessage());
                body = new JSONObject();
            } catch (Exception e) {
                header.put("errorCode", 400L);
                header.put("errorMessage", "bad frame: " + e);
                body = new JSONObject();
            }
            JSONArray reply = new JSONArray();
            reply.add(uri);
            reply.add(header);
            reply.add(body);
            conn.send(reply.toJSONString());
        }
    }

    /** An error reply: non-zero code and message. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized Object handle(String uri, String method, Map body) throws Failure {
        requests.add(uri);
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? null : uri.substring(q + 1));
        Matcher m;
        if (path.equals(PLAYER_KEY)) {
            return playerKey(str(body, "idp"), str(body, "idpId"));
        } else if ((m = ENDING.matcher(path)).matches()) {
            expect(method, "GET");
            game(m.group(1));
            return ending();
        } else if ((m = CLOSE.matcher(path)).matches()) {
            expect(method, "POST");
            return close(m.group(1), num(body, "promoId"));
        } else if ((m = INFO.matcher(path)).matches()) {
            String op = m.group(1), key = m.group(3);
            game(m.group(2));
            switch (op) {
                case "info":
                    expect(method, "GET");
                    return info(key, query);
                case "action":
                    expect(method, "POST");
                    str(body, "mac");
                    return action(key, str(body, "actionCode"));
                case "click":
                    expect(method, "PUT");
                    str(body, "mac");
                    long id = num(body, "promoId");
                    promotion(id);
                    count(clicks, id);
                    return new JSONObject();
                default:
                    expect(method, "PUT");
                    Object ids = body.get("promoIds");
                    if (!(ids instanceof List)) throw new Failure(400, "promoIds missing");
                    List<Long> known = new ArrayList<>();
                    for (Object each : (List) ids) {
                        promotion((Long) each);
                        known.add((Long) each);
                    }
                    for (Long each : known) count(exposes, each);
                    return new JSONObject();
            }
        }
        throw new Failure(404, "unknown path: " + path);
    }

    private JSONObject info(String key, Map<String, String> query) throws Failure {
        for (String p : new String[] {"domain", "os", "market", "mac", "src", "qid"}) {
            if (query.get(p) == null || query.get(p).isEmpty()) throw new Failure(400, "parameter missing: " + p);
        }
        if (!((List) data.get("markets")).contains(query.get("market"))) throw new Failure(404, "unknown market: " + query.get("market"));
        if (!key.equals(query.get("src"))) throw new Failure(400, "src does not match the player key");
        JSONObject reply = new JSONObject();
        reply.put("actionList", data.get("actionList"));
        reply.put("completeList", completions(key));
        reply.put("exposeList", data.get("exposeList"));
        return reply;
    }

    private JSONObject action(String key, String actionCode) throws Failure {
        for (Object a : (List) data.get("actionList")) {
            if (actionCode.equals(((Map) a).get("actionCode"))) {
                actions.add(key + " " + actionCode);
                return new JSONObject();
            }
        }
        throw new Failure(404, "unknown action: " + actionCode);
    }

    private JSONObject close(String key, long promoId) throws Failure {
        for (Object c : completions(key)) {
            if (((Long) ((Map) c).get("promoId")) == promoId) {
                closed.computeIfAbsent(key, k -> new HashSet<>()).add(promoId);
                return new JSONObject();
            }
        }
        throw new Failure(404, "no completed promotion " + promoId + " for " + key);
    }

    /** The player's completed promotions ("*" are every player's) not closed yet. */
    private JSONArray completions(String key) {
        JSONArray list = new JSONArray();
        Map all = (Map) data.get("completeList");
        for (String k : new String[] {"*", key}) {
            if (all.get(k) == null) continue;
            for (Object c : (List) all.get(k)) {
                if (!closed.getOrDefault(key, new HashSet<>()).contains(((Map) c).get("promoId"))) list.add(c);
            }
        }
        return list;
    }

    /** For naver and band: a key derived from idp and player id. */
    private JSONObject playerKey(String idp, String idpId) throws Failure {
        if (!((List) data.get("playerKeyIdps")).contains(idp)) throw new Failure(400, "no player keys for idp " + idp);
        StringBuilder key = new StringBuilder(idp).append('-');
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((idp + ":" + idpId).getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < 8; i++) key.append(String.format("%02x", hash[i]));
        } catch (Exception e) {
            throw new Failure(500, e.toString());
        }
        JSONObject content = new JSONObject();
        content.put("playerKey", key.toString());
        JSONObject reply = new JSONObject();
        reply.put("content", content);
        return reply;
    }

    /** The ending banner built from the game's "ending" promotion, and the recommended games. */
    private JSONObject ending() {
        JSONObject info = new JSONObject();
        for (Object o : (List) data.get("exposeList")) {
            Map e = (Map) o;
            if ("ending".equals(e.get("exposeType"))) {
                info.put("exposeId", e.get("promoId"));
                for (String[] f : new String[][] {{"vertical", "vertical"}, {"horizontal", "horizontal"},
                        {"runTypeOnClick", "runTypeOnClick"}, {"link", "link"}, {"linkMarket", "marketUrl"}, {"linkScheme", "urlScheme"}}) {
                    info.put(f[0], e.get(f[1]));
                }
                break;
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("endingBannerInfo", info);
        reply.put("recommendGameList", data.get("recommendGameList"));
        return reply;
    }

    private void game(String gameCode) throws Failure {
        if (!data.get("gameCode").equals(gameCode)) throw new Failure(404, "unknown game: " + gameCode);
    }

    private Map promotion(Long promoId) throws Failure {
        for (Object e : (List) data.get("exposeList")) {
            if (((Map) e).get("promoId").equals(promoId)) return (Map) e;
        }
        throw new Failure(404, "unknown promotion: " + promoId);
    }

    private static void count(Map<Long, Integer> counts, Long id) {
        counts.merge(id, 1, Integer::sum);
    }

    private static void expect(String method, String wanted) throws Failure {
        if (!wanted.equals(method)) throw new Failure(405, "method " + method + " not allowed, use " + wanted);
    }

    private static String str(Map body, String name) throws Failure {
        Object v = body.get(name);
        if (!(v instanceof String) || ((String) v).isEmpty()) throw new Failure(400, name + " missing");
        return (String) v;
    }

    private static long num(Map body, String name) throws Failure {
        Object v = body.get(name);
        if (!(v instanceof Long)) throw new Failure(400, name + " missing");
        return (Long) v;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    // ---- HTTP ----

    private void serveHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m;
        try {
            if ((m = Pattern.compile("/images/([A-Za-z0-9_-]+\\.png)").matcher(path)).matches()
                    && Files.isRegularFile(DIR.resolve("images").resolve(m.group(1)))) {
                send(ex, 200, "image/png", Files.readAllBytes(DIR.resolve("images").resolve(m.group(1))));
            } else if ((m = Pattern.compile("/othergames/games/([^/]+)").matcher(path)).matches()
                    && data.get("gameCode").equals(m.group(1))) {
                // EndingPopupView appends "games/<code>?installed=<gameId>&..." to the base URL as is
                html(ex, 200, "Other games", otherGames(ex.getRequestURI().getRawQuery()));
            } else if (path.equals("/story")) {
                Map story = (Map) data.get("story");
                StringBuilder b = new StringBuilder("<h1>").append(esc(story.get("title"))).append("</h1>\n");
                for (Object c : (List) story.get("chapters")) b.append("<p>").append(esc(c)).append("</p>\n");
                html(ex, 200, (String) story.get("title"), b.toString());
            } else if ((m = Pattern.compile("/promo/(\\d+)").matcher(path)).matches()) {
                Map p = promotion(Long.valueOf(m.group(1)));
                StringBuilder b = new StringBuilder("<h1>").append(esc(p.get("title"))).append("</h1>\n<img src=\"")
                        .append(esc(p.get("vertical"))).append("\">\n<p>").append(esc(p.get("description"))).append("</p>\n");
                if (p.get("marketUrl") != null) {
                    b.append("<a href=\"weme://LaunchApp?urlScheme=").append(enc(p.get("urlScheme"))).append("&amp;marketUrl=")
                            .append(enc(p.get("marketUrl"))).append("\">Play</a>\n");
                }
                html(ex, 200, (String) p.get("title"), b.toString());
            } else {
                html(ex, 404, "Not found", "<p>Nothing at " + esc(path) + "</p>");
            }
        } catch (Failure f) {
            html(ex, 404, "Not found", "<p>" + esc(f.getMessage()) + "</p>");
        }
    }

    /** The recommended games, marking those whose id the app sent as installed=<gameId>. */
    private String otherGames(String rawQuery) {
        Set<String> installed = new HashSet<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("installed=")) installed.add(pair.substring("installed=".length()));
            }
        }
        StringBuilder b = new StringBuilder("<h1>More games from ").append(esc(data.get("gameName"))).append("</h1>\n<ul>\n");
        for (Object o : (List) data.get("recommendGameList")) {
            Map g = (Map) o;
            b.append("<li><img src=\"").append(esc(g.get("icon"))).append("\"> ").append(esc(g.get("gameName")));
            if (installed.contains(String.valueOf(g.get("gameId")))) {
                b.append(" <a href=\"weme://LaunchApp?urlScheme=").append(enc(g.get("customUrlScheme")))
                        .append("&amp;marketUrl=").append(enc(g.get("marketUrl"))).append("\">Installed: play</a>");
            } else {
                b.append(" <a href=\"weme://LaunchMarket?marketUrl=").append(enc(g.get("marketUrl"))).append("\">Get it</a>");
            }
            b.append("</li>\n");
        }
        return b.append("</ul>\n").toString();
    }

    private static void html(HttpExchange ex, int status, String title, String content) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + content + "</body></html>\n";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(Object text) {
        try {
            return URLEncoder.encode(String.valueOf(text), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
