/*
 * Stand-in for the app's own server (licence, billing, parse and content), which can't be had here.
 * A small plain-Java HTTP server on 127.0.0.1 speaking the protocol in the project plan:
 *   content store   PUT <path?query> stores the body; GET answers the stored body whose key is the
 *                   longest prefix of <path?query>; nothing stored -> 404
 *   licence         /licence/check, /licence/activate, /licence/device -> "false"
 *   blacklist       /blacklist?device=D -> "true"/"false"; POST /_test/blacklist?device=D lists D
 *   parse           /parse?device=D&text=T -> reply lines (see parse())
 *   billing         PUT /_stub/route/{create-pay,create-qr,query} body = hidden path prefix;
 *                   GET <prefix><id>; /_stub/pay/<id>; /_stub/qr/<id>.png; POST /_test/paid?order=<id>
 * Every reply carries a Date header (HttpServer adds it). Run by hand: java -cp target/test-classes stubserver.AppServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    private static final Pattern LINK = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    private static final Pattern TAG = Pattern.compile("<(video|source|img|audio|meta)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE);
    private static final String CARD_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    private static HttpServer server;
    private static ExecutorService pool;
    private static int boundPort;
    private static final Map<String, byte[]> store = new ConcurrentHashMap<>();
    private static final Map<String, String> storeTypes = new ConcurrentHashMap<>();
    private static final Map<String, String> routes = new ConcurrentHashMap<>(); // prefix -> role
    private static final Map<String, String> orders = new ConcurrentHashMap<>(); // id -> "unpaid" or card
    private static final Set<String> blacklist = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized int start(int port) {
        if (server != null) return boundPort;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", AppServer::handle);
        server.start();
        boundPort = server.getAddress().getPort();
        return boundPort;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        store.clear();
        storeTypes.clear();
        routes.clear();
        orders.clear();
        blacklist.clear();
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18480);
        System.out.println("AppServer listening on http://127.0.0.1:" + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String raw = rawQuery == null ? path : path + "?" + rawQuery;
            Map<String, String> q = query(rawQuery);
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            switch (path) {
                case "/licence/check":
                case "/licence/activate":
                case "/licence/device":
                    reply(ex, 200, "false");
                    return;
                case "/blacklist":
                    reply(ex, 200, String.valueOf(blacklist.contains(q.getOrDefault("device", ""))));
                    return;
                case "/_test/blacklist":
                    blacklist.add(q.getOrDefault("device", ""));
                    reply(ex, 200, "true");
                    return;
                case "/parse":
                    reply(ex, 200, parse(q.getOrDefault("device", ""), q.getOrDefault("text", "")));
                    return;
                case "/_test/paid":
                    reply(ex, 200, orders.compute(q.getOrDefault("order", ""),
                            (id, v) -> v == null || v.equals("unpaid") ? newCard() : v));
                    return;
                case "/_stub/route/create-pay":
                case "/_stub/route/create-qr":
                case "/_stub/route/query":
                    if (method.equals("PUT")) {
                        routes.put(new String(body, StandardCharsets.UTF_8).trim(), path.substring(13));
                        reply(ex, 200, "");
                        return;
                    }
            }
            if (path.startsWith("/_stub/pay/") || (path.startsWith("/_stub/qr/") && path.endsWith(".png"))) {
                boolean png = path.startsWith("/_stub/qr/");
                String id = png ? path.substring(10, path.length() - 4) : path.substring(11);
                if (!orders.containsKey(id)) {
                    reply(ex, 404, "");
                } else if (png) {
                    send(ex, 200, "image/png", qrPng());
                } else {
                    send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>Pay " + id + "</title></head><body>"
                            + "<p>Order " + id + " (server stand-in pay page)</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (method.equals("GET") && route(ex, raw)) return;
            if (method.equals("PUT")) {
                store.put(raw, body);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                storeTypes.put(raw, type != null && !type.startsWith("application/x-www-form-urlencoded") ? type : guessType(path));
                reply(ex, 200, "");
                return;
            }
            String key = null;
            for (String k : store.keySet()) {
                if (raw.startsWith(k) && (key == null || k.length() > key.length())) key = k;
            }
            if (key == null) reply(ex, 404, "");
            else send(ex, 200, storeTypes.get(key), store.get(key));
        } catch (RuntimeException e) {
            reply(ex, 500, e.toString());
        } finally {
            ex.close();
        }
    }

    /** GET <prefix><id> of a billing route; false when no route prefix matches. */
    private static boolean route(HttpExchange ex, String raw) throws IOException {
        String prefix = null;
        for (String p : routes.keySet()) {
            if (!p.isEmpty() && raw.startsWith(p) && (prefix == null || p.length() > prefix.length())) prefix = p;
        }
        if (prefix == null) return false;
        String id = raw.substring(prefix.length());
        String base = "http://127.0.0.1:" + boundPort + "/_stub/";
        switch (routes.get(prefix)) {
            case "create-pay":
                orders.putIfAbsent(id, "unpaid");
                reply(ex, 200, base + "pay/" + id);
                break;
            case "create-qr":
                orders.putIfAbsent(id, "unpaid");
                reply(ex, 200, base + "qr/" + id + ".png");
                break;
            default:
                reply(ex, 200, orders.getOrDefault(id, "unpaid"));
        }
        return true;
    }

    /**
     * Success: true / video|atlas / media urls... / audio url (or empty) / title.
     * Failure: blacklistParse, netError or parseFailure, then an empty description line.
     */
    private static String parse(String device, String text) {
        if (blacklist.contains(device)) return "blacklistParse\n";
        Matcher link = LINK.matcher(text);
        if (!link.find()) return "parseFailure\n";
        String html;
        URL page;
        try {
            page = new URL(link.group());
            HttpURLConnection conn;
            for (int hops = 0; ; hops++) {
                conn = (HttpURLConnection) page.openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 Mobile Safari/537.36");
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                if (code < 300 || code >= 400 || location == null || hops >= 10) break;
                conn.disconnect();
                page = new URL(page, location);
            }
            if (conn.getResponseCode() / 100 != 2) return "netError\n";
            Charset cs = StandardCharsets.UTF_8;
            Matcher m = CHARSET.matcher(String.valueOf(conn.getContentType()));
            if (m.find() && Charset.isSupported(m.group(1))) cs = Charset.forName(m.group(1));
            try (InputStream in = conn.getInputStream()) {
                html = new String(in.readAllBytes(), cs);
            }
        } catch (IOException | IllegalArgumentException e) {
            return "netError\n";
        }
        Set<String> videos = new LinkedHashSet<>(), images = new LinkedHashSet<>();
        String audio = "";
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            String name = tag.group(1).toLowerCase();
            Map<String, String> attrs = new HashMap<>();
            Matcher a = ATTR.matcher(tag.group(2));
            while (a.find()) {
                String v = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
                attrs.putIfAbsent(a.group(1).toLowerCase(), unescape(v).trim());
            }
            String meta = attrs.getOrDefault("property", attrs.getOrDefault("name", "")).toLowerCase();
            String url = resolve(page, name.equals("meta") ? attrs.get("content") : attrs.get("src"));
            if (url == null) continue;
            if (name.equals("video") || name.equals("source") || (name.equals("meta") && meta.startsWith("og:video")
                    && !meta.matches("og:video:(type|width|height)"))) videos.add(url);
            else if (name.equals("img")) images.add(url);
            else if (name.equals("audio") && audio.isEmpty()) audio = url;
        }
        if (videos.isEmpty() && images.isEmpty()) return "parseFailure\n";
        Matcher t = TITLE.matcher(html);
        String title = t.find() ? unescape(t.group(1)).replaceAll("\\s+", " ").trim() : "";
        List<String> lines = new ArrayList<>();
        lines.add("true");
        lines.add(videos.isEmpty() ? "atlas" : "video");
        lines.addAll(videos.isEmpty() ? images : videos);
        lines.add(audio);
        lines.add(title);
        return String.join("\n", lines);
    }

    private static String resolve(URL page, String ref) {
        if (ref == null || ref.isEmpty()) return null;
        try {
            String url = new URL(page, ref).toString();
            return url.startsWith("http://") || url.startsWith("https://") ? url : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String newCard() {
        StringBuilder sb = new StringBuilder("cdk");
        for (int i = 0; i < 16; i++) sb.append(CARD_CHARS.charAt(random.nextInt(CARD_CHARS.length())));
        return sb.toString();
    }

    private static byte[] qrPng() throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.BLACK);
        g.fillRect(20, 20, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String guessType(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "text/plain; charset=utf-8" : type;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.putIfAbsent(k, v);
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
