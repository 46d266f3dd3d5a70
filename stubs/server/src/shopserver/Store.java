// Part of the stand-in for the shop's backend (see ShopServer.java); not the real server.
package shopserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shop's whole state, held in memory: loaded from seed.json and changed by the API calls.
 * Each public-ish method is one endpoint and returns the JSON object to send. Not thread-safe:
 * ShopServer calls it under one lock.
 */
final class Store {

    // ------------------------------------------------------------------ records (seed + runtime)
    // Gson fills these from seed.json (snake_case keys -> camelCase fields); transient fields are
    // runtime state only.

    static final class Seed {
        Settings settings;
        Text aboutUs, usagePolicy;
        List<User> users = new ArrayList<>();
        List<Company> companies = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<Slider> sliders = new ArrayList<>();
        List<OfferCategory> offerCategories = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<StairCost> stairCosts = new ArrayList<>();
        List<CancelReason> cancelReasons = new ArrayList<>();
        List<PointsPackage> pointsPackages = new ArrayList<>();
        List<Driver> drivers = new ArrayList<>();
        List<Address> addresses = new ArrayList<>();
        List<SeedOrder> orders = new ArrayList<>();
        List<Tx> walletTransactions = new ArrayList<>();
        List<PointEntry> pointEntries = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
    }

    static final class Settings {
        String offersTitle = "العروض", offersLogo = "offers_logo";
        double cashbackPercent = 2, maxWalletCharge = 5000;
        int ordersPerPage = 5, deliveryDays = 3;
        List<TimeSlot> timeSlots = new ArrayList<>();
    }

    static final class Text { String title, content; }
    static final class TimeSlot { int id; String time; }

    static final class User {
        long id;
        String name, phone, password, email;
        double wallet;
        int points;
        List<Long> wishlist = new ArrayList<>();
        transient LinkedHashMap<Long, Integer> cart = new LinkedHashMap<>(); // product id -> quantity
        transient String androidToken, iosToken;
    }

    static final class Company {
        long id;
        String name, image, phone;
        double deliveryPrice, minDeliveryAmount, minAmount;
        int hasFreeDelivery, isSpecial;
    }

    static final class Category { long id; String name, slug, image, bannerImage; }

    static final class Product {
        long id, companyId, categoryId;
        String name, slug, description, size, unit, image;
        double price, newPrice, rate;
        int available = 1, rewardPoints;
        List<Long> featured = new ArrayList<>();
    }

    static final class Slider { long id; String image; long productId; }
    static final class OfferCategory { long id; String name; }

    static final class Offer {
        long id, offerCategoryId, productId;
        double price;
        double endsInHours;
        transient LocalDateTime endTime;
    }

    static final class Coupon {
        String code, type; // type: "percent" or "fixed"
        double amount, maxAmount, minOrder;
        int expiresInDays;
        transient LocalDateTime expiresAt;
    }

    static final class StairCost { int id, stairNo; double cost; }
    static final class CancelReason { int id; String reason, type; }
    static final class PointsPackage { int id; String name; int pointsAmount; double value; }
    static final class Driver { long id; String name, phone; }

    static final class Address {
        long id, userId;
        String name, description, latitude, longitude;
        int isDefault;
    }

    static final class SeedOrder {
        long id, userId, addressId;
        String status, paymentMethod, couponCode;
        List<Item> items = new ArrayList<>();
        int daysAgo, timeSlot = 1, stairNo;
        Long driverId;
        Integer cancelReasonId;
    }

    static final class Item { long productId; int quantity; }

    static final class Tx { long id, userId; String reason, createdAt; double amount; int daysAgo; }
    static final class PointEntry { long id, userId; String reason, createdAt; int amount, daysAgo; }
    static final class Notification { long id, userId; String title, body, createdAt; int daysAgo; } // userId 0 = everyone

    /** An order line, copied from the product when the order is made. */
    static final class Line { long productId; String name, image; double price; int quantity; }

    static final class Order {
        long id, userId, companyId;
        String slug, status, paymentMethod, checkoutId, couponCode, createdAt, deliveryDate, deliveryTime;
        String recipientName, recipientPhone, userNotes, stcPayNumber;
        Address address;                // a copy, so deleting the address keeps the order intact
        List<Line> lines = new ArrayList<>();
        Totals totals;
        boolean paid;
        int stepsBeforeCancel;          // how far the order got before it was cancelled
        CancelReason cancelReason;
        Driver driver;
        Double rateDriver, rateService;
    }

    /** A wallet charge started by users/charge_wallet and finished by users/orders/pay. */
    static final class Charge { String checkoutId; long userId; double amount; }

    static final class Totals {
        double subtotal, delivery, stairs, discount, total;
        String error; // a coupon or stair problem, null when all is fine
    }

    // ------------------------------------------------------------------ state

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final List<String> PAYMENT_METHODS = List.of("cash", "mada", "stc_pay", "credit_cards", "mada_online", "wallet");
    static final List<String> CANCELLABLE = List.of("waiting_for_payment", "pending", "approved", "processing", "driver_accepted");
    static final List<String> OLD_STATUSES = List.of("done", "rated", "cancelled_by_user", "cancelled_by_driver", "cancelled_by_admin");
    static final String[] STEPS = {"تم استلام الطلب", "تم قبول الطلب", "الطلب مع المندوب", "تم التوصيل"};

    static final String NEED_LOGIN = "يرجى تسجيل الدخول أولاً";
    static final String BAD_TOKEN = "انتهت صلاحية الجلسة، يرجى تسجيل الدخول مرة أخرى";

    private final String base;                 // "http://127.0.0.1:<port>/"
    private final SecureRandom random = new SecureRandom();
    private Seed s;
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<JsonObject> supportMessages = new ArrayList<>();
    private final Map<String, Charge> charges = new HashMap<>();
    private long nextAddressId, nextOrderId, nextTxId, nextPointId, nextNotificationId;

    Store(String baseUrl) { this.base = baseUrl; }

