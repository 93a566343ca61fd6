/*
 * Answers, over loopback, the HTTP requests the app sends through it as a proxy. Each exchange is
 * parsed into a Req whose params merge the query with a urlencoded or multipart body. The Req is
 * then routed by host: API hosts go to Api or to /img/, and other known hosts go to the licence,
 * OAuth or directions handlers. Unknown hosts get 502 and handler exceptions get 500. The OAuth
 * handlers share oauthRequests, so a request token must be fetched, then shown on the authorize
 * page, and only then exchanged. Generated PNGs are cached per size and name in generatedImages.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, reached as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=port; https:// URLs of the API hosts through the {@link TlsTunnel} at tlsPort()):
 * the app's API (api.tourguide.example, api.tripguide.example, api.service.example,
 * api.sample-portal.example, see {@link Api}) with its generated images, the licence server
 * payments.example (always refuses), Twitter's OAuth endpoints (api.twitter.example) and a
 * directions service (maps.googleapis.com). Requests are routed by host and path.
 */
public final class StandInServer {

    /** Host that every image URL names. */
    static final String IMAGE_HOST = "api.tourguide.example";
    private static final String[] API_HOSTS = {
            "api.tourguide.example", "api.tripguide.example", "api.service.example", "api.sample-portal.example"};

    private final HttpServer server;
    private final TlsTunnel tlsTunnel;
    private final ExecutorService executor;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> generatedImages = new ConcurrentHashMap<>();

    /** OAuth request tokens handed out and not yet exchanged, by token. */
    private final Map<String, OAuthRequest> oauthRequests = new HashMap<>();

    private static final class OAuthRequest {
        String secret, callback, verifier, account;
    }

