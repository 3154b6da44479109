// Backend stand-in of the app for local runs and tests: an HTTP server (JDK com.sun.net.httpserver)
// serving the endpoints the app calls, with its data in /stubdata on the class path.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Store.of;

/**
 * The backend stand-in: routes requests to the {@link Store} and answers JSON.
 * Start with {@link #start(int)}, point the app at {@link #baseUrl()}, stop with {@link #stop()}.
 */
public final class StubBackend {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private volatile Billing billing = Billing.UNPAID;
    private volatile String lastNamespace;

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(baseUrl());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the port (0 = a free port). */
    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Installs the payment service; the default declines every payment. */
    public void setBilling(Billing billing) {
        this.billing = billing == null ? Billing.UNPAID : billing;
    }

    /** The Namespace header of the last request that sent one. */
    public String lastNamespace() {
        return lastNamespace;
    }

    /** Serves one more company in the unified app's list, with the picture of the first. */
    public void addCompany(String name, String namespace) {
        synchronized (store) {
            JsonObject company = store.companies.getAsJsonArray("companies").get(0).getAsJsonObject().deepCopy();
            company.addProperty("name", name);
            company.addProperty("namespace", namespace);
            store.companies.getAsJsonArray("companies").add(company);
        }
    }

    /** The stored client, or null. */
    public Store.Client client(String clientId) {
        synchronized (store) {
            return store.client(clientId);
        }
    }

    /** Orders of a client, oldest first. */
    public List<Store.Order> orders(String clientId) {
        synchronized (store) {
            List<Store.Order> out = new ArrayList<>();
            for (Store.Order o : store.orders) if (o.clientId.equals(clientId)) out.add(o);
            return out;
        }
    }

    /** Bound cards of a client. */
    public List<Store.Binding> bindings(String clientId) {
        synchronized (store) {
            List<Store.Binding> out = new ArrayList<>();
            for (Store.Binding b : store.bindings.values()) if (b.clientId.equals(clientId)) out.add(b);
            return out;
        }
    }

    /** Gifts sent to friends. */
    public List<Store.Gift> gifts() {
        synchronized (store) {
            return new ArrayList<>(store.gifts);
        }
    }

