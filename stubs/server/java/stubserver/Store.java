// Backend stand-in of the app for local runs and tests: its data files and the state it keeps
// (clients, orders, card bindings, gifts, subscriptions).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data loaded from the class path folder /stubdata and the state of the stand-in.
 * Not thread-safe by itself: the server runs every request under the store's lock.
 */
public class Store {

    static final long DAY = 24L * 3600 * 1000;

    /** A refused request: the server answers 400 with {"description": message}. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    /** A product of the menu or of the gift list, with the venues where it is hidden. */
    static class Product {
        final JsonObject json;
        final Set<String> hiddenAt;
        final boolean subscription;

        Product(JsonObject json, Set<String> hiddenAt, boolean subscription) {
            this.json = json;
            this.hiddenAt = hiddenAt;
            this.subscription = subscription;
        }
    }

    /** A registered client. */
    public static class Client {
        public final String id;
        public String name = "", phone = "", email = "", androidId = "";
        public JsonObject groups;
        public double wallet;
        public int points;
        public int cups;
        public long subscriptionUntil;
        public long lastOrderTime;
        public boolean paypalBound;
        public final List<Long> geoPushes = new ArrayList<>();

        Client(String id, double wallet, int points) {
            this.id = id;
            this.wallet = wallet;
            this.points = points;
        }
    }

    /** A placed order. */
    public static class Order {
        public String orderId, number, clientId, venueId = "", address = "", reasonText = "", comment = "";
        /** The extra order fields of module 3, as sent. */
        public JsonObject extra;
        public int status, deliveryType, paymentType, points, cups, reasonId = -1;
        public double total, deliveryPrice, wallet;
        public long deliveryTime;
        public boolean confirmed;
        public JsonArray items = new JsonArray();
        String signature;
        final Map<String, Integer> stock = new HashMap<>();
    }

    /** A bound bank card. */
    public static class Binding {
        public String bindingId, clientId, pan, expiration, holder;
    }

    /** A gift bought for a friend. */
    public static class Gift {
        public String code, title, recipientName, recipientPhone, url;
    }

    /** A card binding started at the bank gateway. */
    static class CardForm {
        String orderId, clientId, returnUrl, pan, expiration, holder, bindingId;
    }

    final String base;
    final JsonObject settings, company, modules, paymentTypes, venues, menu, giftItems, news, promos,
            promoCodes, companies, tariffs, streets, remainders, invitation;
    final List<String> sharedIds = new ArrayList<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new HashMap<>();
    final Map<String, Client> clients = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Binding> bindings = new LinkedHashMap<>();
    final Map<String, CardForm> cardForms = new HashMap<>();
    final List<Gift> gifts = new ArrayList<>();
    private long nextClient = 1001, nextOrder = 700001, nextBinding = 1, nextCardForm = 1, nextGift = 1;
    private int nextNumber = 1;

    Store(String base) {
        this.base = base;
        settings = load("settings.json");
        company = load("company.json");
        modules = load("modules.json");
        paymentTypes = load("payment_types.json");
        venues = load("venues.json");
        menu = load("menu.json");
        giftItems = load("gifts.json");
        news = load("news.json");
        promos = load("promos.json");
        promoCodes = load("promo_codes.json");
        companies = load("companies.json");
        tariffs = load("tariffs.json");
        streets = load("streets.json");
        remainders = load("remainders.json");
        invitation = load("invitation.json");
        index(menu.getAsJsonArray("menu"), Collections.<String>emptySet(), false);
        for (JsonElement e : giftItems.getAsJsonArray("items")) {
            products.put(str(e.getAsJsonObject(), "id"),
                    new Product(e.getAsJsonObject(), Collections.<String>emptySet(), false));
        }
        for (JsonElement e : load("shared_gifts.json").getAsJsonArray("items")) sharedIds.add(e.getAsString());
    }

    /** Indexes categories and products; a product is hidden where it or any parent category is. */
    private void index(JsonArray cats, Set<String> hidden, boolean subscription) {
        for (JsonElement ce : cats) {
            JsonObject c = ce.getAsJsonObject();
            JsonObject info = c.getAsJsonObject("info");
            String id = str(info, "id");
            categories.put(id, c);
            Set<String> h = new HashSet<>(hidden);
            h.addAll(restrictedVenues(info));
            boolean sub = subscription || id.equals(str(settings, "subscription_category"));
            for (JsonElement pe : c.getAsJsonArray("items")) {
                JsonObject p = pe.getAsJsonObject();
                Set<String> ph = new HashSet<>(h);
                ph.addAll(restrictedVenues(p));
                products.put(str(p, "id"), new Product(p, ph, sub));
            }
            index(c.getAsJsonArray("categories"), h, sub);
        }
    }

