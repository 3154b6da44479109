// Backend stand-in of the app for local runs and tests: prices and checks an order against its
// menu (shared by /api/check_order and /api/order).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of checking an order: lines priced from the menu, totals, delivery price and errors.
 * A line costs (price + Σ single modifier price × quantity + chosen choice prices) × quantity.
 */
final class Pricing {

    /** One posted item priced from the menu. */
    static final class Line {
        final String id;
        final Store.Product product;
        final int quantity;
        double unit;
        final JsonArray single = new JsonArray(), group = new JsonArray(), substitutes = new JsonArray();
        final List<String> errors = new ArrayList<>();

        Line(String id, Store.Product product, int quantity) {
            this.id = id;
            this.product = product;
            this.quantity = quantity;
        }

        /** The item can't be had at the venue: offers the substitutes the menu names for it that are sold there. */
        void unavailableAt(Store s, String venueId, String error) {
            errors.add(error);
            for (JsonElement e : Store.arr(product.json, "substitutes")) {
                Store.Product p = s.products.get(Store.str(e.getAsJsonObject(), "item_id"));
                if (p != null && !p.hiddenAt.contains(venueId)) substitutes.add(e);
            }
        }

        /** The item as history shows it. */
        JsonObject history() {
            return Store.of("id", id, "title", Store.str(product.json, "title"), "price", unit, "quantity", quantity,
                    "pic", Store.str(product.json, "pic"), "group_modifiers", group, "single_modifiers", single);
        }
    }

    final List<String> errors = new ArrayList<>();
    final List<Line> items = new ArrayList<>(), gifts = new ArrayList<>();
    final JsonArray promos = new JsonArray();
    double total, delivery, maxWallet;
    int giftPoints, cups, deliveryType;
    String venueId = "", address = "", deliveryStr = "";
    long requestedTime;
    JsonObject slot;

    /**
     * Checks a request holding delivery_type, venue_id or address, items, gifts,
     * delivery_slot_id and time_picker_value (form fields of check_order, or the order object).
     */
    static Pricing check(Store s, Store.Client c, JsonObject req) {
        Pricing p = new Pricing();
        p.deliveryType = (int) Store.num(req, "delivery_type", -1);
        JsonObject type = s.deliveryType(p.deliveryType);
        p.requestedTime = parseTime(Store.str(req, "time_picker_value"));
        if (type == null) {
            p.errors.add("Выберите способ получения заказа");
        } else if (p.deliveryType == 2) {
            p.checkAddress(s, Store.obj(req, "address"));
        } else {
            p.venueId = Store.str(req, "venue_id");
            if (p.venueId.isEmpty()) p.errors.add("Выберите кафе");
            else if (s.venue(p.venueId) == null) p.errors.add("Кафе не найдено, выберите другое");
        }
        if (type != null) {
            JsonArray slots = Store.arr(type, "slots");
            String slot = Store.str(req, "delivery_slot_id");
            p.slot = slot(slots, slot);
            if (slots.size() > 0 && !slot.isEmpty() && p.slot == null) p.errors.add("Выберите время");
            if ("true".equals(Store.str(type, "time_required")) && p.requestedTime < 946684800000L) {
                p.errors.add("Укажите время доставки");
            }
        }
        String at = p.deliveryType == 2 || p.venueId.isEmpty() ? null : p.venueId;
        boolean unavailable = false;
        Map<String, Integer> need = new LinkedHashMap<>();
        for (JsonElement e : Store.arr(req, "items")) {
            Line l = line(s, e, at);
            p.items.add(l);
            if (l.product != null && l.product.subscription) p.cups += l.quantity;
            Integer had = need.get(l.id);
            need.put(l.id, (had == null ? 0 : had) + l.quantity);
        }
        for (Line l : p.items) {
            Long left = at == null ? null : s.stock(l.id, at);
            if (left != null && left < need.get(l.id)) l.unavailableAt(s, at, "Нет в наличии");
            if (l.errors.isEmpty()) p.total += l.unit * l.quantity;
            else unavailable = true;
        }
        for (JsonElement e : Store.arr(req, "gifts")) {
            Line l = line(s, e, at);
            p.gifts.add(l);
            if (l.product != null && Store.num(l.product.json, "points", 0) <= 0) l.errors.add("Это не подарок");
            if (l.errors.isEmpty()) p.giftPoints += (int) Store.num(l.product.json, "points", 0) * l.quantity;
            else unavailable = true;
        }
        if (p.items.isEmpty() && p.gifts.isEmpty()) p.errors.add("Добавьте в заказ хотя бы один товар");
        if (unavailable) p.errors.add("Некоторые товары недоступны, уберите их из заказа");
        if (p.giftPoints > c.points) p.errors.add("Недостаточно баллов для подарков");
        if (p.cups > 0 && (s.subscriptionDays(c) <= 0 || p.cups > c.cups)) {
            p.errors.add("Абонемент закончился: купите новый, чтобы заказать кофе по абонементу");
        }
        if (p.deliveryType == 2) {
            double free = Store.num(s.settings, "free_delivery_from", 0);
            if (p.total >= free) {
                p.deliveryStr = "Доставка бесплатная";
                p.promos.add(Store.of("text", "Бесплатная доставка при заказе от " + Store.money(free) + " руб."));
            } else {
                p.delivery = Store.num(s.settings, "delivery_price", 0);
                p.deliveryStr = "Доставка " + Store.money(p.delivery) + " руб., бесплатно при заказе от "
                        + Store.money(free) + " руб.";
            }
        }
        p.maxWallet = Math.max(0, Math.min(c.wallet, p.total));
        return p;
    }