    /** Drops all state and reads the seed file again. */
    void load(Path seedFile) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            s = gson.fromJson(r, Seed.class);
        }
        if (s.settings == null) s.settings = new Settings();
        LocalDateTime now = LocalDateTime.now();
        tokens.clear(); orders.clear(); supportMessages.clear(); charges.clear();
        for (Offer o : s.offers) o.endTime = now.plusMinutes(Math.round(o.endsInHours * 60));
        for (Coupon c : s.coupons) c.expiresAt = now.plusDays(c.expiresInDays);
        long i = 0;
        for (Tx t : s.walletTransactions) { t.id = ++i; t.createdAt = TIME.format(now.minusDays(t.daysAgo)); }
        nextTxId = i;
        i = 0;
        for (PointEntry p : s.pointEntries) { p.id = ++i; p.createdAt = TIME.format(now.minusDays(p.daysAgo)); }
        nextPointId = i;
        i = 0;
        for (Notification n : s.notifications) { n.id = ++i; n.createdAt = TIME.format(now.minusDays(n.daysAgo)); }
        nextNotificationId = i;
        nextAddressId = s.addresses.stream().mapToLong(a -> a.id).max().orElse(0);
        for (SeedOrder so : s.orders) orders.add(seedOrder(so, now));
        nextOrderId = Math.max(1000, orders.stream().mapToLong(o -> o.id).max().orElse(0));
    }

    private Order seedOrder(SeedOrder so, LocalDateTime now) {
        Order o = new Order();
        o.id = so.id;
        o.userId = so.userId;
        o.slug = newSlug();
        o.status = so.status;
        o.paymentMethod = so.paymentMethod;
        o.couponCode = so.couponCode;
        LocalDateTime created = now.minusDays(so.daysAgo).minusHours(2);
        o.createdAt = TIME.format(created);
        o.deliveryDate = DATE.format(created.toLocalDate().plusDays(1));
        o.deliveryTime = slotLabel(so.timeSlot);
        o.address = copy(address(so.userId, so.addressId));
        User u = user(so.userId);
        o.recipientName = u.name;
        o.recipientPhone = u.phone;
        o.userNotes = "";
        LinkedHashMap<Long, Integer> items = new LinkedHashMap<>();
        for (Item it : so.items) items.put(it.productId, it.quantity);
        o.lines = lines(items, false);
        o.companyId = product(so.items.get(0).productId).companyId;
        o.totals = totals(items, so.couponCode, so.stairNo, false);
        o.paid = !so.status.startsWith("cancelled") && (so.status.equals("done") || so.status.equals("rated") || so.paymentMethod.equals("wallet"));
        if (so.driverId != null) o.driver = s.drivers.stream().filter(d -> d.id == so.driverId).findFirst().orElse(null);
        if (so.cancelReasonId != null) {
            o.cancelReason = cancelReason(so.cancelReasonId);
            o.stepsBeforeCancel = 1;
        }
        if (o.paymentMethod.equals("credit_cards") || o.paymentMethod.equals("mada_online")) o.checkoutId = newCheckoutId();
        return o;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = ok(message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    /** Builds a JSON object from key/value pairs; values may be String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** A body value as text, whether it was sent as a JSON string or a number; null if absent. */
    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        return e.getAsString();
    }

    static Long num(JsonObject b, String key) {
        Double d = dbl(str(b, key));
        return d == null ? null : (long) d.doubleValue();
    }

    static Double dbl(String v) {
        if (v == null || v.isBlank()) return null;
        try {
            double d = Double.parseDouble(v.trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean blank(String v) { return v == null || v.isBlank(); }
    static double r2(double v) { return Math.round(v * 100.0) / 100.0; }
    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    String img(String name) { return blank(name) ? "" : base + "images/" + name + ".png"; }

    private String newCheckoutId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        return sb.toString();
    }

    private String newSlug() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        return sb.toString();
    }

    private static String now() { return TIME.format(LocalDateTime.now()); }

    User user(long id) { return s.users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    Product product(long id) { return s.products.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    Company company(long id) { return s.companies.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    CancelReason cancelReason(long id) { return s.cancelReasons.stream().filter(c -> c.id == id).findFirst().orElse(null); }

    Address address(long userId, long id) {
        return s.addresses.stream().filter(a -> a.userId == userId && a.id == id).findFirst().orElse(null);
    }

    Order order(User u, long id) {
        return orders.stream().filter(o -> o.userId == u.id && o.id == id).findFirst().orElse(null);
    }

    /** The user an Authorization header belongs to ("Bearer " prefix optional), or null. */
    User userByToken(String header) {
        if (blank(header)) return null;
        String t = header.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        Long id = tokens.get(t);
        return id == null ? null : user(id);
    }

    private static Address copy(Address a) {
        Address c = new Address();
        c.id = a.id; c.userId = a.userId; c.name = a.name; c.description = a.description;
        c.latitude = a.latitude; c.longitude = a.longitude;
        return c;
    }

    private String slotLabel(int id) {
        return s.settings.timeSlots.stream().filter(t -> t.id == id).map(t -> t.time).findFirst().orElse("");
    }

    private Offer activeOffer(long productId) {
        LocalDateTime now = LocalDateTime.now();
        return s.offers.stream().filter(o -> o.productId == productId && o.endTime.isAfter(now)).findFirst().orElse(null);
    }

    /** The price a cart line pays: a running offer's price, else the product's new_price. */
    private double unitPrice(Product p, boolean withOffers) {
        Offer o = withOffers ? activeOffer(p.id) : null;
        return o != null ? o.price : p.newPrice;
    }

    private void addTx(User u, String reason, double amount) {
        Tx t = new Tx();
        t.id = ++nextTxId; t.userId = u.id; t.reason = reason; t.amount = r2(amount); t.createdAt = now();
        s.walletTransactions.add(t);
        u.wallet = r2(u.wallet + amount);
    }

    private void addPoints(User u, String reason, int amount) {
        PointEntry p = new PointEntry();
        p.id = ++nextPointId; p.userId = u.id; p.reason = reason; p.amount = amount; p.createdAt = now();
        s.pointEntries.add(p);
        u.points += amount;
    }

    private void notify(User u, String title, String body) {
        Notification n = new Notification();
        n.id = ++nextNotificationId; n.userId = u.id; n.title = title; n.body = body; n.createdAt = now();
        s.notifications.add(n);
    }

    // ------------------------------------------------------------------ JSON shapes

    JsonObject companyJson(Company c) {
        if (c == null) return null;
        return obj("id", c.id, "name", c.name, "image", img(c.image), "phone", c.phone,
                "delivery_price", c.deliveryPrice, "has_free_delivery", c.hasFreeDelivery,
                "min_delivery_amount", c.minDeliveryAmount, "min_amount", c.minAmount, "is_special", c.isSpecial);
    }

    JsonObject productJson(Product p, boolean withFeatured) {
        Company c = company(p.companyId);
        JsonObject o = obj("id", p.id, "name", p.name, "slug", p.slug, "description", p.description,
                "image", img(p.image), "price", p.price, "new_price", p.newPrice, "size", p.size, "unit", p.unit,
                "rate", p.rate, "available", p.available, "delivery_price", c == null ? 0.0 : c.deliveryPrice,
                "company_id", p.companyId, "category_id", p.categoryId, "company", companyJson(c),
                "characteristics", new JsonArray());
        if (withFeatured) {
            JsonArray f = new JsonArray();
            for (long id : p.featured) {
                Product fp = product(id);
                if (fp != null) f.add(productJson(fp, false));
            }
            o.add("featured_products", f);
        }
        return o;
    }

    JsonArray productsJson(List<Product> list) {
        JsonArray a = new JsonArray();
        for (Product p : list) a.add(productJson(p, false));
        return a;
    }

    /** Product lists come as data.data[] with paginator fields (one page holds everything). */
    JsonObject productPage(List<Product> list, String path) {
        return obj("current_page", 1, "last_page", 1, "per_page", Math.max(1, list.size()), "total", list.size(),
                "from", list.isEmpty() ? 0 : 1, "to", list.size(), "next_page_url", null, "prev_page_url", null,
                "path", base + "api/" + path, "data", productsJson(list));
    }

    JsonObject categoryJson(Category c) {
        return obj("id", c.id, "name", c.name, "slug", c.slug, "image", img(c.image), "banner_image", img(c.bannerImage));
    }

    JsonObject offerJson(Offer o) {
        return obj("id", o.id, "product_id", o.productId, "price", o.price, "end_time", TIME.format(o.endTime),
                "product", productJson(product(o.productId), false));
    }

    /** Offer categories with their running offers; categories left without offers are dropped. */
    JsonArray offerCategoriesJson() {
        LocalDateTime now = LocalDateTime.now();
        JsonArray cats = new JsonArray();
        for (OfferCategory c : s.offerCategories) {
            JsonArray offers = new JsonArray();
            for (Offer o : s.offers)
                if (o.offerCategoryId == c.id && o.endTime.isAfter(now) && product(o.productId) != null) offers.add(offerJson(o));
            if (offers.size() > 0) cats.add(obj("id", c.id, "name", c.name, "offers", offers));
        }
        return cats;
    }

    JsonObject addressJson(Address a) {
        return obj("id", a.id, "name", a.name, "description", a.description, "is_default", a.isDefault,
                "latitude", a.latitude, "longitude", a.longitude, "lat", a.latitude, "lng", a.longitude);
    }

    JsonArray cartJson(User u) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, Integer> e : u.cart.entrySet()) {
            Product p = product(e.getKey());
            int q = e.getValue();
            String reward = p.rewardPoints > 0 ? "تحصل على " + (p.rewardPoints * q) + " نقطة" : null;
            a.add(obj("id", p.id, "product_id", p.id, "quantity", q, "price", unitPrice(p, true), "reward", reward,
                    "product_name", p.name, "product_image", img(p.image), "company_id", p.companyId));
        }
        return a;
    }

    JsonObject userJson(User u) {
        return obj("id", u.id, "name", u.name, "phone", u.phone, "email", u.email);
    }

    JsonArray totalsList(Totals t) {
        JsonArray a = new JsonArray();
        a.add(obj("key", "سعر المنتجات", "value", money(t.subtotal)));
        a.add(obj("key", "رسوم التوصيل", "value", money(t.delivery)));
        if (t.stairs > 0) a.add(obj("key", "رسوم الدور", "value", money(t.stairs)));
        if (t.discount > 0) a.add(obj("key", "خصم الكوبون", "value", money(-t.discount)));
        a.add(obj("key", "الإجمالي", "value", money(t.total)));
        return a;
    }

    /** Status steps shown on an order: at most 4, is_active 0 = reached, 1 = still to come. */
    JsonArray statusesJson(Order o) {
        JsonArray a = new JsonArray();
        if (o.status.startsWith("cancelled")) {
            int reached = Math.max(1, Math.min(3, o.stepsBeforeCancel));
            for (int i = 0; i < reached; i++) a.add(step(o, i + 1, STEPS[i], 0));
            a.add(step(o, reached + 1, "تم إلغاء الطلب", 0));
            return a;
        }
        int reached = reachedSteps(o.status);
        for (int i = 0; i < STEPS.length; i++) {
            String label = (i == 0 && o.status.equals("waiting_for_payment")) ? "بانتظار الدفع" : STEPS[i];
            a.add(step(o, i + 1, label, i < reached ? 0 : 1));
        }
        return a;
    }

    private static JsonObject step(Order o, int id, String label, int isActive) {
        return obj("id", id, "order_id", o.id, "status", label, "is_active", isActive);
    }

    static int reachedSteps(String status) {
        switch (status) {
            case "pending": return 1;
            case "approved": case "processing": return 2;
            case "driver_accepted": return 3;
            case "done": case "rated": return 4;
            default: return 0; // waiting_for_payment
        }
    }

    JsonObject orderJson(Order o) {
        JsonArray products = new JsonArray();
        int count = 0;
        for (Line l : o.lines) {
            products.add(obj("id", l.productId, "name", l.name, "quantity", l.quantity, "price", l.price, "image", img(l.image)));
            count += l.quantity;
        }
        Address a = o.address;
        CancelReason cr = o.cancelReason;
        Driver d = o.driver;
        return obj("id", o.id, "slug", o.slug, "status", o.status, "statuses", statusesJson(o),
                "address", obj("id", a.id, "name", a.name, "description", a.description,
                        "latitude", a.latitude, "longitude", a.longitude, "lat", a.latitude, "lng", a.longitude),
                "products", products, "quantity", count, "price_details", totalsList(o.totals),
                "price", o.totals.subtotal, "delivery_price", o.totals.delivery, "stair_cost", o.totals.stairs,
                "discount", o.totals.discount, "vat", 0.0, "total_price", o.totals.total,
                "payment_method", o.paymentMethod, "is_paid", o.paid ? 1 : 0, "checkout_id", o.checkoutId,
                "copoun_code", o.couponCode, "created_at", o.createdAt, "delivery_date", o.deliveryDate,
                "delivery_time", o.deliveryTime, "recipient_name", o.recipientName, "recipient_phone", o.recipientPhone,
                "user_notes", o.userNotes, "company", companyJson(company(o.companyId)),
                "cancel_reason", cr == null ? null : obj("id", cr.id, "reason", cr.reason, "type", cr.type),
                "driver", d == null ? null : obj("id", d.id, "name", d.name, "phone", d.phone),
                "user_rate_driver", o.rateDriver, "user_rate_service", o.rateService);
    }

    // ------------------------------------------------------------------ prices

    private List<Line> lines(Map<Long, Integer> items, boolean withOffers) {
        List<Line> list = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : items.entrySet()) {
            Product p = product(e.getKey());
            Line l = new Line();
            l.productId = p.id; l.name = p.name; l.image = p.image; l.quantity = e.getValue();
            l.price = unitPrice(p, withOffers);
            list.add(l);
        }
        return list;
    }

    /** Coupon, or an error message. */
    private Object checkCoupon(String code, double subtotal) {
        Coupon c = s.coupons.stream().filter(x -> x.code.equalsIgnoreCase(code.trim())).findFirst().orElse(null);
        if (c == null) return "كود الخصم غير صحيح";
        if (!c.expiresAt.isAfter(LocalDateTime.now())) return "انتهت صلاحية كود الخصم";
        if (subtotal < c.minOrder) return "الحد الأدنى لاستخدام الكوبون " + money(c.minOrder) + " ريال";
        return c;
    }

    /** Order totals for some product lines; an invalid coupon or stair is left out and reported in error. */
    Totals totals(Map<Long, Integer> items, String couponCode, int stairNo, boolean withOffers) {
        Totals t = new Totals();
        Company company = null;
        for (Line l : lines(items, withOffers)) {
            t.subtotal += l.price * l.quantity;
            if (company == null) company = company(product(l.productId).companyId);
        }
        t.subtotal = r2(t.subtotal);
        if (company != null) {
            boolean free = company.hasFreeDelivery == 1 && t.subtotal >= company.minDeliveryAmount;
            t.delivery = free ? 0 : company.deliveryPrice;
        }
        if (stairNo > 0) {
            StairCost sc = s.stairCosts.stream().filter(x -> x.stairNo == stairNo).findFirst().orElse(null);
            if (sc == null) t.error = "رقم الدور غير متاح";
            else t.stairs = sc.cost;
        }
        if (!blank(couponCode)) {
            Object c = checkCoupon(couponCode, t.subtotal);
            if (c instanceof String) t.error = (String) c;
            else {
                Coupon cp = (Coupon) c;
                double d = cp.type.equals("percent") ? t.subtotal * cp.amount / 100.0 : cp.amount;
                if (cp.maxAmount > 0) d = Math.min(d, cp.maxAmount);
                t.discount = r2(Math.min(d, t.subtotal));
            }
        }
        t.total = r2(t.subtotal + t.delivery + t.stairs - t.discount);
        return t;
    }

    private Company cartCompany(User u) {
        return u.cart.isEmpty() ? null : company(product(u.cart.keySet().iterator().next()).companyId);
    }

    // ================================================================== endpoints

    // ---- public (no token)

    JsonObject navbarSettings() {
        return ok("", obj("about_us", obj("title", s.aboutUs.title, "content", s.aboutUs.content),
                "privacy_policy", obj("title", s.usagePolicy.title, "content", s.usagePolicy.content)));
    }

    JsonObject home() {
        JsonArray sliders = new JsonArray();
        for (Slider sl : s.sliders)
            sliders.add(obj("id", sl.id, "image", img(sl.image), "action_type", "product", "type_id", sl.productId,
                    "is_active", 1, "object", "slider"));
        JsonArray cats = new JsonArray();
        for (Category c : s.categories) cats.add(categoryJson(c));
        JsonArray offerCats = offerCategoriesJson();
        JsonObject offers = offerCats.size() == 0 ? null
                : obj("data", obj("title", s.settings.offersTitle), "logo", img(s.settings.offersLogo), "categories", offerCats);
        return ok("", obj("sliders", sliders, "categories", cats, "offers", offers));
    }

    JsonObject offers() {
        return ok("", offerCategoriesJson());
    }

    JsonObject allProducts() {
        return ok("", productPage(s.products, "all_products"));
    }

    JsonObject categoryProducts(String slugOrId) {
        Category c = s.categories.stream()
                .filter(x -> x.slug.equals(slugOrId) || String.valueOf(x.id).equals(slugOrId)).findFirst().orElse(null);
        if (c == null) return fail("القسم غير موجود");
        List<Product> list = new ArrayList<>();
        for (Product p : s.products) if (p.categoryId == c.id) list.add(p);
        return ok("", productPage(list, "categories/products/" + c.slug));
    }

    JsonObject productDetails(String id) {
        Double d = dbl(id);
        Product p = d == null ? null : product(d.longValue());
        if (p == null) return fail("المنتج غير موجود");
        return ok("", productJson(p, true));
    }

    JsonObject search(JsonObject b) {
        String k = str(b, "keyword");
        List<Product> list = new ArrayList<>();
        if (!blank(k)) {
            String q = k.trim().toLowerCase(Locale.ROOT);
            for (Product p : s.products)
                if (p.name.toLowerCase(Locale.ROOT).contains(q) || (p.description != null && p.description.toLowerCase(Locale.ROOT).contains(q)))
                    list.add(p);
        }
        return ok(list.isEmpty() ? "لا توجد نتائج" : "", productPage(list, "products/search"));
    }

    JsonObject support(JsonObject b) {
        String message = str(b, "message");
        if (blank(message)) return fail("يرجى كتابة نص الرسالة");
        JsonObject m = obj("id", supportMessages.size() + 1, "name", str(b, "name"), "phone", str(b, "phone"),
                "title", str(b, "title"), "message", message, "created_at", now());
        supportMessages.add(m);
        return ok("تم إرسال رسالتك بنجاح، سنتواصل معك قريباً", m);
    }

    List<JsonObject> supportMessages() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : supportMessages) out.add(m.deepCopy());
        return out;
    }

    JsonObject login(JsonObject b) {
        String phone = str(b, "phone"), password = str(b, "password");
        if (blank(phone) || blank(password)) return fail("يرجى إدخال رقم الجوال وكلمة المرور");
        User u = s.users.stream().filter(x -> x.phone.equals(phone.trim()) && x.password.equals(password)).findFirst().orElse(null);
        if (u == null) return fail("رقم الجوال أو كلمة المرور غير صحيحة");
        String token = newCheckoutId().toLowerCase(Locale.ROOT) + newCheckoutId().toLowerCase(Locale.ROOT);
        tokens.put(token, u.id);
        return ok("تم تسجيل الدخول بنجاح", obj("access_token", token, "user", userJson(u)));
    }

    // ---- user account

    JsonObject profile(User u) {
        JsonObject o = userJson(u);
        o.addProperty("wallet", u.wallet);
        o.addProperty("points", u.points);
        return ok("", o);
    }

    JsonObject updateToken(User u, JsonObject b) {
        String android = str(b, "android_token"), ios = str(b, "ios_token");
        if (blank(android) && blank(ios)) return fail("رمز الإشعارات مطلوب");
        if (!blank(android)) u.androidToken = android;
        if (!blank(ios)) u.iosToken = ios;
        return ok("تم تحديث رمز الإشعارات");
    }

    /** users/update: a password change when password fields are sent, else a profile update. */
    JsonObject update(User u, JsonObject b) {
        if (b.has("old_password") || b.has("password")) {
            String old = str(b, "old_password"), pw = str(b, "password"), confirm = str(b, "password_confirmation");
            if (old == null || !old.equals(u.password)) return fail("كلمة المرور الحالية غير صحيحة");
            if (pw == null || pw.length() < 6) return fail("كلمة المرور الجديدة يجب ألا تقل عن 6 أحرف");
            if (!pw.equals(confirm)) return fail("تأكيد كلمة المرور غير مطابق");
            u.password = pw;
            return ok("تم تغيير كلمة المرور بنجاح");
        }
        String name = str(b, "name"), phone = str(b, "phone"), email = str(b, "email");
        if (name != null && name.isBlank()) return fail("يرجى إدخال الاسم");
        if (phone != null) {
            if (!phone.trim().matches("05\\d{8}")) return fail("رقم الجوال غير صحيح");
            if (s.users.stream().anyMatch(x -> x != u && x.phone.equals(phone.trim()))) return fail("رقم الجوال مستخدم من قبل");
            u.phone = phone.trim();
        }
        if (name != null) u.name = name.trim();
        if (email != null) u.email = email.trim();
        return ok("تم تحديث البيانات بنجاح", userJson(u));
    }

    // ---- cart

    JsonObject cart(User u) {
        Company c = cartCompany(u);
        JsonObject o = ok(u.cart.isEmpty() ? "السلة فارغة" : "", cartJson(u));
        o.addProperty("min_amount", c == null ? 0.0 : c.minAmount);
        return o;
    }

    JsonObject cartAdd(User u, JsonObject b) {
        Long id = num(b, "product_id");
        Product p = id == null ? null : product(id);
        if (p == null) return fail("المنتج غير موجود");
        if (p.available == 0) return fail("المنتج غير متوفر حالياً");
        Company c = cartCompany(u);
        if (c != null && c.id != p.companyId)
            return fail("لا يمكن إضافة منتجات من متجر آخر إلى السلة، يرجى إفراغ السلة أولاً");
        u.cart.merge(p.id, 1, Integer::sum);
        return ok("تمت إضافة المنتج إلى السلة", cartJson(u));
    }

    JsonObject cartDecrease(User u, JsonObject b) {
        Long id = num(b, "product_id");
        if (id == null || !u.cart.containsKey(id)) return fail("المنتج غير موجود في السلة");
        int q = u.cart.get(id) - 1;
        if (q <= 0) u.cart.remove(id);
        else u.cart.put(id, q);
        return ok(q <= 0 ? "تم حذف المنتج من السلة" : "تم تعديل الكمية", cartJson(u));
    }

    JsonObject cartDelete(User u, JsonObject b) {
        Long id = num(b, "product_id");
        if (id == null || u.cart.remove(id) == null) return fail("المنتج غير موجود في السلة");
        return ok("تم حذف المنتج من السلة", cartJson(u));
    }

    JsonObject cartEmpty(User u) {
        u.cart.clear();
        return ok("تم إفراغ السلة", new JsonArray());
    }

    // ---- addresses

    JsonObject addresses(User u) {
        JsonArray a = new JsonArray();
        for (Address ad : s.addresses) if (ad.userId == u.id) a.add(addressJson(ad));
        return ok("", a);
    }

    JsonObject addressAdd(User u, JsonObject b) {
        String name = str(b, "name");
        Double lat = dbl(str(b, "lat") != null ? str(b, "lat") : str(b, "latitude"));
        Double lng = dbl(str(b, "lng") != null ? str(b, "lng") : str(b, "longitude"));
        if (blank(name)) return fail("يرجى إدخال اسم العنوان");
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) return fail("يرجى تحديد الموقع على الخريطة");
        Address a = new Address();
        a.id = ++nextAddressId;
        a.userId = u.id;
        a.name = name.trim();
        a.description = blank(str(b, "description")) ? "" : str(b, "description").trim();
        a.latitude = String.valueOf(lat);
        a.longitude = String.valueOf(lng);
        boolean first = s.addresses.stream().noneMatch(x -> x.userId == u.id);
        if (first || "1".equals(str(b, "is_default"))) makeDefault(u, a);
        s.addresses.add(a);
        return ok("تمت إضافة العنوان بنجاح", addressJson(a));
    }

    private void makeDefault(User u, Address a) {
        for (Address x : s.addresses) if (x.userId == u.id) x.isDefault = 0;
        a.isDefault = 1;
    }

    JsonObject addressDelete(User u, JsonObject b) {
        Long id = num(b, "address_id");
        Address a = id == null ? null : address(u.id, id);
        if (a == null) return fail("العنوان غير موجود");
        s.addresses.remove(a);
        if (a.isDefault == 1)
            s.addresses.stream().filter(x -> x.userId == u.id).findFirst().ifPresent(x -> x.isDefault = 1);
        return ok("تم حذف العنوان");
    }

    JsonObject addressMakeDefault(User u, JsonObject b) {
        Long id = num(b, "address_id");
        Address a = id == null ? null : address(u.id, id);
        if (a == null) return fail("العنوان غير موجود");
        makeDefault(u, a);
        return ok("تم تعيين العنوان الافتراضي");
    }

    // ---- wishlist

    JsonObject wishlist(User u) {
        List<Product> list = new ArrayList<>();
        for (long id : u.wishlist) if (product(id) != null) list.add(product(id));
        return ok(list.isEmpty() ? "المفضلة فارغة" : "", productsJson(list));
    }

    JsonObject wishlistAdd(User u, JsonObject b) {
        Long id = num(b, "product_id");
        if (id == null || product(id) == null) return fail("المنتج غير موجود");
        if (u.wishlist.contains(id)) return fail("المنتج موجود في المفضلة مسبقاً");
        u.wishlist.add(id);
        return ok("تمت إضافة المنتج إلى المفضلة");
    }

    JsonObject wishlistDelete(User u, JsonObject b) {
        Long id = num(b, "product_id");
        if (id == null || !u.wishlist.remove(id)) return fail("المنتج غير موجود في المفضلة");
        return ok("تم حذف المنتج من المفضلة");
    }

    // ---- checkout: stairs, days, coupon, totals, store

    JsonObject stairCosts() {
        JsonArray a = new JsonArray();
        for (StairCost sc : s.stairCosts) a.add(obj("id", sc.id, "stair_no", sc.stairNo, "cost", money(sc.cost)));
        return ok("", a);
    }

    /** The next N days (tomorrow first), each with the day's time slots. */
    List<JsonObject> deliveryDays() {
        String[] names = {"الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت", "الأحد"};
        List<JsonObject> days = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int i = 1; i <= s.settings.deliveryDays; i++) {
            LocalDate d = today.plusDays(i);
            JsonArray times = new JsonArray();
            for (TimeSlot t : s.settings.timeSlots) times.add(obj("id", t.id, "time", t.time));
            days.add(obj("id", i, "day", names[d.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()],
                    "date", DATE.format(d), "times", times));
        }
        return days;
    }

    JsonObject orderDays(User u, JsonObject b) {
        Long id = num(b, "address_id");
        if (id == null || address(u.id, id) == null) return fail("يرجى اختيار عنوان التوصيل");
        JsonArray a = new JsonArray();
        deliveryDays().forEach(a::add);
        return ok("", a);
    }

    JsonObject couponCheck(User u, JsonObject b) {
        String code = str(b, "copoun_code");
        if (blank(code)) return fail("يرجى إدخال كود الخصم");
        double subtotal = totals(u.cart, null, 0, true).subtotal;
        Object c = checkCoupon(code, subtotal);
        if (c instanceof String) return fail((String) c);
        Coupon cp = (Coupon) c;
        String what = cp.type.equals("percent") ? money(cp.amount) + "%" : money(cp.amount) + " ريال";
        return ok("تم تفعيل كود الخصم: خصم " + what, obj("copoun_code", cp.code, "type", cp.type,
                "amount", cp.amount, "max_amount", cp.maxAmount, "expires_at", TIME.format(cp.expiresAt)));
    }

    /** users/orders/get_total_price: the app reads the whole object with no null checks, so every key is always sent. */
    JsonObject orderTotals(User u, JsonObject b) {
        JsonObject o;
        if (u == null) {
            o = fail(NEED_LOGIN);
            o.add("total_prices", new JsonArray());
            o.addProperty("wallet_balance", 0.0);
            o.addProperty("casback_value", 0.0);
            o.add("casback_values", new JsonArray());
            return o;
        }
        Long stair = num(b, "stair_no");
        Totals t = totals(u.cart, str(b, "copoun_code"), stair == null ? 0 : stair.intValue(), true);
        if (u.cart.isEmpty()) o = fail("السلة فارغة");
        else if (t.error != null) o = fail(t.error);
        else o = ok("");
        double cashback = u.cart.isEmpty() ? 0 : r2(t.total * s.settings.cashbackPercent / 100.0);
        JsonArray cb = new JsonArray();
        if (cashback > 0) cb.add(obj("key", "استرداد نقدي " + money(s.settings.cashbackPercent) + "%", "value", money(cashback)));
        o.add("total_prices", u.cart.isEmpty() ? new JsonArray() : totalsList(t));
        o.addProperty("wallet_balance", u.wallet);
        o.addProperty("casback_value", cashback);
        o.add("casback_values", cb);
        o.addProperty("total", t.total);
        return o;
    }

    JsonObject storeOrder(User u, JsonObject b) {
        if (u.cart.isEmpty()) return fail("السلة فارغة");
        Long addressId = num(b, "address_id");
        Address a = addressId == null ? null : address(u.id, addressId);
        if (a == null) return fail("يرجى اختيار عنوان التوصيل");
        String date = str(b, "delivery_date");
        Double slot = dbl(str(b, "delivery_time"));
        boolean dayOk = deliveryDays().stream().anyMatch(d -> d.get("date").getAsString().equals(date));
        String label = slot == null ? "" : slotLabel(slot.intValue());
        if (!dayOk || label.isEmpty()) return fail("يرجى اختيار موعد التوصيل");
        String method = str(b, "payment_method");
        if (method == null || !PAYMENT_METHODS.contains(method)) return fail("يرجى اختيار طريقة الدفع");
        if (method.equals("stc_pay") && blank(str(b, "stc_pay_number"))) return fail("يرجى إدخال رقم جوال STC Pay");
        Long stair = num(b, "stair_no");
        int stairNo = stair == null ? 0 : stair.intValue();
        String coupon = str(b, "copoun_code");
        Totals t = totals(u.cart, coupon, stairNo, true);
        if (t.error != null) return fail(t.error);
        Company c = cartCompany(u);
        if (t.subtotal < c.minAmount) return fail("الحد الأدنى للطلب " + money(c.minAmount) + " ريال");
        if (method.equals("wallet") && u.wallet < t.total) return fail("رصيد المحفظة غير كافٍ لإتمام الطلب");

        Order o = new Order();
        o.id = ++nextOrderId;
        o.userId = u.id;
        o.companyId = c.id;
        o.slug = newSlug();
        o.address = copy(a);
        o.lines = lines(u.cart, true);
        o.totals = t;
        o.couponCode = blank(coupon) ? null : coupon.trim();
        o.paymentMethod = method;
        o.createdAt = now();
        o.deliveryDate = date;
        o.deliveryTime = label;
        o.recipientName = blank(str(b, "recipient_name")) ? u.name : str(b, "recipient_name").trim();
        o.recipientPhone = blank(str(b, "recipient_phone")) ? u.phone : str(b, "recipient_phone").trim();
        o.userNotes = blank(str(b, "user_notes")) ? "" : str(b, "user_notes");
        o.stcPayNumber = str(b, "stc_pay_number");
        setPayment(u, o, method);
        orders.add(o);
        u.cart.clear();
        notify(u, "تم استلام طلبك", "تم استلام الطلب رقم " + o.id + " بقيمة " + money(t.total) + " ريال.");
        String msg = o.status.equals("waiting_for_payment") ? "تم إنشاء الطلب رقم " + o.id + "، يرجى إتمام الدفع"
                : "تم إرسال طلبك رقم " + o.id + " بنجاح";
        return ok(msg, orderJson(o));
    }

    /** Applies a payment method: online methods wait for payment, wallet pays at once, the rest pay on delivery. */
    private void setPayment(User u, Order o, String method) {
        o.paymentMethod = method;
        o.checkoutId = null;
        if (method.equals("credit_cards") || method.equals("mada_online")) {
            o.checkoutId = newCheckoutId();
            o.status = "waiting_for_payment";
        } else {
            if (method.equals("wallet")) {
                addTx(u, "دفع الطلب رقم " + o.id, -o.totals.total);
                o.paid = true;
            }
            o.status = "pending";
        }
    }

    // ---- orders

    JsonObject ordersPage(User u, boolean old, String pageParam) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders)
            if (o.userId == u.id && OLD_STATUSES.contains(o.status) == old) list.add(o);
        list.sort(Comparator.comparingLong((Order o) -> o.id).reversed());
        int per = Math.max(1, s.settings.ordersPerPage);
        Double p = dbl(pageParam);
        int page = p == null ? 1 : Math.max(1, p.intValue());
        int last = Math.max(1, (list.size() + per - 1) / per);
        int from = (page - 1) * per;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + per); i++) data.add(orderJson(list.get(i)));
        String path = base + "api/users/orders" + (old ? "/old_orders" : "");
        return ok("", obj("current_page", page, "last_page", last, "per_page", per, "total", list.size(),
                "from", data.size() == 0 ? 0 : from + 1, "to", data.size() == 0 ? 0 : from + data.size(),
                "next_page_url", page < last ? path + "?page=" + (page + 1) : null,
                "prev_page_url", page > 1 ? path + "?page=" + (page - 1) : null,
                "first_page_url", path + "?page=1", "last_page_url", path + "?page=" + last,
                "path", path, "data", data));
    }

    JsonObject orderShow(User u, JsonObject b) {
        Long id = num(b, "order_id");
        Order o = id == null ? null : order(u, id);
        if (o == null) return fail("الطلب غير موجود");
        return ok("", orderJson(o));
    }

    JsonObject changePayment(User u, JsonObject b) {
        String slug = str(b, "slug"), method = str(b, "payment_method");
        Order o = orders.stream().filter(x -> x.userId == u.id && x.slug.equals(slug)).findFirst().orElse(null);
        if (o == null) return fail("الطلب غير موجود");
        if (method == null || !PAYMENT_METHODS.contains(method)) return fail("يرجى اختيار طريقة الدفع");
        if (o.paid || !(o.status.equals("waiting_for_payment") || o.status.equals("pending")))
            return fail("لا يمكن تغيير طريقة الدفع لهذا الطلب");
        if (method.equals("wallet") && u.wallet < o.totals.total) return fail("رصيد المحفظة غير كافٍ لإتمام الطلب");
        setPayment(u, o, method);
        return ok("تم تغيير طريقة الدفع بنجاح", orderJson(o));
    }

    JsonObject rate(User u, JsonObject b) {
        Long id = num(b, "order_id");
        Order o = id == null ? null : order(u, id);
        if (o == null) return fail("الطلب غير موجود");
        if (o.status.equals("rated")) return fail("تم تقييم هذا الطلب مسبقاً");
        if (!o.status.equals("done")) return fail("لا يمكن تقييم الطلب قبل توصيله");
        Double driver = dbl(str(b, "user_rate_driver")), service = dbl(str(b, "user_rate_service"));
        if (driver == null || service == null || driver < 0 || driver > 5 || service < 0 || service > 5)
            return fail("قيمة التقييم غير صحيحة");
        if (driver == 0 && service == 0) return fail("يرجى اختيار التقييم");
        o.rateDriver = driver;
        o.rateService = service;
        o.status = "rated";
        return ok("شكراً لتقييمك");
    }

    JsonObject cancelReasons() {
        JsonArray a = new JsonArray();
        for (CancelReason c : s.cancelReasons) a.add(obj("id", c.id, "reason", c.reason, "type", c.type));
        return ok("", a);
    }

    JsonObject cancel(User u, JsonObject b) {
        Long id = num(b, "order_id");
        Order o = id == null ? null : order(u, id);
        if (o == null) return fail("الطلب غير موجود");
        if (!CANCELLABLE.contains(o.status)) return fail("لا يمكن إلغاء هذا الطلب");
        Long reasonId = num(b, "cancel_reason_id");
        CancelReason r = reasonId == null ? null : cancelReason(reasonId);
        if (r == null) return fail("يرجى اختيار سبب الإلغاء");
        o.stepsBeforeCancel = reachedSteps(o.status);
        o.status = "cancelled_by_user";
        o.cancelReason = r;
        if (o.paid) {
            addTx(u, "استرداد قيمة الطلب رقم " + o.id, o.totals.total);
            o.paid = false;
        }
        notify(u, "تم إلغاء الطلب", "تم إلغاء الطلب رقم " + o.id + ": " + r.reason);
        return ok("تم إلغاء الطلب بنجاح");
    }

    /** The bill as an HTML page. Null if no such order. */
    String invoice(User u, String slug) {
        Order o = orders.stream().filter(x -> x.userId == u.id && x.slug.equals(slug)).findFirst().orElse(null);
        if (o == null) return null;
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html><html dir=\"rtl\" lang=\"ar\"><head><meta charset=\"utf-8\"><title>فاتورة</title></head>")
                .append("<body style=\"font-family:sans-serif\"><h2>فاتورة الطلب رقم ").append(o.id).append("</h2>")
                .append("<p>التاريخ: ").append(esc(o.createdAt)).append("</p>")
                .append("<p>العميل: ").append(esc(o.recipientName)).append(" - ").append(esc(o.recipientPhone)).append("</p>")
                .append("<p>العنوان: ").append(esc(o.address.name)).append(" - ").append(esc(o.address.description)).append("</p>")
                .append("<table border=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse\">")
                .append("<tr style=\"background:#eeeeee\"><th>المنتج</th><th>الكمية</th><th>السعر</th><th>المجموع</th></tr>");
        for (Line l : o.lines)
            h.append("<tr><td>").append(esc(l.name)).append("</td><td>").append(l.quantity).append("</td><td>")
                    .append(money(l.price)).append("</td><td>").append(money(l.price * l.quantity)).append("</td></tr>");
        h.append("</table><table cellpadding=\"4\">");
        for (JsonElement e : totalsList(o.totals)) {
            JsonObject t = e.getAsJsonObject();
            h.append("<tr><td>").append(esc(t.get("key").getAsString())).append("</td><td>")
                    .append(t.get("value").getAsString()).append(" ريال</td></tr>");
        }
        h.append("</table><p>طريقة الدفع: ").append(esc(o.paymentMethod)).append("</p></body></html>");
        return h.toString();
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- payment (the checkout stand-in answers "/v1/checkouts/<checkoutId>/payment")

    JsonObject chargeWallet(User u, String amountParam) {
        Double amount = dbl(amountParam);
        if (amount == null || amount <= 0) return fail("يرجى إدخال مبلغ صحيح");
        if (amount > s.settings.maxWalletCharge) return fail("الحد الأعلى للشحن " + money(s.settings.maxWalletCharge) + " ريال");
        Charge c = new Charge();
        c.checkoutId = newCheckoutId();
        c.userId = u.id;
        c.amount = r2(amount);
        charges.put(c.checkoutId, c);
        JsonObject checkout = obj("id", c.checkoutId, "ndc", c.checkoutId, "buildNumber", "stand-in",
                "timestamp", LocalDateTime.now().toString(),
                "result", obj("code", "000.200.100", "description", "successfully created checkout"));
        return ok("", obj("checkout", checkout, "amount", c.amount));
    }

    JsonObject pay(User u, JsonObject b) {
        String response = str(b, "response");
        if (blank(response)) return fail("بيانات الدفع غير صحيحة");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("checkouts/([^/?]+)").matcher(response);
        String checkoutId = m.find() ? m.group(1) : response.trim();
        Long orderId = num(b, "order_id");
        if (orderId != null && orderId != 0) {
            Order o = order(u, orderId);
            if (o == null) return fail("الطلب غير موجود");
            if (o.paid) return fail("تم دفع هذا الطلب مسبقاً");
            if (!o.status.equals("waiting_for_payment") || o.checkoutId == null) return fail("هذا الطلب لا ينتظر الدفع");
            if (!o.checkoutId.equals(checkoutId)) return fail("عملية الدفع لا تخص هذا الطلب");
            o.paid = true;
            o.status = "pending";
            notify(u, "تم الدفع", "تم دفع الطلب رقم " + o.id + " بنجاح.");
            return ok("تم دفع الطلب بنجاح", orderJson(o));
        }
        Charge c = charges.get(checkoutId);
        if (c == null || c.userId != u.id) return fail("عملية الدفع غير معروفة");
        charges.remove(checkoutId);
        addTx(u, "شحن المحفظة", c.amount);
        return ok("تم شحن المحفظة بمبلغ " + money(c.amount) + " ريال", obj("total", u.wallet));
    }

    // ---- wallet, points, notifications

    JsonObject wallet(User u) {
        JsonArray a = new JsonArray();
        s.walletTransactions.stream().filter(t -> t.userId == u.id)
                .sorted(Comparator.comparing((Tx t) -> t.createdAt).thenComparingLong(t -> t.id).reversed())
                .forEach(t -> a.add(obj("id", t.id, "reason", t.reason, "amount", t.amount, "created_at", t.createdAt)));
        return ok("", obj("total", u.wallet, "transactions", a));
    }

    JsonObject points(User u) {
        JsonArray packages = new JsonArray();
        for (PointsPackage p : s.pointsPackages)
            packages.add(obj("id", p.id, "name", p.name, "points_amount", p.pointsAmount, "value", p.value));
        JsonArray history = new JsonArray();
        s.pointEntries.stream().filter(p -> p.userId == u.id)
                .sorted(Comparator.comparing((PointEntry p) -> p.createdAt).thenComparingLong(p -> p.id).reversed())
                .forEach(p -> history.add(obj("id", p.id, "reason", p.reason,
                        "amount", (p.amount > 0 ? "+" : "") + p.amount, "created_at", p.createdAt)));
        return ok("", obj("total", u.points, "packages", packages, "point_packages", packages.deepCopy(), "points", history));
    }

    JsonObject exchangePoints(User u, JsonObject b) {
        Long id = num(b, "package_id");
        PointsPackage p = id == null ? null : s.pointsPackages.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (p == null) return fail("الباقة غير موجودة");
        if (u.points < p.pointsAmount) return fail("رصيد النقاط غير كافٍ لهذه الباقة");
        addPoints(u, "استبدال " + p.name, -p.pointsAmount);
        addTx(u, "استبدال نقاط: " + p.name, p.value);
        return ok("تم استبدال " + p.pointsAmount + " نقطة بمبلغ " + money(p.value) + " ريال في محفظتك",
                obj("points", u.points, "wallet", u.wallet));
    }

    JsonObject notifications(User u) {
        JsonArray a = new JsonArray();
        s.notifications.stream().filter(n -> n.userId == 0 || n.userId == u.id)
                .sorted(Comparator.comparing((Notification n) -> n.createdAt).thenComparingLong(n -> n.id).reversed())
                .forEach(n -> a.add(obj("id", n.id, "title", n.title, "body", n.body, "created_at", n.createdAt)));
        return ok("", a);
    }

}