    public static void main(String[] args) throws IOException {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.baseUrl());
    }

    // ---- HTTP ----

    /** One request: path, merged query and form parameters, headers. */
    private static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> params = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            decode(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                decode(new String(Store.read(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        /** client_id parameter, else the Client-Id header. */
        String clientId() {
            String id = get("client_id");
            if (id.isEmpty()) id = ex.getRequestHeaders().getFirst("Client-Id");
            return id == null ? "" : id;
        }
    }

    private static void decode(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String ns = ex.getRequestHeaders().getFirst("Namespace");
            if (ns != null) lastNamespace = ns;
            Req r = new Req(ex);
            synchronized (store) {
                try {
                    route(r);
                } catch (Store.Refusal e) {
                    send(ex, 400, "application/json; charset=utf-8", description(e.getMessage()));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "application/json; charset=utf-8", description("Ошибка сервера: " + e));
                }
            }
        } finally {
            ex.close();
        }
    }

    private static String description(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("description", text);
        return o.toString();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void json(Req r, JsonElement body) throws IOException {
        send(r.ex, 200, "application/json; charset=utf-8", body.toString());
    }

    private static void html(Req r, int code, String body) throws IOException {
        send(r.ex, code, "text/html; charset=utf-8", body);
    }

    // ---- routes ----

    private void route(Req r) throws IOException {
        Store s = store;
        String path = r.path;
        switch (path) {
            case "/api/register": {
                Store.Client c = s.register(r.get("client_id"), r.get("android_id"));
                json(r, of("client_id", c.id, "client_name", c.name, "client_email", c.email));
                return;
            }
            case "/api/company/info":
                json(r, s.company);
                return;
            case "/api/company/modules":
                json(r, modules(s.client(r.clientId())));
                return;
            case "/api/payment/payment_types":
                json(r, s.paymentTypes);
                return;
            case "/api/venues":
                json(r, venues(r.get("ll")));
                return;
            case "/api/menu":
                json(r, s.menu);
                return;
            case "/api/category": {
                JsonObject c = s.categories.get(r.get("category_id"));
                if (c == null) send(r.ex, 404, "application/json; charset=utf-8", description("Категория не найдена"));
                else json(r, of("category", c));
                return;
            }
            case "/api/news":
                json(r, s.news);
                return;
            case "/api/client":
                updateClient(r);
                return;
            case "/api/wallet/balance": {
                Store.Client c = s.client(r.clientId());
                json(r, of("balance", c == null ? 0 : c.wallet));
                return;
            }
            case "/api/check_order":
                checkOrder(r);
                return;
            case "/api/order":
                order(r);
                return;
            case "/api/history":
                history(r);
                return;
            case "/api/return":
                s.returnOrder(r.clientId(), r.get("order_id"), (int) Store.num(r.get("reason_id"), -1),
                        r.get("reason_text"));
                json(r, of("status", 2));
                return;
            case "/api/address/by_street":
                streets(r);
                return;
            case "/api/remainders": {
                JsonArray list = new JsonArray();
                JsonObject byVenue = Store.obj(s.remainders, r.get("item_id"));
                if (byVenue != null) {
                    for (Map.Entry<String, JsonElement> e : byVenue.entrySet()) {
                        list.add(of("venue_id", e.getKey(), "value", e.getValue()));
                    }
                }
                json(r, of("remainders", list));
                return;
            }
            case "/api/proxy/unified_app/companies":
                json(r, s.companies);
                return;
            case "/api/shared/gift/items": {
                JsonArray items = new JsonArray();
                for (String id : s.sharedIds) items.add(s.products.get(id).json);
                json(r, of("items", items));
                return;
            }
            case "/api/shared/gift/get_url":
                sendGift(r);
                return;
            case "/api/payment/paypal/bind": {
                Store.Client c = s.known(r.clientId());
                if (r.get("code").isEmpty()) throw new Store.Refusal("PayPal не передал код авторизации");
                if (!billing.pays(c.id, "paypal_bind", 0)) throw new Store.Refusal("PayPal отклонил привязку");
                c.paypalBound = true;
                json(r, of("success", true));
                return;
            }
            case "/api/subscription/tariffs":
                json(r, s.tariffs);
                return;
            case "/api/subscription/buy": {
                Store.Client c = s.known(r.clientId());
                s.buySubscription(c, r.get("tariff_id"), r.get("binding_id"), billing);
                json(r, of("success", true, "days", s.subscriptionDays(c), "amount", c.cups));
                return;
            }
            case "/api/subscription/info": {
                Store.Client c = s.client(r.clientId());
                json(r, of("days", c == null ? 0 : s.subscriptionDays(c), "amount", c == null ? 0 : c.cups));
                return;
            }
            case "/api/geo_push/add": {
                Store.Client c = s.client(r.clientId());
                if (c != null) c.geoPushes.add(System.currentTimeMillis());
                json(r, new JsonObject());
                return;
            }
            case "/api/set_order_success": {
                Store.Order o = s.order(r.get("order_id"));
                if (o != null) o.confirmed = true;
                json(r, new JsonObject());
                return;
            }
            case "/api/promo/gift/items":
                json(r, s.giftItems);
                return;
            case "/api/promo/list":
                json(r, s.promos);
                return;
            case "/api/promo_code/history":
                json(r, s.promoCodes);
                return;
            case "/api/shared/invitation/info":
                json(r, s.invitation(s.client(r.clientId())));
                return;
            case "/api/payment/register":
                cardRegister(r);
                return;
            case "/api/payment/status":
                json(r, s.cardStatus(r.get("orderId"), billing));
                return;
            case "/api/payment/reverse":
                json(r, s.cardForms.containsKey(r.get("orderId")) ? of("errorCode", 0)
                        : of("errorCode", 6, "errorMessage", "Заказ не найден"));
                return;
            case "/api/payment/unbind":
                json(r, s.bindings.remove(r.get("bindingId")) != null ? of("errorCode", 0)
                        : of("errorCode", 2, "errorMessage", "Связка не найдена"));
                return;
            case "/bank/form":
                bankForm(r);
                return;
            default:
                break;
        }
        if (path.matches("/docs/[a-z_]+\\.html")) {
            String page = s.text(path.substring(1));
            if (page != null) {
                html(r, 200, page);
                return;
            }
        } else if (path.startsWith("/img/")) {
            send(r.ex, 200, "image/png", Store.resource("pic.png"));
            return;
        } else if (path.startsWith("/gift/")) {
            Store.Gift g = s.gift(path.substring(6));
            if (g != null) {
                html(r, 200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h2>Вам подарок!</h2><p>"
                        + escape(g.title) + "</p><p>Покажите код <b>" + g.code + "</b> в любом нашем кафе.</p></body></html>");
                return;
            }
        }
        send(r.ex, 404, "application/json; charset=utf-8", description("Не найдено: " + path));
    }

    private JsonObject modules(Store.Client c) {
        JsonObject m = store.modules.deepCopy();
        for (JsonElement e : m.getAsJsonArray("modules")) {
            JsonObject info = Store.obj(e.getAsJsonObject(), "info");
            if ((int) Store.num(e.getAsJsonObject(), "type", -1) == 5 && info != null) {
                info.addProperty("last_order", c != null && c.lastOrderTime > 0);
                info.addProperty("last_order_timestamp", c == null ? 0 : c.lastOrderTime / 1000);
            }
        }
        return m;
    }

    private JsonObject venues(String ll) {
        JsonObject out = store.venues.deepCopy();
        String[] parts = ll.split(",");
        if (parts.length != 2) return out;
        double lat = Store.num(parts[0], 0), lon = Store.num(parts[1], 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : out.getAsJsonArray("venues")) {
            JsonObject v = e.getAsJsonObject();
            double km = distanceKm(lat, lon, Store.num(v, "lat", 0), Store.num(v, "lon", 0));
            v.addProperty("distance", Math.round(km * 1000) / 1000.0);
            list.add(v);
        }
        Collections.sort(list, Comparator.comparingDouble(v -> v.get("distance").getAsDouble()));
        JsonArray sorted = new JsonArray();
        for (JsonObject v : list) sorted.add(v);
        out.add("venues", sorted);
        return out;
    }

    /** Haversine distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void updateClient(Req r) throws IOException {
        Store.Client c = store.client(r.clientId());
        if (c == null && !r.get("android_id").isEmpty()) c = store.byAndroidId(r.get("android_id"));
        if (c == null) throw new Store.Refusal("Клиент не найден, перезапустите приложение");
        if (r.params.containsKey("client_name")) c.name = r.get("client_name");
        if (r.params.containsKey("client_phone")) c.phone = r.get("client_phone");
        if (r.params.containsKey("client_email")) c.email = r.get("client_email");
        if (r.params.containsKey("groups")) c.groups = Store.obj(r.get("groups"));
        json(r, of("success", true));
    }

    /** Form fields of check_order as one request object; JSON text fields are parsed. */
    private void checkOrder(Req r) throws IOException {
        JsonObject req = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            JsonElement parsed = e.getValue().startsWith("{") || e.getValue().startsWith("[")
                    ? Store.parse(e.getValue()) : null;
            req.add(e.getKey(), parsed != null ? parsed : new JsonPrimitive(e.getValue()));
        }
        Store.Client c = store.client(r.clientId());
        if (c == null) c = new Store.Client("", 0, 0);
        json(r, Pricing.check(store, c, req).validation(c));
    }

    private void order(Req r) throws IOException {
        JsonObject order = Store.obj(r.get("order"));
        if (order == null) throw new Store.Refusal("Не удалось прочитать заказ, попробуйте снова");
        JsonObject client = Store.obj(order, "client");
        String id = Store.str(client, "id");
        if (id.isEmpty()) id = r.clientId();
        Store.Order o = store.placeOrder(store.known(id), order, billing);
        o.extra = Store.obj(r.get("extra_order_field"));
        json(r, of("order_id", o.orderId, "number", o.number,
                "delivery_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.deliveryTime)),
                "show_share", Store.obj(store.company, "share_invitation").get("enabled").getAsBoolean()));
    }

    private void history(Req r) throws IOException {
        JsonArray list = new JsonArray();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            Store.Order o = store.orders.get(i);
            if (!o.clientId.equals(r.clientId())) continue;
            list.add(of("order_id", o.orderId, "number", o.number, "status", o.status, "total", o.total,
                    "delivery_price", o.deliveryPrice, "delivery_time", o.deliveryTime,
                    "delivery_type", o.deliveryType, "venue_id", o.venueId, "address", o.address,
                    "payment_type", o.paymentType, "items", o.items));
        }
        json(r, of("orders", list));
    }

    private void streets(Req r) throws IOException {
        JsonArray list = new JsonArray();
        String city = r.get("city"), part = r.get("street").trim().toLowerCase(new Locale("ru"));
        JsonArray known = Store.arr(store.streets, city);
        for (JsonElement e : known) {
            JsonObject st = e.getAsJsonObject();
            String name = Store.str(st, "street");
            if (!name.toLowerCase(new Locale("ru")).contains(part)) continue;
            list.add(of("address", of("city", city, "street", name, "home", "", "flat", ""),
                    "coordinates", of("lat", Store.num(st, "lat", 0), "lon", Store.num(st, "lon", 0)),
                    "comment", ""));
        }
        json(r, of("streets", list));
    }

    private void sendGift(Req r) throws IOException {
        try {
            Store.Client c = store.known(r.clientId());
            Store.Gift g = store.sendGift(c, Store.arr(r.get("items")), r.get("total_sum"),
                    r.get("binding_id"), r.get("recipient_name"), r.get("recipient_phone"), billing);
            String from = c.name.isEmpty() ? "друга" : c.name;
            String to = g.recipientName.isEmpty() ? "" : g.recipientName + ", ";
            json(r, of("success", true, "sms_text", to + "вам подарок от " + from + ": " + g.title
                    + ". Получите его по ссылке " + g.url, "description", ""));
        } catch (Store.Refusal e) {
            json(r, of("success", false, "sms_text", "", "description", e.getMessage()));
        }
    }

    private void cardRegister(Req r) throws IOException {
        if (store.client(r.clientId()) == null) {
            json(r, of("errorCode", 5, "errorMessage", "Клиент не найден"));
            return;
        }
        Store.CardForm f = store.registerCard(r.clientId(), r.get("return_url"));
        json(r, of("orderId", f.orderId, "formUrl", baseUrl() + "/bank/form?orderId=" + f.orderId));
    }

    /** The bank page: GET shows the card form, POST records the card and returns to return_url. */
    private void bankForm(Req r) throws IOException {
        Store.CardForm f = store.cardForms.get(r.get("orderId"));
        if (f == null) {
            html(r, 404, "<!DOCTYPE html><html><body><p>Заказ не найден</p></body></html>");
            return;
        }
        String error = "";
        if ("POST".equalsIgnoreCase(r.ex.getRequestMethod())) {
            String e = store.enterCard(f, r.get("pan"), r.get("expiry"), r.get("holder"));
            if (e == null) {
                String to = f.returnUrl + (f.returnUrl.contains("?") ? "&" : "?") + "orderId="
                        + URLEncoder.encode(f.orderId, "UTF-8");
                r.ex.getResponseHeaders().set("Location", to);
                send(r.ex, 302, "text/html; charset=utf-8", "");
                return;
            }
            error = e;
        }
        html(r, 200, store.text("bank_form.html").replace("{orderId}", escape(f.orderId)).replace("{error}", escape(error)));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