    private void checkAddress(Store s, JsonObject street) {
        JsonObject a = Store.obj(street, "address");
        String city = Store.str(a, "city"), name = Store.str(a, "street"), home = Store.str(a, "home");
        if (a == null || name.isEmpty() || home.isEmpty()) {
            errors.add("Укажите адрес доставки: улицу и дом");
            return;
        }
        boolean served = false;
        for (JsonElement e : s.company.getAsJsonArray("cities")) served |= e.getAsString().equals(city);
        if (!served) errors.add("Доставка в город «" + city + "» не производится");
        String flat = Store.str(a, "flat");
        address = city + ", " + name + ", д. " + home + (flat.isEmpty() ? "" : ", кв. " + flat);
    }

    /** Prices one posted item ({item_id, quantity, single_modifiers, group_modifiers}). */
    static Line line(Store s, JsonElement e, String venueId) {
        JsonObject it = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        String id = Store.str(it, "item_id");
        Store.Product p = s.products.get(id);
        Line l = new Line(id, p, (int) Store.num(it, "quantity", 1));
        if (p == null) {
            l.errors.add("Товар больше не продаётся");
            return l;
        }
        if (l.quantity <= 0) l.errors.add("Неверное количество");
        if (venueId != null && p.hiddenAt.contains(venueId)) l.unavailableAt(s, venueId, "Недоступно в выбранном кафе");
        l.unit = Store.num(p.json, "price", 0);
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement se : Store.arr(it, "single_modifiers")) {
            JsonObject so = se.getAsJsonObject();
            String mid = Store.str(so, "single_modifier_id");
            int q = (int) Store.num(so, "quantity", 0);
            JsonObject m = byId(Store.arr(p.json, "single_modifiers"), "modifier_id", mid);
            if (m == null) {
                l.errors.add("Добавка недоступна");
                continue;
            }
            counts.put(mid, q);
            l.unit += Store.num(m, "price", 0) * q;
            l.single.add(Store.of("id", mid, "quantity", q));
        }
        for (JsonElement me : Store.arr(p.json, "single_modifiers")) {
            JsonObject m = me.getAsJsonObject();
            Integer q = counts.get(Store.str(m, "modifier_id"));
            int n = q == null ? 0 : q;
            if (n < Store.num(m, "min", 0) || n > Store.num(m, "max", Integer.MAX_VALUE)) {
                l.errors.add("«" + Store.str(m, "title") + "»: от " + Store.money(Store.num(m, "min", 0))
                        + " до " + Store.money(Store.num(m, "max", 0)));
            }
        }
        Map<String, String> chosen = new HashMap<>();
        for (JsonElement ge : Store.arr(it, "group_modifiers")) {
            JsonObject go = ge.getAsJsonObject();
            String gid = Store.str(go, "group_modifier_id"), choice = Store.str(go, "choice");
            JsonObject g = byId(Store.arr(p.json, "group_modifiers"), "modifier_id", gid);
            if (g == null) {
                l.errors.add("Модификатор недоступен");
                continue;
            }
            if (choice.equals("-1")) continue;
            JsonObject ch = byId(Store.arr(g, "choices"), "id", choice);
            if (ch == null) {
                l.errors.add("«" + Store.str(g, "title") + "»: вариант недоступен");
                continue;
            }
            chosen.put(gid, choice);
            l.unit += Store.num(ch, "price", 0);
            l.group.add(Store.of("id", gid, "choice", choice, "quantity", 1));
        }
        for (JsonElement ge : Store.arr(p.json, "group_modifiers")) {
            JsonObject g = ge.getAsJsonObject();
            if ("true".equals(Store.str(g, "required")) && !chosen.containsKey(Store.str(g, "modifier_id"))) {
                l.errors.add("Выберите: " + Store.str(g, "title"));
            }
        }
        return l;
    }

    /** The check_order answer. */
    JsonObject validation(Store.Client c) {
        JsonArray list = new JsonArray();
        List<Line> all = new ArrayList<>(items);
        all.addAll(gifts);
        for (Line l : all) list.add(Store.of("id", l.id, "errors", texts(l.errors), "substitutes", l.substitutes));
        return Store.of("valid", errors.isEmpty(), "errors", texts(errors), "promos", promos, "items", list,
                "total_sum", total, "delivery_sum", delivery, "delivery_str", deliveryStr,
                "max_wallet_payment", maxWallet, "wallet_balance", c.wallet, "full_points", c.points);
    }

    private static JsonArray texts(List<String> texts) {
        JsonArray a = new JsonArray();
        for (String t : texts) a.add(t);
        return a;
    }

    private static JsonObject byId(JsonArray a, String key, String id) {
        for (JsonElement e : a) {
            if (Store.str(e.getAsJsonObject(), key).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject slot(JsonArray a, String id) {
        for (JsonElement e : a) {
            if (Store.num(Store.str(e.getAsJsonObject(), "id"), -1) == Store.num(id, -2)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * When the order is ready: the chosen slot's minutes from now, or its start ("from", "HH:mm")
     * on the requested day, else the requested time; never sooner than the ready minutes from now.
     */
    long readyAt(long now, double readyMinutes) {
        long at = requestedTime;
        if (slot != null && slot.has("minutes")) {
            at = now + (long) (Store.num(slot, "minutes", 0) * 60000);
        } else if (slot != null && slot.has("from")) {
            at = parseTime(new SimpleDateFormat("yyyy-MM-dd ").format(new Date(requestedTime)) + Store.str(slot, "from") + ":00");
        }
        return Math.max(at, now + (long) (readyMinutes * 60000));
    }

    /** "yyyy-MM-dd HH:mm:ss" in the default time zone, as the app sends it; 0 when unreadable. */
    static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