    private static List<String> restrictedVenues(JsonObject o) {
        List<String> out = new ArrayList<>();
        JsonObject r = obj(o, "restrictions");
        for (JsonElement v : arr(r, "venues")) out.add(v.getAsString());
        return out;
    }

    // ---- data files ----

    static byte[] resource(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/stubdata/" + name)) {
            return in == null ? null : read(in);
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    String text(String name) {
        byte[] b = resource(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8).replace("{base}", base);
    }

    private JsonObject load(String name) {
        String t = text(name);
        if (t == null) throw new IllegalStateException("missing /stubdata/" + name);
        return JsonParser.parseString(t).getAsJsonObject();
    }

    // ---- JSON helpers: ids and numbers may come as strings or numbers ----

    static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key, double def) {
        return num(str(o, key), def);
    }

    static double num(String s, double def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** An object member, also when it was sent as JSON text. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) e = parse(e.getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** An array member, also when it was sent as JSON text; empty when absent. */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) e = parse(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonArray arr(String text) {
        JsonElement e = parse(text);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(String text) {
        JsonElement e = parse(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** An object of the given keys and values in turn. */
    static JsonObject of(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.US, "%.2f", v);
    }

    // ---- lookups ----

    JsonObject deliveryType(int id) {
        for (JsonElement e : company.getAsJsonArray("delivery_types")) {
            if ((int) num(e.getAsJsonObject(), "id", -2) == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject venue(String id) {
        for (JsonElement e : venues.getAsJsonArray("venues")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Stock of an item at a venue; null when not counted. */
    Long stock(String itemId, String venueId) {
        JsonObject r = obj(remainders, itemId);
        JsonElement v = r == null ? null : r.get(venueId);
        return v == null || v.isJsonNull() ? null : v.getAsLong();
    }

    private void addStock(String itemId, String venueId, long delta) {
        Long left = stock(itemId, venueId);
        if (left != null) remainders.getAsJsonObject(itemId).addProperty(venueId, left + delta);
    }

    boolean hasPaymentType(int type) {
        for (JsonElement e : paymentTypes.getAsJsonArray("payment_types")) {
            if ((int) num(e.getAsJsonObject(), "id", -2) == type) return true;
        }
        return false;
    }

    JsonObject tariff(String id) {
        for (JsonElement e : tariffs.getAsJsonArray("tariffs")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- clients ----

    /** The client's own invitation: its links and promo code carry its id; for no known client, the links alone. */
    JsonObject invitation(Client c) {
        JsonObject out = invitation.deepCopy(), share = out.getAsJsonObject("share_info");
        if (c == null) {
            share.remove("promo_code");
            return out;
        }
        for (JsonElement u : share.getAsJsonArray("urls")) {
            u.getAsJsonObject().addProperty("url", str(u.getAsJsonObject(), "url") + "?ref=" + c.id);
        }
        share.addProperty("promo_code", str(share, "promo_code") + c.id);
        return out;
    }

    Client client(String id) {
        return id == null ? null : clients.get(id);
    }

    Client known(String id) {
        Client c = client(id);
        if (c == null) throw new Refusal("Клиент не найден, перезапустите приложение");
        return c;
    }

    Client register(String clientId, String androidId) {
        Client c = client(clientId);
        if (c == null) {
            c = new Client(String.valueOf(nextClient++), num(settings, "start_wallet", 0),
                    (int) num(settings, "start_points", 0));
            clients.put(c.id, c);
        }
        if (androidId != null && !androidId.isEmpty()) c.androidId = androidId;
        return c;
    }

    Client byAndroidId(String androidId) {
        for (Client c : clients.values()) {
            if (!c.androidId.isEmpty() && c.androidId.equals(androidId)) return c;
        }
        return null;
    }

    int subscriptionDays(Client c) {
        long left = c.subscriptionUntil - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    // ---- orders ----

    Order lastOrder(String clientId) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).clientId.equals(clientId)) return orders.get(i);
        }
        return null;
    }

    Order order(String orderId) {
        for (Order o : orders) if (o.orderId.equals(orderId)) return o;
        return null;
    }

    /** Checks the order like check_order, takes the payment and stores it. */
    Order placeOrder(Client c, JsonObject req, Billing billing) {
        String signature = String.valueOf(req.get("delivery_type")) + str(req, "venue_id")
                + arr(req, "items") + arr(req, "gifts");
        Order last = lastOrder(c.id);
        if ("true".equals(str(req, "after_error")) && last != null && last.status == 0
                && signature.equals(last.signature)) {
            return last;
        }
        Pricing p = Pricing.check(this, c, req);
        if (!p.errors.isEmpty()) {
            List<String> texts = new ArrayList<>(p.errors);
            List<Pricing.Line> lines = new ArrayList<>(p.items);
            lines.addAll(p.gifts);
            for (Pricing.Line l : lines) {
                for (String e : l.errors) texts.add((l.product == null ? l.id : str(l.product.json, "title")) + ": " + e);
            }
            throw new Refusal(String.join("\n", texts));
        }
        JsonObject payment = obj(req, "payment");
        int type = (int) num(payment, "type_id", -1);
        double wallet = num(payment, "wallet", 0);
        if (!hasPaymentType(type)) throw new Refusal("Выберите способ оплаты");
        if (wallet < 0 || wallet > p.maxWallet + 0.005) throw new Refusal("Недостаточно средств на счёте");
        double due = p.total + p.delivery - wallet;
        if (type == 1) {
            Binding b = bindings.get(str(payment, "binding_id"));
            if (b == null || !b.clientId.equals(c.id)) throw new Refusal("Карта не привязана, привяжите карту заново");
            if (due > 0 && !billing.pays(c.id, "order", due)) throw new Refusal("Банк отклонил оплату картой");
        } else if (type == 4) {
            if (!c.paypalBound) throw new Refusal("PayPal не привязан");
            if (due > 0 && !billing.pays(c.id, "order", due)) throw new Refusal("PayPal отклонил оплату");
        }
        long now = System.currentTimeMillis();
        Order o = new Order();
        o.orderId = String.valueOf(nextOrder++);
        o.number = String.valueOf(nextNumber++);
        o.clientId = c.id;
        o.signature = signature;
        o.deliveryType = p.deliveryType;
        o.venueId = p.venueId;
        o.address = p.address;
        o.comment = str(req, "comment");
        o.paymentType = type;
        o.total = p.total;
        o.deliveryPrice = p.delivery;
        o.wallet = wallet;
        o.points = p.giftPoints;
        o.cups = p.cups;
        o.deliveryTime = p.readyAt(now, num(settings, "ready_minutes", 15));
        for (Pricing.Line l : p.items) o.items.add(l.history());
        for (Pricing.Line l : p.gifts) o.items.add(l.history());
        if (p.deliveryType != 2) {
            for (Pricing.Line l : p.items) {
                if (stock(l.id, o.venueId) == null) continue;
                Integer had = o.stock.get(l.id);
                o.stock.put(l.id, (had == null ? 0 : had) + l.quantity);
                addStock(l.id, o.venueId, -l.quantity);
            }
        }
        c.wallet -= wallet;
        c.points -= p.giftPoints;
        c.cups -= p.cups;
        c.lastOrderTime = now;
        orders.add(o);
        return o;
    }

    /** Cancels a new order of the client and gives back wallet, points, cups and stock. */
    Order returnOrder(String clientId, String orderId, int reasonId, String reasonText) {
        Order o = order(orderId);
        if (o == null || !o.clientId.equals(clientId)) throw new Refusal("Заказ не найден");
        if (o.status != 0) throw new Refusal("Этот заказ уже нельзя отменить");
        o.status = 2;
        o.reasonId = reasonId;
        o.reasonText = reasonText == null ? "" : reasonText;
        Client c = known(clientId);
        c.wallet += o.wallet;
        c.points += o.points;
        c.cups += o.cups;
        for (Map.Entry<String, Integer> e : o.stock.entrySet()) addStock(e.getKey(), o.venueId, e.getValue());
        return o;
    }

    // ---- subscriptions ----

    void buySubscription(Client c, String tariffId, String bindingId, Billing billing) {
        JsonObject t = tariff(tariffId);
        if (t == null) throw new Refusal("Тариф не найден");
        Binding b = bindings.get(bindingId);
        if (b == null || !b.clientId.equals(c.id)) throw new Refusal("Карта не привязана, привяжите карту заново");
        if (!billing.pays(c.id, "subscription", num(t, "price", 0))) throw new Refusal("Банк отклонил оплату абонемента");
        long now = System.currentTimeMillis();
        if (c.subscriptionUntil <= now) {
            c.subscriptionUntil = now;
            c.cups = 0;
        }
        c.subscriptionUntil += (long) num(t, "days", 0) * DAY;
        c.cups += (int) num(t, "amount", 0);
    }

    // ---- bank gateway (card binding) ----

    CardForm registerCard(String clientId, String returnUrl) {
        known(clientId);
        CardForm f = new CardForm();
        f.orderId = String.format("bind-%05d", nextCardForm++);
        f.clientId = clientId;
        f.returnUrl = returnUrl == null ? "" : returnUrl;
        cardForms.put(f.orderId, f);
        return f;
    }

    /** Records the card typed into the bank form; returns an error text or null. */
    String enterCard(CardForm f, String pan, String expiry, String holder) {
        pan = pan == null ? "" : pan.replaceAll("[ -]", "");
        if (!pan.matches("\\d{13,19}")) return "Неверный номер карты";
        String e = expiry == null ? "" : expiry.trim();
        String exp;
        if (e.matches("\\d{2}/\\d{2}")) exp = "20" + e.substring(3) + e.substring(0, 2);
        else if (e.matches("\\d{2}/\\d{4}")) exp = e.substring(3) + e.substring(0, 2);
        else if (e.matches("\\d{6}")) exp = e;
        else return "Неверный срок действия";
        int month = Integer.parseInt(exp.substring(4));
        if (month < 1 || month > 12) return "Неверный срок действия";
        if (holder == null || holder.trim().isEmpty()) return "Укажите владельца карты";
        f.pan = pan;
        f.expiration = exp;
        f.holder = holder.trim();
        return null;
    }

    /** Status of a binding; binds the card when one was entered and the billing pays the check. */
    JsonObject cardStatus(String orderId, Billing billing) {
        CardForm f = cardForms.get(orderId);
        if (f == null) return of("errorCode", 6, "errorMessage", "Заказ не найден");
        if (f.bindingId == null && f.pan != null && billing.pays(f.clientId, "card_binding", 1.0)) {
            Binding b = new Binding();
            b.bindingId = String.format("binding-%05d", nextBinding++);
            b.clientId = f.clientId;
            b.pan = f.pan.substring(0, 6) + "**" + f.pan.substring(f.pan.length() - 4);
            b.expiration = f.expiration;
            b.holder = f.holder;
            bindings.put(b.bindingId, b);
            f.bindingId = b.bindingId;
        }
        Binding b = f.bindingId == null ? null : bindings.get(f.bindingId);
        if (b == null) return of("errorCode", 2, "errorMessage", "Привязка карты отклонена банком");
        return of("errorCode", 0, "orderStatus", 2, "bindingId", b.bindingId, "pan", b.pan,
                "expiration", b.expiration, "cardholderName", b.holder);
    }

    // ---- gifts for friends ----

    Gift sendGift(Client c, JsonArray items, String totalSum, String bindingId, String recipientName,
                  String recipientPhone, Billing billing) {
        if (items.size() != 1) throw new Refusal("Выберите подарок");
        Pricing.Line l = Pricing.line(this, items.get(0), null);
        if (!sharedIds.contains(l.id) || !l.errors.isEmpty()) throw new Refusal("Этот товар нельзя подарить");
        double price = l.unit * l.quantity;
        if (Math.abs(num(totalSum, price) - price) > 0.005) throw new Refusal("Цена подарка изменилась, обновите список");
        if (recipientPhone == null || recipientPhone.trim().isEmpty()) throw new Refusal("Укажите телефон получателя");
        Binding b = bindings.get(bindingId);
        if (b == null || !b.clientId.equals(c.id)) throw new Refusal("Карта не привязана, привяжите карту заново");
        if (!billing.pays(c.id, "gift", price)) throw new Refusal("Банк отклонил оплату подарка");
        Gift g = new Gift();
        g.code = String.format("g%05d", nextGift++);
        g.title = str(l.product.json, "title");
        g.recipientName = recipientName == null ? "" : recipientName;
        g.recipientPhone = recipientPhone;
        g.url = base + "/gift/" + g.code;
        gifts.add(g);
        return g;
    }

    Gift gift(String code) {
        for (Gift g : gifts) if (g.code.equals(code)) return g;
        return null;
    }
}
