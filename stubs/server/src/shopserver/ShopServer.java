/*
 * Stand-in for the shop's backend: a small HTTP server that answers every call the Android app
 * makes (under /api/), from state held in memory and seeded from stubs/server/seed.json. It also
 * serves placeholder PNGs for the image URLs it hands out (under /images/). Plain JDK HttpServer
 * plus Gson; listens on 127.0.0.1 only.
 *
 * Run:   java -cp <classes>:gson-2.10.1.jar -Dshop.port=8089 -Dshop.seed=stubs/server/seed.json shopserver.ShopServer
 * Tests: ShopServer s = ShopServer.start(0); ... s.baseUrl() ... s.reset(); ... s.stop();
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ShopServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path seedFile;
    private final Store store;
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();
    private final boolean log = Boolean.getBoolean("shop.log");

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        seedFile = Path.of(System.getProperty("shop.seed", "stubs/server/seed.json"));
        store = new Store(baseUrlFor(http.getAddress().getPort()));
        store.load(seedFile);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port), seeded from the file in -Dshop.seed. */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return baseUrlFor(port()); }

    private static String baseUrlFor(int port) { return "http://127.0.0.1:" + port + "/"; }

    /** Drops all state (carts, orders, tokens, ...) and reloads the seed. */
    public void reset() {
        synchronized (store) {
            try {
                store.load(seedFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Copies of the contact-us messages received since the last reset, oldest first. */
    public List<JsonObject> supportMessages() {
        synchronized (store) {
            return store.supportMessages();
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer server = start(Integer.getInteger("shop.port", 8089));
        System.out.println("Shop stand-in listening on " + server.baseUrl() + " (API: " + server.baseUrl() + "api/)");
        Thread.currentThread().join(); // worker threads are daemons; keep the JVM up
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] bodyBytes = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                if (name.matches("[A-Za-z0-9_.-]+\\.png")) {
                    send(ex, 200, "image/png", pngCache.computeIfAbsent(name, Png::forName));
                } else {
                    send(ex, 404, "application/json; charset=utf-8", json(Store.fail("الصورة غير موجودة")));
                }
                return;
            }
            Object reply;
            if (path.startsWith("/api/")) {
                reply = api(ex, path.substring("/api/".length()), bodyBytes);
            } else {
                reply = Store.ok("Shop stand-in; the API is under " + baseUrl() + "api/");
            }
            if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json((JsonObject) reply));
            }
            if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(bodyBytes, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(Store.fail("خطأ في الخادم: " + e)));
        } finally {
            ex.close();
        }
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ------------------------------------------------------------------ router

    /** Routes on method + path (the query, often empty as in "users/cart?", is only read for page and amount). */
    private Object api(HttpExchange ex, String path, byte[] bodyBytes) {
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String method = ex.getRequestMethod().toUpperCase();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());

        JsonObject body = new JsonObject();
        String text = new String(bodyBytes, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty() && !method.equals("GET")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (!e.isJsonObject()) return Store.fail("صيغة الطلب غير صحيحة");
                body = e.getAsJsonObject();
            } catch (RuntimeException e) {
                return Store.fail("صيغة الطلب غير صحيحة");
            }
        }
        final JsonObject b = body;
        final String auth = ex.getRequestHeaders().getFirst("Authorization");

        synchronized (store) {
            switch (method + " " + path) {
                // public
                case "GET navbar_settings": return store.navbarSettings();
                case "GET home": return store.home();
                case "GET offers": return store.offers();
                case "GET all_products": return store.allProducts();
                case "POST products/search": return store.search(b);
                case "POST supports": return store.support(b);
                case "POST users/login": return store.login(b);
                // account
                case "GET users/profile": return withUser(auth, store::profile);
                case "POST users/update": return withUser(auth, u -> store.update(u, b));
                case "POST users/update_token": return withUser(auth, u -> store.updateToken(u, b));
                // cart
                case "GET users/cart": return withUser(auth, store::cart);
                case "POST users/cart": return withUser(auth, u -> store.cartAdd(u, b));
                case "POST users/cart/decrease": return withUser(auth, u -> store.cartDecrease(u, b));
                case "DELETE users/cart": return withUser(auth, u -> store.cartDelete(u, b));
                case "POST users/cart/empty": return withUser(auth, store::cartEmpty);
                // addresses
                case "GET users/addresses": return withUser(auth, store::addresses);
                case "POST users/addresses": return withUser(auth, u -> store.addressAdd(u, b));
                case "DELETE users/addresses": return withUser(auth, u -> store.addressDelete(u, b));
                case "POST users/addresses/make_default": return withUser(auth, u -> store.addressMakeDefault(u, b));
                // wishlist
                case "GET users/wishlist": return withUser(auth, store::wishlist);
                case "POST users/wishlist": return withUser(auth, u -> store.wishlistAdd(u, b));
                case "DELETE users/wishlist": return withUser(auth, u -> store.wishlistDelete(u, b));
                // checkout
                case "GET users/stair_cost/available": return withUser(auth, u -> store.stairCosts());
                case "POST users/orders/create": return withUser(auth, u -> store.orderDays(u, b));
                case "POST users/copouns/check": return withUser(auth, u -> store.couponCheck(u, b));
                case "POST users/orders/get_total_price": {
                    // No try/catch in the app here: even the auth error carries every key it reads.
                    Store.User u = store.userByToken(auth);
                    return u == null ? authError(auth, store.orderTotals(null, b)) : store.orderTotals(u, b);
                }
                case "POST users/orders/store": return withUser(auth, u -> store.storeOrder(u, b));
                // orders
                case "GET users/orders": return withUser(auth, u -> store.ordersPage(u, false, q.get("page")));
                case "GET users/orders/old_orders": return withUser(auth, u -> store.ordersPage(u, true, q.get("page")));
                case "POST users/orders/show": return withUser(auth, u -> store.orderShow(u, b));
                case "POST users/orders/change_payment": return withUser(auth, u -> store.changePayment(u, b));
                case "POST users/orders/rate": return withUser(auth, u -> store.rate(u, b));
                case "GET users/cancel_reasons": return withUser(auth, u -> store.cancelReasons());
                case "POST users/cancel_order": return withUser(auth, u -> store.cancel(u, b));
                case "POST users/orders/pay": return withUser(auth, u -> store.pay(u, b));
                // wallet, points, notifications
                case "GET users/wallet": return withUser(auth, store::wallet);
                case "GET users/charge_wallet": return withUser(auth, u -> store.chargeWallet(u, q.get("amount")));
                case "GET users/points": return withUser(auth, store::points);
                case "POST users/points/exchange": return withUser(auth, u -> store.exchangePoints(u, b));
                case "GET users/notifications": return withUser(auth, store::notifications);
                default: break;
            }
            // routes with a path parameter
            if (method.equals("GET") && path.startsWith("categories/products/"))
                return store.categoryProducts(path.substring("categories/products/".length()));
            if (method.equals("GET") && path.startsWith("products/"))
                return store.productDetails(path.substring("products/".length()));
            if (method.equals("GET") && path.startsWith("users/orders/invoice/")) {
                String slug = path.substring("users/orders/invoice/".length());
                Store.User u = store.userByToken(auth);
                if (u == null) return authError(auth, null);
                String html = store.invoice(u, slug);
                return html != null ? html : Store.fail("الطلب غير موجود");
            }
        }
        return Store.fail("الرابط غير موجود: " + method + " /api/" + path);
    }

    /** Runs an endpoint for the user the Authorization header's token belongs to, or answers status:false. */
    private Object withUser(String auth, Function<Store.User, JsonObject> endpoint) {
        Store.User u = store.userByToken(auth);
        return u == null ? authError(auth, null) : endpoint.apply(u);
    }

    /** status:false for a missing or unknown token; extra keys of `shape` (if any) are kept. */
    private static JsonObject authError(String auth, JsonObject shape) {
        JsonObject o = shape != null ? shape : new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", auth == null || auth.isBlank() ? Store.NEED_LOGIN : Store.BAD_TOKEN);
        return o;
    }
}