    private StandInServer(int port) throws IOException {
        api = new Api(Data.load(gson));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        tlsTunnel = new TlsTunnel(List.of(API_HOSTS), port(), executor);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The HTTPS proxy port (CONNECT), for https:// URLs of the app's API hosts. */
    public int tlsPort() {
        return tlsTunnel.port();
    }

    /** The PKCS12 key store whose certificate the HTTPS side shows; its password is "stand-in". */
    public String trustStore() {
        return tlsTunnel.keyStore.toString();
    }

    public void stop() {
        try {
            tlsTunnel.stop();
        } catch (IOException e) {
            // Already closed.
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.port() + " (HTTP proxy), " + s.tlsPort() + " (HTTPS proxy, trust store " + s.trustStore() + ")");
    }

    // ------------------------------------------------------------------ requests and answers

    /** One parsed request: query, form and multipart fields in params, uploaded files in files. */
    static final class Req {
        String method, host, path;
        URI uri;
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();

        /** The parameter, or null when it is missing, empty or the text "null". */
        String param(String name) {
            String v = params.get(name);
            if (v == null) {
                return null;
            }
            v = v.trim();
            return v.isEmpty() || v.equals("null") ? null : v;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** One answer. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res text(int status, String type, String body) {
            return new Res(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Res json(Object o) {
        return Res.text(200, "application/json", gson.toJson(o));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = parse(ex);
            res = route(req);
        } catch (RuntimeException e) {
            res = Res.text(500, "text/plain", "stand-in server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Res route(Req req) {
        if (req.path.startsWith("/img/") && isApiHost(req.host)) {
            return image(req.path.substring("/img/".length()));
        }
        if (isApiHost(req.host)) {
            Object answer = api.answer(req);
            if (answer instanceof String) {
                return Res.text(200, "text/html", (String) answer);
            }
            return answer == null ? Res.text(404, "text/plain", "no such path: " + req.path) : json(answer);
        }
        switch (req.host) {
            case "payments.example":
                return licence(req);
            case "api.twitter.example":
                return twitter(req);
            case "maps.googleapis.com":
                return req.path.equals("/maps/api/directions/json")
                        ? json(Directions.answer(req.param("origin"), req.param("destination")))
                        : Res.text(404, "text/plain", "no such path: " + req.path);
            default:
                return Res.text(502, "text/plain", "the stand-in server does not serve " + req.host);
        }
    }

    private static boolean isApiHost(String host) {
        for (String h : API_HOSTS) {
            if (h.equals(host)) {
                return true;
            }
        }
        return false;
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        req.uri = ex.getRequestURI();
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
        String host = req.uri.getHost() != null ? req.uri.getHost() : req.headers.getOrDefault("host", "");
        req.host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        req.path = req.uri.getPath() == null ? "/" : req.uri.getPath();
        parseForm(req.uri.getRawQuery(), req.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = req.headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), req.params);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(req.headers.get("content-type"), body, req.params, req.files);
        }
        return req;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ------------------------------------------------------------------ images

    /** URL of an image: uploads keep their bytes, every other name is drawn as a plain colour. */
    static String imageUrl(String name, String variant) {
        return "http://" + IMAGE_HOST + "/img/" + (variant == null ? "" : variant + "/") + name
                + (name.startsWith("upload-") ? ".jpg" : ".png");
    }

    /** Serves /img/[thumbs/|resize/]name.png|jpg. */
    private Res image(String rest) {
        String variant = null;
        int slash = rest.indexOf('/');
        if (slash > 0) {
            variant = rest.substring(0, slash);
            rest = rest.substring(slash + 1);
        }
        int dot = rest.lastIndexOf('.');
        String name = dot > 0 ? rest.substring(0, dot) : rest;
        byte[] upload = api.upload(name);
        if (upload != null) {
            return new Res(200, "image/jpeg", upload);
        }
        if (name.isEmpty() || name.startsWith("upload-")) {
            return Res.text(404, "text/plain", "no such image: " + rest);
        }
        int w = 640, h = 400;
        if ("thumbs".equals(variant)) {
            w = 120;
            h = 120;
        } else if ("resize".equals(variant)) {
            w = 320;
            h = 200;
        }
        String key = w + "x" + h + "/" + name;
        int width = w, height = h;
        return new Res(200, "image/png", generatedImages.computeIfAbsent(key, k -> png(name, width, height)));
    }

    private static byte[] png(String name, int w, int h) {
        int hash = name.hashCode();
        Color c = Color.getHSBColor((hash & 0xffff) / 65536f, 0.45f + ((hash >>> 16) & 0xff) / 1024f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ licence server

    /** payments.example/pahlawan/json.php: there is no licence for anybody. */
    private Res licence(Req req) {
        if (!req.path.equals("/pahlawan/json.php")) {
            return Res.text(404, "text/plain", "no such path: " + req.path);
        }
        String pkg = req.param("app_package");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "0");
        m.put("message", pkg == null ? "No licence found: the request names no app_package"
                : "No licence found for " + pkg);
        return json(m);
    }

    // ------------------------------------------------------------------ Twitter OAuth

    private synchronized Res twitter(Req req) {
        Map<String, String> oauth = oauthParams(req);
        switch (req.path) {
            case "/oauth/request_token": {
                OAuthRequest r = new OAuthRequest();
                r.secret = token(20);
                r.callback = oauth.getOrDefault("oauth_callback", "oob");
                String t = token(20);
                oauthRequests.put(t, r);
                return form(200, "oauth_token=" + t + "&oauth_token_secret=" + r.secret + "&oauth_callback_confirmed=true");
            }
            case "/oauth/authorize":
            case "/oauth/authenticate":
                return authorizePage(oauth.get("oauth_token"), req.param("account"));
            case "/oauth/access_token": {
                String t = oauth.get("oauth_token");
                OAuthRequest r = t == null ? null : oauthRequests.get(t);
                // The real Twitter service also checks each request's OAuth signature. This stub
                // never reads oauth_signature, and only the request token and the verifier handed
                // out by the authorize page decide the answer.
                if (r == null || r.verifier == null || !r.verifier.equals(oauth.get("oauth_verifier"))) {
                    return Res.text(401, "text/plain", "Invalid request token or oauth_verifier.");
                }
                oauthRequests.remove(t);
                Data.TwitterAccount acc = api.twitterAccount(r.account);
                String access = acc.twitter_id + "-" + token(24);
                api.rememberTwitterToken(access, acc.twitter_id);
                return form(200, "oauth_token=" + access + "&oauth_token_secret=" + token(30)
                        + "&user_id=" + acc.twitter_id + "&screen_name=" + acc.account);
            }
            default:
                return Res.text(404, "text/plain", "no such path: " + req.path);
        }
    }

    /** The sign-in page: shows the chosen demo account (default the first) and its "allow" link. */
    private Res authorizePage(String t, String account) {
        OAuthRequest r = t == null ? null : oauthRequests.get(t);
        if (r == null) {
            return Res.text(401, "text/html", "<html><body><p>This request token is unknown or was used already.</p></body></html>");
        }
        Data.TwitterAccount chosen = api.twitterAccount(account);
        r.account = chosen.account;
        // Twitter issues a verifier only after the user signs in and allows the app. This stub
        // issues one as soon as the page is shown, so following the allow link or reading the PIN
        // is enough.
        r.verifier = token(12);
        String callback = r.callback.equals("oob") ? null
                : r.callback + (r.callback.contains("?") ? "&" : "?") + "oauth_token=" + t + "&oauth_verifier=" + r.verifier;
        StringBuilder html = new StringBuilder("<html><head><title>Authorize app</title></head><body>");
        html.append("<h1>Sign in as @").append(chosen.account).append(" (").append(chosen.name).append(")</h1>");
        if (callback != null) {
            html.append("<p><a id=\"allow\" href=\"").append(callback).append("\">Authorize app</a></p>");
        } else {
            html.append("<p>PIN: <code id=\"pin\">").append(r.verifier).append("</code></p>");
        }
        html.append("<p>Other accounts:</p><ul>");
        for (Data.TwitterAccount a : api.twitterAccounts()) {
            if (!a.account.equals(chosen.account)) {
                html.append("<li><a href=\"http://api.twitter.example/oauth/authorize?oauth_token=").append(t)
                        .append("&account=").append(a.account).append("\">@").append(a.account).append("</a></li>");
            }
        }
        html.append("</ul></body></html>");
        return Res.text(200, "text/html", html.toString());
    }

    /** OAuth parameters from the Authorization header, then the query and body. */
    private static Map<String, String> oauthParams(Req req) {
        Map<String, String> m = new HashMap<>(req.params);
        String auth = req.headers.get("authorization");
        if (auth != null && auth.regionMatches(true, 0, "OAuth ", 0, 6)) {
            for (String part : auth.substring(6).split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    String v = part.substring(eq + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    m.put(part.substring(0, eq).trim(), decode(v));
                }
            }
        }
        return m;
    }

    private static Res form(int status, String body) {
        return Res.text(status, "application/x-www-form-urlencoded", body);
    }

    private String token(int length) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(abc.charAt(random.nextInt(abc.length())));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ multipart bodies

    /** A small multipart/form-data reader: text parts into params, file parts into files. */
    static final class Multipart {
        static void parse(String contentType, byte[] body, Map<String, String> params, Map<String, byte[]> files) {
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = p.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start = skipLineEnd(body, start);
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                part(body, start, end, params, files);
                pos = next;
            }
        }

        private static void part(byte[] body, int start, int end, Map<String, String> params, Map<String, byte[]> files) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            String name = null, filename = null;
            Charset charset = StandardCharsets.UTF_8;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:") && lower.contains("charset=")) {
                    try {
                        charset = Charset.forName(lower.substring(lower.indexOf("charset=") + 8).split(";")[0].trim());
                    } catch (RuntimeException ignored) {
                        // keep UTF-8
                    }
                }
            }
            if (name == null) {
                return;
            }
            int dataStart = headerEnd + 4;
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, end));
            if (filename != null) {
                files.put(name, data);
            } else {
                params.put(name, new String(data, charset));
            }
        }

        private static String attribute(String header, String attr) {
            for (String p : header.split(";")) {
                p = p.trim();
                if (p.startsWith(attr + "=")) {
                    return p.substring(attr.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int skipLineEnd(byte[] b, int i) {
            if (i < b.length && b[i] == '\r') {
                i++;
            }
            if (i < b.length && b[i] == '\n') {
                i++;
            }
            return i;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // ------------------------------------------------------------------ directions

    /** maps.googleapis.com/maps/api/directions/json: a road-like curve between the two points. */
    static final class Directions {
        /**
         * The real directions service follows roads and gives each leg its steps. This stub reads
         * only origin and destination, draws a 13-point bend between them and returns one leg
         * without steps, timed at a fixed speed.
         */
        static Map<String, Object> answer(String origin, String destination) {
            double[] a = point(origin), b = point(destination);
            Map<String, Object> m = new LinkedHashMap<>();
            if (a == null || b == null) {
                m.put("status", "INVALID_REQUEST");
                m.put("error_message", "origin and destination must be \"latitude,longitude\"");
                m.put("routes", new ArrayList<>());
                return m;
            }
            // The route bends away from the straight line by up to a tenth of its length.
            int steps = 12;
            List<double[]> pts = new ArrayList<>();
            double dLat = b[0] - a[0], dLng = b[1] - a[1];
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps, bend = 0.1 * Math.sin(Math.PI * t);
                pts.add(new double[]{a[0] + dLat * t - dLng * bend, a[1] + dLng * t + dLat * bend});
            }
            double metres = 0;
            for (int i = 1; i < pts.size(); i++) {
                metres += Geo.metres(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
            }
            long seconds = Math.round(metres / (35000.0 / 3600)); // 35 km/h on island roads
            Map<String, Object> leg = new LinkedHashMap<>();
            leg.put("distance", Map.of("text", Geo.distanceText(metres), "value", Math.round(metres)));
            leg.put("duration", Map.of("text", durationText(seconds), "value", seconds));
            leg.put("start_location", Map.of("lat", a[0], "lng", a[1]));
            leg.put("end_location", Map.of("lat", b[0], "lng", b[1]));
            Map<String, Object> route = new LinkedHashMap<>();
            route.put("summary", "Stand-in route");
            route.put("overview_polyline", Map.of("points", encodePolyline(pts)));
            route.put("legs", List.of(leg));
            m.put("status", "OK");
            m.put("routes", List.of(route));
            return m;
        }

        private static double[] point(String s) {
            if (s == null) {
                return null;
            }
            String[] p = s.split(",");
            try {
                double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
                return p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static String durationText(long seconds) {
            long mins = Math.max(1, Math.round(seconds / 60.0));
            return mins < 60 ? mins + (mins == 1 ? " min" : " mins") : (mins / 60) + " hours " + (mins % 60) + " mins";
        }

        /** Google's encoded polyline format (5 decimals). */
        static String encodePolyline(List<double[]> pts) {
            StringBuilder sb = new StringBuilder();
            long lastLat = 0, lastLng = 0;
            for (double[] p : pts) {
                long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
                encodeValue(lat - lastLat, sb);
                encodeValue(lng - lastLng, sb);
                lastLat = lat;
                lastLng = lng;
            }
            return sb.toString();
        }

        private static void encodeValue(long v, StringBuilder sb) {
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            sb.append((char) (v + 63));
        }
    }

    /** Distances on the earth's surface. */
    static final class Geo {
        static double metres(double lat1, double lng1, double lat2, double lng2) {
            double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
            double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
        }

        static String distanceText(double metres) {
            return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000);
        }
    }
}
