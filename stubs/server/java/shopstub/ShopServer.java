/*
 * Stand-in for the shop's backend web service (the WebService/index.php/<endpoint> calls the app makes), for the
 * tests and the start command. A small HTTP server on loopback with real state seeded from a plain data file
 * (stubs/server/shop-data.json) and changed by the requests. What the real service would text to a user (a new or
 * forgotten password) it prints on its console.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShopServer {
    /** The app cancels with status 6 and offers Cancel only below status 4. */
    private static final long CANCELLED = 6, CANCELLABLE_BELOW = 4;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JSONObject version;
    private final List<JSONObject> staticPages, users, addresses, categories, products, promocodes, statuses;
    private final List<JSONObject> orders = new ArrayList<>();
    /** consumer id -> ("product_id:product_opt_id" -> qty) */
    private final Map<Long, Map<String, Integer>> carts = new HashMap<>();
    /** imei -> gcm_key, user_type, device_type, consumer_id */
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Random random = new SecureRandom();
    private long nextUserId, nextAddressId, nextOrderId = 1001;
    private String lastPassword;
    private HttpServer server;

    public ShopServer(File dataFile) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            version = data.optJSONObject("version"); // null: the version table has no row
            staticPages = list(data, "staticPages");
            users = list(data, "users");
            addresses = list(data, "addresses");
            categories = list(data, "categories");
            products = list(data, "products");
            promocodes = list(data, "promocodes");
            statuses = list(data, "orderStatuses");
            orders.addAll(list(data, "orders"));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        statuses.sort(Comparator.comparingInt(s -> s.optInt("sequence")));
        for (JSONObject u : users) {
            nextUserId = Math.max(nextUserId, u.optLong("consumer_user_id") + 1);
        }
        for (JSONObject a : addresses) {
            nextAddressId = Math.max(nextAddressId, a.optLong("consumer_address_id") + 1);
        }
        for (JSONObject o : orders) {
            nextOrderId = Math.max(nextOrderId, o.optLong("order_id") + 1);
        }
    }

    /** Starts on loopback; port 0 takes a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(new File(args.length > 1 ? args[1] : "stubs/server/shop-data.json"));
        int port = shop.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop web service stand-in at http://"
                + shop.server.getAddress().getAddress().getHostAddress() + ":" + port + "/WebService/index.php/");
    }

    // Read-only views of the state, for the tests

    /** The password the server last "sent" (sign-up or forgot password). */
    public synchronized String lastPassword() {
        return lastPassword;
    }

    public synchronized int cartQty(long consumerId, long productId, long productOptId) {
        return cart(consumerId).getOrDefault(productId + ":" + productOptId, 0);
    }

    /** Test set-up: puts a cart line as addToCart would. */
    public synchronized void putInCart(long consumerId, long productId, long productOptId, int qty) {
        cart(consumerId).put(productId + ":" + productOptId, qty);
    }

    /** The push key registered by a device that this consumer used, or null. */
    public synchronized String deviceKey(long consumerId) {
        for (JSONObject d : devices.values()) {
            if (d.optLong("consumer_id") == consumerId && d.has("gcm_key")) {
                return d.optString("gcm_key");
            }
        }
        return null;
    }

    /** Each feedback as sent: consumer_id, name, mobile, feedback, type. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The order's current status id, or -1 for an unknown order. */
    public synchronized long orderStatus(String orderId) {
        JSONObject o = order(orderId);
        return o == null ? -1 : o.optLong("order_status_master_id");
    }

    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject res;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                res = route(path.substring(path.lastIndexOf('/') + 1), p);
            }
        } catch (Exception e) {
            res = new JSONObject(Map.of("status", "error", "message", "Server error: " + e));
        }
        byte[] body = res.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "checkUpdate": return checkUpdate(p);
            case "loginConsumer": return login(p);
            case "forgotConsumerPassword": return forgotPassword(p);
            case "registerConsumer": return register(p);
            case "registerDeviceId": return registerDevice(p);
            case "getCategory": return categories(p);
            case "getProducts": return products(p);
            case "getProductDetails": return productDetails(p);
            case "getCartProducts": return cartProducts(p);
            case "addToCart": return addToCart(p);
            case "getMyAddress": return myAddresses(p);
            case "addConsumerAddress": return addAddress(p);
            case "applyPromoCode": return applyPromoCode(p);
            case "placeOrder": return placeOrder(p);
            case "getPlacedOrder": return placedOrders(p);
            case "getPlacedOrderDetails": return orderDetails(p);
            case "orderCancel": return cancelOrder(p);
            case "getPromocodes": return promocodes(p);
            case "submitFeedback": return submitFeedback(p);
            default: return reply("error", "Unknown endpoint " + endpoint);
        }
    }

    // Start-up and users

    private JSONObject checkUpdate(Map<String, String> p) throws JSONException {
        String since = f(p, "maxdate");
        boolean all = !since.matches("\\d{4}-\\d{2}-\\d{2}.*");
        JSONArray pages = new JSONArray();
        for (JSONObject s : staticPages) {
            if (all || s.optString("modified").compareTo(since) > 0) {
                pages.put(s);
            }
        }
        return ok("", version == null ? new JSONArray() : new JSONArray().put(version)).put("staticArray", pages);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u = userByMobile(f(p, "mobile"));
        if (u == null || !u.optString("password").equals(f(p, "password"))) {
            return reply("error", "Invalid mobile number or password");
        }
        linkDevice(f(p, "imei"), u);
        return ok("Login successful", new JSONArray().put(obj("consumer_user_id", id(u), "mobile", u.optString("mobile"),
                "referral_code", u.optString("referral_code"), "email", u.optString("email"), "isactive", u.optInt("isactive"))));
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        JSONObject u = userByMobile(f(p, "mobile"));
        if (u == null) {
            return reply("error", "This mobile number is not registered");
        }
        u.put("password", sendPassword(u.optString("mobile")));
        return reply("ok", "A new password has been sent to your mobile");
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String mobile = f(p, "mobile").trim();
        if (mobile.isEmpty()) {
            return reply("error", "Please enter your mobile number");
        }
        if (userByMobile(mobile) != null) {
            return reply("error", "This mobile number is already registered");
        }
        long id = nextUserId++;
        JSONObject u = obj("consumer_user_id", id, "mobile", mobile, "password", sendPassword(mobile), "email", f(p, "email"),
                "referral_code", "REF" + id, "referred_by", f(p, "code"), "isactive", 1);
        users.add(u);
        linkDevice(f(p, "imei"), u);
        return reply("ok", "Registration successful. Your password has been sent to your mobile");
    }

    private JSONObject registerDevice(Map<String, String> p) throws JSONException {
        device(f(p, "imei")).put("gcm_key", f(p, "gcm_key")).put("user_type", f(p, "user_type")).put("device_type", f(p, "device_type"));
        return reply("ok", "Device registered");
    }

    // Catalogue and cart

    /** The active categories of the location asked for. */
    private JSONObject categories(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject c : categories) {
            if (c.optInt("isactive") == 1 && c.optString("location_id").equals(f(p, "location_id"))) {
                rows.put(c);
            }
        }
        return ok("", rows);
    }

    private JSONObject products(Map<String, String> p) throws JSONException {
        JSONObject u = user(f(p, "consumer_id"));
        String category = f(p, "id_category"), key = f(p, "key").trim().toLowerCase();
        int offset = num(f(p, "offset"), 0), limit = num(f(p, "limit"), 100), skipped = 0;
        JSONArray rows = new JSONArray();
        for (JSONObject pr : products) {
            if (pr.optInt("isactive") != 1 || !pr.optString("product_name").toLowerCase().contains(key)
                    || !(category.isEmpty() || category.equals("0") || category.equals(pr.optString("category_id")))) {
                continue;
            }
            if (skipped++ >= offset && rows.length() < limit) {
                rows.put(productRow(u, pr, currentOption(u, pr)));
            }
        }
        return ok("", rows);
    }

    private JSONObject productDetails(Map<String, String> p) throws JSONException {
        JSONObject pr = product(num(f(p, "product_id"), 0));
        if (pr == null) {
            return reply("error", "Product not found");
        }
        JSONObject opt = option(pr, num(f(p, "product_opt_id"), 0));
        JSONArray options = new JSONArray();
        for (JSONObject o : options(pr)) {
            options.put(obj("product_opt_id", o.optLong("product_opt_id"), "size", o.optString("size"), "unit", o.optString("unit")));
        }
        JSONObject u = user(f(p, "consumer_id"));
        JSONObject row = productRow(u, pr, opt != null ? opt : currentOption(u, pr));
        return ok("", new JSONArray().put(row.put("optionArray", options)));
    }

    private JSONObject cartProducts(Map<String, String> p) throws JSONException {
        JSONObject u = user(f(p, "consumer_id"));
        JSONArray rows = new JSONArray();
        if (u != null) {
            for (String line : cart(id(u)).keySet()) {
                String[] ids = line.split(":");
                JSONObject pr = product(Long.parseLong(ids[0])), opt = option(pr, Long.parseLong(ids[1]));
                JSONObject row = productRow(u, pr, opt);
                long qty = row.getLong("qty");
                rows.put(row.put("amount", "" + qty * opt.getLong("price")).put("disc_amount", "" + qty * row.getLong("discount_price")));
            }
        }
        return ok("", rows);
    }

    private JSONObject addToCart(Map<String, String> p) throws JSONException {
        JSONObject u = user(f(p, "consumer_id")), pr = product(num(f(p, "product_id"), 0));
        JSONObject opt = pr == null ? null : option(pr, num(f(p, "product_opt_id"), 0));
        int qty = num(f(p, "qty"), -1);
        if (u == null) {
            return reply("error", "Please sign in");
        }
        if (opt == null || qty < 0) {
            return reply("error", "Product not found");
        }
        String line = pr.optLong("product_id") + ":" + opt.optLong("product_opt_id");
        if (qty == 0) {
            cart(id(u)).remove(line);
        } else {
            cart(id(u)).put(line, qty);
        }
        return reply("ok", "Cart updated").put("qty", qty);
    }

    /** One catalogue row for a product with one of its options, and the consumer's cart qty for it. */
    private JSONObject productRow(JSONObject u, JSONObject pr, JSONObject opt) throws JSONException {
        JSONObject row = new JSONObject(pr.toString());
        row.remove("options");
        for (String k : new String[] {"product_opt_id", "product_opt_name", "size", "unit", "price", "discount"}) {
            row.put(k, opt.opt(k));
        }
        double discount = opt.optString("discount").isEmpty() ? 0 : Double.parseDouble(opt.optString("discount"));
        String line = pr.optLong("product_id") + ":" + opt.optLong("product_opt_id");
        return row.put("discount_price", "" + Math.round(opt.getLong("price") * (100 - discount) / 100))
                .put("qty", u == null ? 0 : cart(id(u)).getOrDefault(line, 0))
                .put("isactive", pr.optInt("isactive") == 1 && opt.optInt("isactive") == 1 ? 1 : 0);
    }

    /** The option this consumer has in the cart, else the first active one. */
    private JSONObject currentOption(JSONObject u, JSONObject pr) {
        for (JSONObject o : options(pr)) {
            if (u != null && cart(id(u)).containsKey(pr.optLong("product_id") + ":" + o.optLong("product_opt_id"))) {
                return o;
            }
        }
        for (JSONObject o : options(pr)) {
            if (o.optInt("isactive") == 1) {
                return o;
            }
        }
        return options(pr).get(0);
    }

    // Addresses

    private JSONObject myAddresses(Map<String, String> p) throws JSONException {
        JSONObject u = user(f(p, "id_user"));
        JSONArray rows = new JSONArray();
        for (JSONObject a : addresses) {
            if (u != null && a.optLong("consumer_user_id") == id(u) && (!f(p, "is_default").equals("1") || a.optInt("isdefault") == 1)) {
                rows.put(a);
            }
        }
        return ok("", rows);
    }

    private JSONObject addAddress(Map<String, String> p) throws JSONException {
        JSONObject a = json(f(p, "json"));
        JSONObject u = a == null ? null : user(a.optString("id_user"));
        if (u == null) {
            return reply("error", "Please sign in");
        }
        if (a.optString("name").trim().isEmpty() || a.optString("address").trim().isEmpty()) {
            return reply("error", "Please enter name and address");
        }
        boolean isDefault = a.optString("isdefault").equals("1");
        for (JSONObject other : addresses) {
            if (isDefault && other.optLong("consumer_user_id") == id(u)) {
                other.put("isdefault", 0);
            }
        }
        addresses.add(obj("consumer_address_id", nextAddressId++, "consumer_user_id", id(u), "name", a.optString("name"),
                "mobile", or(a.optString("mobile"), u.optString("mobile")), "email", or(a.optString("email"), u.optString("email")),
                "house_number", a.optString("house_number"), "building", a.optString("building"), "address", a.optString("address"),
                "latitude", a.optString("latitude"), "longitude", a.optString("longitude"),
                "location_id", num(a.optString("location_id"), 1), "isdefault", isDefault ? 1 : 0));
        return reply("ok", "Address saved successfully");
    }

    // Promo codes

    private JSONObject applyPromoCode(Map<String, String> p) throws JSONException {
        JSONObject code = null;
        for (JSONObject c : promocodes) {
            if (c.optString("promocode").equalsIgnoreCase(f(p, "promocode").trim()) && c.optInt("isactive") == 1) {
                code = c;
            }
        }
        if (code == null) {
            return reply("error", "Invalid promo code");
        }
        if (!valid(code)) {
            return reply("error", "This promo code has expired");
        }
        return ok("Promo code applied", new JSONArray().put(code));
    }

    /** The active, valid promo codes of the location asked for. */
    private JSONObject promocodes(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject c : promocodes) {
            if (c.optInt("isactive") == 1 && valid(c) && c.optString("location_id").equals(f(p, "location_id"))) {
                rows.put(c);
            }
        }
        return ok("", rows);
    }

    private static boolean valid(JSONObject code) {
        String today = LocalDate.now().toString();
        return code.optString("start_date").compareTo(today) <= 0 && code.optString("end_date").compareTo(today) >= 0;
    }

    // Orders

    private JSONObject placeOrder(Map<String, String> p) throws JSONException {
        JSONObject o = json(f(p, "json"));
        JSONObject u = o == null ? null : user(o.optString("consumer_user_id"));
        if (u == null) {
            return reply("error", "Please sign in");
        }
        JSONArray items = o.optJSONArray("productArray");
        if (items == null || items.length() == 0) {
            return reply("error", "Your cart is empty");
        }
        boolean ownAddress = false;
        for (JSONObject a : addresses) {
            ownAddress |= a.optLong("consumer_user_id") == id(u) && a.optString("consumer_address_id").equals(o.optString("consumer_address_id"));
        }
        if (!ownAddress) {
            return reply("error", "Please select a delivery address");
        }
        for (String k : new String[] {"promocode", "promo_code_details", "promocode_amount"}) {
            o.put(k, o.optString(k).equals("null") ? "" : o.optString(k));
        }
        String id = "" + nextOrderId++;
        o.put("order_id", id).put("created", now()).put("reason", "").put("history", new JSONArray());
        setStatus(o, statuses.get(0));
        orders.add(o);
        cart(id(u)).clear();
        linkDevice(o.optString("imei"), u);
        return reply("ok", "Your order has been placed successfully").put("order_id", id);
    }

    private JSONObject placedOrders(Map<String, String> p) throws JSONException {
        JSONObject u = user(f(p, "consumer_user_id"));
        int offset = num(f(p, "offset"), 0), limit = num(f(p, "limit"), 100), skipped = 0;
        JSONArray rows = new JSONArray();
        for (int i = orders.size() - 1; u != null && i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (o.optLong("consumer_user_id") == id(u) && skipped++ >= offset && rows.length() < limit) {
                rows.put(copy(o, "order_id", "consumer_address", "totalamount", "finalamount", "final_pay", "reason")
                        .put("plcaed_at", o.optString("created")).put("order_status", status(o).optString("statusname")));
            }
        }
        return ok("", rows);
    }

    private JSONObject orderDetails(Map<String, String> p) throws JSONException {
        JSONObject o = order(f(p, "order_id"));
        if (o == null) {
            return reply("error", "Order not found");
        }
        JSONObject row = copy(o, "order_id", "consumer_user_id", "consumer_address_id", "provider_id", "provider_address_id",
                "consumer_address", "consumer_latlong", "promocode", "promo_code_details", "promocode_amount", "created",
                "totalamount", "finalamount", "final_pay", "reason", "delivery_date", "delivery_charge");
        row.put("order_status", status(o).optString("statusname")).put("order_status_master_id", o.optLong("order_status_master_id"))
                .put("delivery_slot", o.optString("delivery_time_slot")).put("transactionid", o.optString("txnid")).put("delivered_time", "");
        JSONArray lines = new JSONArray(), items = o.getJSONArray("productArray");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i), pr = product(it.optLong("product_id"));
            JSONObject opt = pr == null ? null : option(pr, it.optLong("product_opt_id"));
            lines.put(copy(it, "product_id", "product_opt_id", "product_name", "discount", "discount_price", "qty", "amount")
                    .put("price", it.optString("product_price")).put("description", it.optString("product_details"))
                    .put("image", it.optString("product_image")).put("disc_amount", it.optString("discount_amount"))
                    .put("size", opt != null ? opt.optString("size") : it.optString("size_unit")).put("unit", opt != null ? opt.optString("unit") : "")
                    .put("provider_id", it.optString("supplier_id")).put("provider_loc", it.optString("supplier_address_id"))
                    .put("mapping_id", it.optString("category_id")));
        }
        JSONArray history = o.getJSONArray("history"), steps = new JSONArray();
        boolean cancelled = o.optLong("order_status_master_id") == CANCELLED;
        for (JSONObject s : statuses) {
            boolean reached = false;
            for (int i = 0; i < history.length(); i++) {
                reached |= history.getJSONObject(i).optString("o_status").equalsIgnoreCase(s.optString("statusname"));
            }
            if (s.optLong("id") == CANCELLED ? cancelled : !cancelled || reached) {
                steps.put(obj("statusname", s.optString("statusname"), "sequence", s.optString("sequence"), "created", ""));
            }
        }
        return ok("", new JSONArray().put(row.put("productArray", lines).put("orderHistory", history).put("statusArray", steps)));
    }

    private JSONObject cancelOrder(Map<String, String> p) throws JSONException {
        JSONObject o = order(f(p, "order_id")), u = user(f(p, "id_user"));
        if (o == null || u == null || o.optLong("consumer_user_id") != id(u)) {
            return reply("error", "Order not found");
        }
        if (o.optLong("order_status_master_id") >= CANCELLABLE_BELOW) {
            return reply("error", "This order can no longer be cancelled");
        }
        if (num(f(p, "value"), 0) != CANCELLED) {
            return reply("error", "Invalid order status");
        }
        o.put("reason", f(p, "reason"));
        for (JSONObject s : statuses) {
            if (s.optLong("id") == CANCELLED) {
                setStatus(o, s);
            }
        }
        return reply("ok", "Your order has been cancelled");
    }

    private void setStatus(JSONObject order, JSONObject status) throws JSONException {
        order.put("order_status_master_id", status.optLong("id"));
        order.getJSONArray("history").put(obj("o_status", status.optString("statusname"), "order_id", order.optString("order_id"), "created", now()));
    }

    private JSONObject status(JSONObject order) {
        for (JSONObject s : statuses) {
            if (s.optLong("id") == order.optLong("order_status_master_id")) {
                return s;
            }
        }
        return new JSONObject();
    }

    // Feedback

    private JSONObject submitFeedback(Map<String, String> p) throws JSONException {
        if (f(p, "feedback").trim().isEmpty()) {
            return reply("error", "Please enter your message");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        for (String k : new String[] {"consumer_id", "name", "mobile", "feedback", "type"}) {
            entry.put(k, f(p, k));
        }
        feedback.add(entry);
        return reply("ok", "Thank you! We have received your message");
    }

    // State helpers

    private JSONObject user(String id) {
        for (JSONObject u : users) {
            if (!id.isEmpty() && !id.equals("0") && u.optString("consumer_user_id").equals(id.trim())) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userByMobile(String mobile) {
        for (JSONObject u : users) {
            if (u.optString("mobile").equals(mobile.trim())) {
                return u;
            }
        }
        return null;
    }

    private static long id(JSONObject user) {
        return user.optLong("consumer_user_id");
    }

    /** Remembers the new password and "texts" it: printed on the console. */
    private String sendPassword(String mobile) {
        lastPassword = String.format("%06d", random.nextInt(1000000));
        System.out.println("SMS to " + mobile + ": Your password is " + lastPassword);
        return lastPassword;
    }

    private JSONObject device(String imei) {
        return devices.computeIfAbsent(imei, k -> new JSONObject());
    }

    private void linkDevice(String imei, JSONObject user) throws JSONException {
        if (!imei.isEmpty() && !imei.equals("null")) {
            device(imei).put("consumer_id", id(user));
        }
    }

    private Map<String, Integer> cart(long consumerId) {
        return carts.computeIfAbsent(consumerId, k -> new LinkedHashMap<>());
    }

    private JSONObject product(long productId) {
        for (JSONObject pr : products) {
            if (pr.optLong("product_id") == productId) {
                return pr;
            }
        }
        return null;
    }

    private static List<JSONObject> options(JSONObject pr) {
        return list(pr, "options");
    }

    private static JSONObject option(JSONObject pr, long optionId) {
        for (JSONObject o : options(pr)) {
            if (o.optLong("product_opt_id") == optionId) {
                return o;
            }
        }
        return null;
    }

    private JSONObject order(String orderId) {
        for (JSONObject o : orders) {
            if (o.optString("order_id").equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    // Plain helpers

    private static List<JSONObject> list(JSONObject data, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    /** A form body's fields, or a JSON object body's (a JSON request's parameters). */
    private static Map<String, String> form(String body) throws JSONException {
        Map<String, String> out = new HashMap<>();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, json.getString(key));
            }
            return out;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** A form field, "" when absent. */
    private static String f(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static int num(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** The given keys of a stored record, "" for a missing one. */
    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, from.has(k) ? from.opt(k) : "");
        }
        return o;
    }

    private static JSONObject reply(String status, String message) throws JSONException {
        return obj("status", status, "message", message);
    }

    private static JSONObject ok(String message, JSONArray rows) throws JSONException {
        return reply("ok", message).put("jsonArray", rows);
    }
}
