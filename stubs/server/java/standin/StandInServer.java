// Stand-in server for the services the app calls: shop settings, push REST API, storefront GraphQL, shop admin REST, web checkout and images, over loopback HTTPS.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays, on 127.0.0.1, the https services the app calls. Clients reach it as their HTTPS proxy (CONNECT), and the
 * tunnel is then served with a certificate for shop-settings.example, onesignal.com and *.myshopify.com, signed
 * by a CA made at start and written into a PKCS12 trust store.
 */
public final class StandInServer implements Closeable {
    /** A payment recorded by the stand-in gateway; via is "tokenized" (checkoutCompleteWithTokenizedPayment) or "web_checkout". */
    public record Payment(String id, String checkoutId, String webUrl, String amount, String currency, String via,
                          String type, String paymentData, String identifier, String idempotencyKey, String processedAt) {}

    /** An order created when a checkout was completed; lines read like "2 x Classic Tee (S / Red)". */
    public record Order(String id, int orderNumber, String processedAt, String totalPrice, String shop,
                        String checkoutId, String webUrl, List<String> lines) {}

    static final String SETTINGS_HOST = "shop-settings.example", PUSH_HOST = "onesignal.com";
    /** Held so that the level set on it stays: mockwebserver logs every request at INFO. */
    private static final java.util.logging.Logger MWS_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Catalogue> shops;
    private final Storefront storefront;
    private final long startSeconds = System.currentTimeMillis() / 1000L;
    private final Map<String, JsonObject> pushApps = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> notifications = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private File trustStore;
    private final String trustStorePassword = UUID.randomUUID().toString();

    private StandInServer(File dataDir) throws IOException {
        shops = Catalogue.loadAll(dataDir);
        storefront = new Storefront(new File(dataDir, "storefront.graphqls"));
        JsonObject push = Catalogue.read(new File(dataDir, "notifications.json"));
        for (JsonElement e : Catalogue.arr(push, "apps")) {
            JsonObject app = e.getAsJsonObject();
            String appId = Catalogue.str(app, "app_id");
            pushApps.put(appId, app);
            List<JsonObject> list = Collections.synchronizedList(new ArrayList<>());
            for (JsonElement n : Catalogue.arr(app, "notifications")) {
                JsonObject o = n.getAsJsonObject().deepCopy();
                long queuedAt = o.has("queued_offset_seconds")
                        ? startSeconds + o.remove("queued_offset_seconds").getAsLong() : o.get("queued_at").getAsLong();
                list.add(notification(appId, o, queuedAt));
            }
            notifications.put(appId, list);
        }
    }

    /** Starts on 127.0.0.1 at a free port, with a new CA and a trust store in a temp file. */
    public static StandInServer start(File dataDir) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (!Boolean.getBoolean("standin.verbose")) MWS_LOG.setLevel(java.util.logging.Level.WARNING);
        StandInServer s = new StandInServer(dataDir);
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0)
                .commonName("Weldev stand-in CA " + UUID.randomUUID()).build();
        HeldCertificate cert = new HeldCertificate.Builder().commonName("weldev stand-in")
                .addSubjectAlternativeName(SETTINGS_HOST).addSubjectAlternativeName(PUSH_HOST)
                .addSubjectAlternativeName("*.myshopify.com").addSubjectAlternativeName("localhost")
                .signedBy(ca).build();
        HandshakeCertificates certs = new HandshakeCertificates.Builder().heldCertificate(cert, ca.certificate()).build();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("weldev-standin-ca", ca.certificate());
        s.trustStore = File.createTempFile("standin-ca", ".p12");
        s.trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(s.trustStore)) {
            ks.store(out, s.trustStorePassword.toCharArray());
        }
        s.server.useHttps(certs.sslSocketFactory(), true);
        s.server.setProtocolNegotiationEnabled(false); // HTTP/1.1 only, so requests carry a Host header
        s.server.setDispatcher(s.new Router());
        s.server.start(InetAddress.getByName("127.0.0.1"), 0);
        return s;
    }

    private int port() { return server.getPort(); }

    public List<String> clientJvmFlags() {
        List<String> flags = new ArrayList<>();
        clientProperties().forEach((k, v) -> flags.add("-D" + k + "=" + v));
        return flags;
    }

    /** Sets the proxy and trust-store properties in this JVM; must run before the JVM's first TLS use. */
    public void applyClientProperties() { clientProperties().forEach(System::setProperty); }

    private Map<String, String> clientProperties() {
        Map<String, String> p = new java.util.LinkedHashMap<>();
        p.put("https.proxyHost", "127.0.0.1");
        p.put("https.proxyPort", String.valueOf(port()));
        p.put("http.proxyHost", "127.0.0.1");
        p.put("http.proxyPort", String.valueOf(port()));
        p.put("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        p.put("javax.net.ssl.trustStorePassword", trustStorePassword);
        p.put("javax.net.ssl.trustStoreType", "PKCS12");
        return p;
    }

    /** Payments the stand-in gateway recorded, oldest first. */
    public List<Payment> recordedPayments() { synchronized (storefront.payments) { return List.copyOf(storefront.payments); } }

    /** Orders created by completed checkouts (web form or tokenized payment), oldest first. */
    public List<Order> orders() { synchronized (storefront.orders) { return List.copyOf(storefront.orders); } }

    /** Admin REST requests as "<path> <Authorization header or ->", oldest first. */
    public List<String> adminRequests() { synchronized (adminRequests) { return List.copyOf(adminRequests); } }

    private final List<String> adminRequests = Collections.synchronizedList(new ArrayList<>());

    /** The server start in unix seconds: queued_offset_seconds in notifications.json count from here. */
    public long startSeconds() { return startSeconds; }

    @Override public void close() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // already down
        }
        if (trustStore != null) trustStore.delete();
    }

    public static void main(String[] args) throws Exception {
        // args: [<dataDir> (default stubs/data) [<readyFile>]]
        StandInServer s = start(new File(args.length > 0 ? args[0] : "stubs/data"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        String flags = String.join("\n", s.clientJvmFlags()) + "\n";
        if (args.length > 1) {
            File ready = new File(args[1]);
            File tmp = new File(ready.getAbsolutePath() + ".tmp");
            Files.writeString(tmp.toPath(), flags);
            Files.move(tmp.toPath(), ready.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        System.out.print(flags);
        System.out.flush();
        Thread.currentThread().join();
    }

    private final Map<String, JsonObject> settingsOverride = new ConcurrentHashMap<>();

    /** Answers the shop's settings requests with this JSON instead of its settings.json; null goes back to the file. */
    public void serveSettings(String shop, String json) {
        if (json == null) settingsOverride.remove(shop.toLowerCase());
        else settingsOverride.put(shop.toLowerCase(), JsonParser.parseString(json).getAsJsonObject());
    }

    private boolean held;

    /**
     * Holds every answer back while on, as a slow network would: on a device the answers arrive
     * after the activity has started, which Robolectric's slower start does not give by itself.
     */
    public synchronized void holdAnswers(boolean hold) {
        held = hold;
        notifyAll();
    }

    /** At most 25 s: below the 30 s read time-out of the app's settings and notifications client. */
    private synchronized void awaitRelease() throws InterruptedException {
        long end = System.currentTimeMillis() + 25000;
        while (held && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
    }

    private volatile boolean failing;

    /** While on, every request after the tunnel is answered 503, as an outage of the services would. */
    public void failAnswers(boolean fail) { failing = fail; }

    // ---- routing ----

    private final class Router extends Dispatcher {
        @Override public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        @Override public MockResponse dispatch(RecordedRequest r) {
            try {
                if ("CONNECT".equals(r.getMethod())) {
                    String host = r.getRequestLine().split(" ")[1].replaceFirst(":\\d+$", "").toLowerCase(); // CONNECT host:443 HTTP/1.1
                    // Hosts outside served() get 403 and the connection is closed, where an
                    // ordinary HTTPS proxy would open a tunnel to any host.
                    return served(host) ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                            : new MockResponse().setResponseCode(403).setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
                }
                String host = r.getHeader("Host") != null ? r.getHeader("Host") : r.getHeader(":authority");
                HttpUrl url = host == null ? null : HttpUrl.parse("https://" + host + r.getPath());
                if (url == null) return error(400, "no Host");
                awaitRelease();
                return failing ? error(503, "service unavailable") : route(r, url);
            } catch (Exception e) {
                e.printStackTrace();
                return error(500, String.valueOf(e));
            }
        }
    }

    private boolean served(String host) {
        return host.equals(SETTINGS_HOST) || host.equals(PUSH_HOST) || host.equals("localhost") || host.endsWith(".myshopify.com");
    }

    private MockResponse route(RecordedRequest r, HttpUrl url) throws IOException {
        String host = url.host(), path = url.encodedPath(), method = r.getMethod();
        List<String> seg = url.pathSegments();
        if (path.startsWith("/images/") && seg.size() == 2 && seg.get(1).matches("[A-Za-z0-9_.-]+\\.png")) {
            if (!method.equals("GET") && !method.equals("HEAD")) return error(405, "method not allowed");
            byte[] png = pngs.computeIfAbsent(seg.get(1).replaceFirst("\\.png$", ""), StandInServer::png);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
        }
        if (host.equals(SETTINGS_HOST)) {
            if (!path.equals("/app/easymobile/settings.php")) return error(404, "not found");
            String shop = url.queryParameter("shop");
            if (shop == null || shop.isEmpty()) return error(400, "missing shop parameter");
            Catalogue c = shops.get(shop.toLowerCase());
            JsonObject override = settingsOverride.get(shop.toLowerCase());
            return c == null ? error(404, "unknown shop " + shop) : json(200, override != null ? override : c.settings);
        }
        if (host.equals(PUSH_HOST)) return push(r, url, seg);
        Catalogue shop = shops.get(host);
        if (shop == null) return error(404, "unknown shop " + host);
        if (path.equals("/api/graphql") || path.matches("/api/[^/]+/graphql(\\.json)?")) return graphql(r, shop);
        if (seg.get(0).equals("admin")) return admin(r, shop, seg);
        if (seg.get(0).equals("checkouts") && seg.size() >= 2) return webCheckout(r, shop, seg);
        return error(404, "not found");
    }

    // ---- push service REST API ----

    private MockResponse push(RecordedRequest r, HttpUrl url, List<String> seg) {
        if (seg.size() < 3 || !seg.get(0).equals("api") || !seg.get(1).equals("v1") || !seg.get(2).equals("notifications")
                || seg.size() > 4) return pushError(404, "Not found");
        JsonObject body = null;
        String appId = url.queryParameter("app_id");
        if (r.getMethod().equals("POST")) {
            if (seg.size() != 3) return pushError(405, "Method not allowed");
            try {
                body = JsonParser.parseString(r.getBody().readUtf8()).getAsJsonObject();
            } catch (RuntimeException e) {
                return pushError(400, "Body must be a JSON object");
            }
            appId = Catalogue.str(body, "app_id");
        } else if (!r.getMethod().equals("GET")) return pushError(405, "Method not allowed");
        String auth = r.getHeader("Authorization");
        if (auth == null || !auth.startsWith("Basic ") || auth.length() <= 6)
            return pushError(400, "Please include a case-sensitive header of Authorization: Basic <YOUR-REST-API-KEY-HERE> with a valid REST API key.");
        JsonObject app = appId == null ? null : pushApps.get(appId);
        if (app == null) return pushError(400, "app_id not found. You may be missing a Content-Type: application/json header.");
        if (!auth.substring(6).trim().equals(Catalogue.str(app, "rest_api_key")))
            return pushError(401, "Access denied.  Please include an 'Authorization: Basic <YOUR-REST-API-KEY-HERE>' header with a valid REST API key.");
        List<JsonObject> list = notifications.get(appId);
        if (body != null) {
            JsonObject contents = body.getAsJsonObject("contents");
            if (contents == null || !contents.has("en")) return pushError(400, "Notifications must have English language content");
            JsonObject n = new JsonObject();
            n.addProperty("id", UUID.randomUUID().toString());
            // Only headings, contents and data are kept from the request. Targeting and scheduling
            // fields such as send_after are dropped, and the notification is stored as already
            // sent at the current time. OneSignal would instead schedule it and deliver it to the
            // chosen subscribers.
            for (String k : new String[]{"headings", "contents", "data"}) if (body.has(k)) n.add(k, body.get(k));
            list.add(notification(appId, n, System.currentTimeMillis() / 1000L));
            JsonObject out = new JsonObject();
            out.addProperty("id", Catalogue.str(n, "id"));
            // Always one recipient, whereas OneSignal reports how many subscribers the
            // notification was sent to.
            out.addProperty("recipients", 1);
            return json(200, out);
        }
        List<JsonObject> sorted;
        synchronized (list) {
            sorted = new ArrayList<>(list);
        }
        sorted.sort((a, b) -> Long.compare(b.get("queued_at").getAsLong(), a.get("queued_at").getAsLong()));
        if (seg.size() == 4) {
            for (JsonObject n : sorted) if (Catalogue.str(n, "id").equals(seg.get(3))) return json(200, n);
            return pushError(404, "Could not find notification with id " + seg.get(3));
        }
        int limit = intParam(url, "limit", 50), offset = intParam(url, "offset", 0);
        if (limit < 1 || limit > 50 || offset < 0) return pushError(400, "limit must be 1..50 and offset at least 0");
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(sorted.size(), offset + limit); i++) page.add(sorted.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("total_count", sorted.size());
        out.addProperty("offset", offset);
        out.addProperty("limit", limit);
        out.add("notifications", page);
        return json(200, out);
    }

    private static JsonObject notification(String appId, JsonObject n, long queuedAt) {
        n.addProperty("app_id", appId);
        n.addProperty("queued_at", queuedAt);
        n.addProperty("send_after", queuedAt);
        n.addProperty("completed_at", queuedAt);
        // Fixed delivery counts: every notification reads as delivered once and never failed,
        // converted or pending, unlike OneSignal, which reports the real counts.
        n.addProperty("successful", 1);
        n.addProperty("failed", 0);
        n.addProperty("converted", 0);
        n.addProperty("remaining", 0);
        n.addProperty("canceled", false);
        return n;
    }

    private static int intParam(HttpUrl url, String name, int def) {
        String v = url.queryParameter(name);
        if (v == null) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static MockResponse pushError(int code, String message) {
        JsonObject o = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        o.add("errors", errors);
        return json(code, o);
    }

    // ---- storefront GraphQL ----

    private MockResponse graphql(RecordedRequest r, Catalogue shop) {
        if (!r.getMethod().equals("POST")) return error(405, "method not allowed");
        if (!shop.storefrontToken.equals(r.getHeader("X-Shopify-Storefront-Access-Token")))
            return graphqlError(401, "Unauthorized: invalid or missing X-Shopify-Storefront-Access-Token");
        String body = r.getBody().readUtf8(), type = String.valueOf(r.getHeader("Content-Type"));
        String query;
        Map<String, Object> variables = null;
        String operation = null;
        if (type.contains("graphql")) {
            query = body;
        } else {
            try {
                JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                query = Catalogue.str(o, "query");
                operation = Catalogue.str(o, "operationName");
                if (o.has("variables") && o.get("variables").isJsonObject())
                    variables = GSON.fromJson(o.get("variables"), new TypeToken<Map<String, Object>>() {}.getType());
            } catch (RuntimeException e) {
                return graphqlError(400, "Body must be JSON with a query string");
            }
            if (query == null) return graphqlError(400, "Body must be JSON with a query string");
        }
        return json(200, tree(storefront.execute(shop, query, variables, operation)));
    }

    /** Maps, lists and scalars (as graphql-java answers them) to JSON, without Gson's reflection. */
    private static JsonElement tree(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof Map<?, ?> m) {
            JsonObject j = new JsonObject();
            m.forEach((k, v) -> j.add(String.valueOf(k), tree(v)));
            return j;
        }
        if (o instanceof Iterable<?> it) {
            JsonArray a = new JsonArray();
            it.forEach(v -> a.add(tree(v)));
            return a;
        }
        if (o instanceof Number n) return new JsonPrimitive(n);
        if (o instanceof Boolean b) return new JsonPrimitive(b);
        return new JsonPrimitive(String.valueOf(o));
    }

    private static MockResponse graphqlError(int code, String message) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        e.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(e);
        o.add("errors", errors);
        return json(code, o);
    }

    // ---- shop admin REST API ----

    private MockResponse admin(RecordedRequest r, Catalogue shop, List<String> seg) {
        List<String> s = new ArrayList<>(seg.subList(1, seg.size()));
        if (s.size() > 2 && s.get(0).equals("api")) s = s.subList(2, s.size()); // /admin/api/<version>/...
        String auth = r.getHeader("Authorization"), token = r.getHeader("X-Shopify-Access-Token");
        adminRequests.add(r.getPath() + " " + (auth == null ? "-" : auth));
        boolean ok = Credentials.basic(shop.adminKey, shop.adminPassword).equals(auth)
                || shop.adminPassword.equals(token);
        if (!ok) {
            JsonObject o = new JsonObject();
            o.addProperty("errors", "[API] Invalid API key or access token (unrecognized login or wrong password)");
            return json(401, o).setHeader("WWW-Authenticate", "Basic realm=\"Shopify API Authentication Required\"");
        }
        // Only GET of pages/<id>.json and products/<id>.json is answered; any other method gets
        // 405 and any other path 404, whereas the Shopify Admin REST API serves many more
        // resources and also accepts writes.
        if (!r.getMethod().equals("GET")) return error(405, "method not allowed");
        if (s.size() != 2 || !s.get(1).matches("\\d+\\.json")) return adminNotFound();
        long id = Catalogue.parseLong(s.get(1).replace(".json", ""));
        if (s.get(0).equals("pages")) {
            Catalogue.Page p = shop.pages.get(id);
            return p == null ? adminNotFound() : json(200, shop.adminPage(p));
        }
        if (s.get(0).equals("products")) {
            Catalogue.Product p = shop.productsById.get(id);
            return p == null ? adminNotFound() : json(200, shop.adminProduct(p));
        }
        return adminNotFound();
    }

    private static MockResponse adminNotFound() {
        JsonObject o = new JsonObject();
        o.addProperty("errors", "Not Found");
        return json(404, o);
    }

    // ---- web checkout ----

    private MockResponse webCheckout(RecordedRequest r, Catalogue shop, List<String> seg) {
        Storefront.Checkout c = storefront.checkouts.get(seg.get(1));
        if (c == null || c.shop != shop || seg.size() > 3 || (seg.size() == 3 && !seg.get(2).equals("thank_you")))
            return html(404, "Not found", "<p>This checkout does not exist.</p>");
        boolean thankYou = seg.size() == 3;
        if (thankYou) {
            if (!r.getMethod().equals("GET")) return error(405, "method not allowed");
            Order o;
            synchronized (c) {
                o = c.order;
            }
            if (o == null) return new MockResponse().setResponseCode(303).setHeader("Location", c.webUrl());
            return html(200, "Thank you", "<h1>Thank you for your order!</h1><p id=\"order\">Order #" + o.orderNumber()
                    + " &middot; processed " + o.processedAt() + "</p><p id=\"total\">Total: " + esc(o.totalPrice()) + " "
                    + shop.currency + "</p>");
        }
        // Any POST completes the checkout at once, whatever the form body holds, where Shopify's
        // own web checkout first asks for contact, shipping and payment details.
        if (r.getMethod().equals("POST")) {
            synchronized (c) {
                storefront.complete(c, "web_checkout", "web_form", r.getBody().readUtf8(), null, null);
            }
            return new MockResponse().setResponseCode(303).setHeader("Location", c.webUrl() + "/thank_you");
        }
        if (!r.getMethod().equals("GET")) return error(405, "method not allowed");
        StringBuilder b = new StringBuilder("<h1>" + esc(shop.name) + " checkout</h1><table id=\"lines\">");
        for (Storefront.Line l : c.lines)
            b.append("<tr><td>").append(l.quantity()).append(" &times; ").append(esc(l.variant().product().title))
                    .append(" (").append(esc(l.variant().title())).append(")</td><td>")
                    .append(Catalogue.money(l.amount())).append("</td></tr>");
        b.append("</table><p id=\"subtotal\">Subtotal: ").append(Catalogue.money(c.subtotal)).append("</p><p id=\"tax\">Tax: ")
                .append(Catalogue.money(c.tax)).append("</p><p id=\"total\">Total: ").append(Catalogue.money(c.total))
                .append(' ').append(shop.currency).append("</p>");
        boolean done;
        synchronized (c) {
            done = c.order != null;
        }
        if (done) b.append("<p>This checkout is complete. <a href=\"").append(c.webUrl()).append("/thank_you\">Your order</a></p>");
        else b.append("<form method=\"post\" action=\"").append(c.webUrl()).append("\"><input type=\"hidden\" name=\"checkout\" value=\"")
                .append(c.token).append("\"><button type=\"submit\" id=\"pay\">Pay now</button></form>");
        return html(200, "Checkout", b.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- responses ----

    /** A small solid-colour PNG whose colour is derived from the name. */
    static byte[] png(String name) {
        int h = name.hashCode();
        int rgb = Color.HSBtoRGB((h & 0xffff) / 65536f, 0.45f + ((h >>> 16) & 0xff) / 1000f, 0.85f);
        // Banners and the logo keep the shape the settings give them (750x300, 240x80); the rest are squares.
        int w = name.startsWith("banner-") ? 250 : name.equals("logo") ? 240 : 64;
        int hgt = name.startsWith("banner-") ? 100 : name.equals("logo") ? 80 : 64;
        BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < hgt; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    private static MockResponse error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return json(code, o);
    }

    private static MockResponse html(int code, String title, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                        + body + "</body></html>");
    }
}
