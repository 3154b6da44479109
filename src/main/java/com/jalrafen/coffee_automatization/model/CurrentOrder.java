/*
 * Holds the order being built and sent: basket lines, totals, client, comment, device data and
 * payment. All are mapped to JSON by LoganSquare, with snake_case keys where a name is given.
 * Lines go in through addItem and addGifts, which merge lines with equal keys. repeat fills a
 * fresh order from a past one by looking products up in the cached menu. getFullPrice, getCount
 * and getGiftsBalance recompute their sums on each call, so they follow any list replaced through
 * the setters.
 */
package com.jalrafen.coffee_automatization.model;

import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.cache.LoadedData;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket and the order built from it. items are bought for money, gifts for points, and
 * orderGifts are the gifts a validation grants. All three lists start empty.
 */
@JsonObject
public class CurrentOrder {

    @JsonField(name = "order_id")
    private String orderID;

    @JsonField(name = "venue_id")
    private String venueID;

    /**
     * Stored as given; no method here computes total or delivery from the lines.
     */
    @JsonField
    private double total;

    @JsonField
    private double delivery;

    @JsonField
    private List<CurrentOrderItem> items = new ArrayList<>();

    @JsonField
    private List<CurrentOrderItem> gifts = new ArrayList<>();

    @JsonField(name = "order_gifts")
    private List<CurrentOrderItem> orderGifts = new ArrayList<>();

    @JsonField
    private Client client;

    @JsonField
    private String comment;

    @JsonField(name = "device_type")
    private int deviceType;

    /**
     * "latitude,longitude" of the device.
     */
    @JsonField
    private String coordinates;

    @JsonField
    private Payment payment;

    /**
     * Rebuilds a basket from a past order against the current menu: each item still in the menu is
     * taken at today's price with the modifiers that can still be resolved. Returns null when the
     * menu is missing or none of the items is left.
     */
    public static CurrentOrder repeat(Context context, OrderHistory history) {
        // The cached menu is read, not loaded from the network.
        Menu menu = LoadedData.getMenu(context);
        if (menu == null || history.getItems() == null) {
            return null;
        }
        CurrentOrder order = new CurrentOrder();
        for (OrderHistoryItem historyItem : history.getItems()) {
            // Products no longer in the menu are skipped, and the rest of the order is still
            // rebuilt.
            Product product = OrderHistoryModifier.findProduct(menu.getMenu(), historyItem.getId());
            if (product == null) {
                continue;
            }
            CurrentOrderItem item = new CurrentOrderItem();
            item.copyFromProduct(product);
            // Only the quantity is taken from the history; price and other data come from the
            // current product.
            item.setQuantity(historyItem.getQuantity());
            List<GroupModifier> groups = new ArrayList<>();
            if (historyItem.getGroupModifiers() != null) {
                for (OrderHistoryModifier modifier : historyItem.getGroupModifiers()) {
                    // A modifier that cannot be resolved returns null and is dropped, while the
                    // item itself is kept.
                    GroupModifier group = modifier.getGroupModifier(context, product.getId(), menu.getMenu());
                    if (group != null) {
                        groups.add(group);
                    }
                }
            }
            List<SingleModifier> singles = new ArrayList<>();
            if (historyItem.getSingleModifiers() != null) {
                for (OrderHistoryModifier modifier : historyItem.getSingleModifiers()) {
                    SingleModifier single = modifier.getSingleModifier(context, product.getId(), menu.getMenu());
                    if (single != null) {
                        singles.add(single);
                    }
                }
            }
            item.setGroupModifiers(groups);
            item.setSingleModifiers(singles);
            // A product with 0 points is bought for money; any other value makes it a gift. A
            // product worth 30 points goes to gifts.
            if (product.getPoints() == 0) {
                // Merging means two history lines with the same product and modifiers become one
                // line with their quantities summed.
                order.addItem(item);
            } else {
                order.addGifts(item);
            }
        }
        // null only when both lists are empty; orderGifts plays no part in this.
        return order.items.isEmpty() && order.gifts.isEmpty() ? null : order;
    }

    /**
     * Adds the item, or adds its quantity to a line with the same product and modifiers.
     */
    public void addItem(CurrentOrderItem item) {
        add(items, item);
    }

    public void addGifts(CurrentOrderItem item) {
        add(gifts, item);
    }

    /**
     * The first line with an equal key() absorbs the quantity, and the passed item is then
     * discarded. A line with quantity 2 plus an equal item with quantity 1 becomes 3.
     */
    private static void add(List<CurrentOrderItem> list, CurrentOrderItem item) {
        for (CurrentOrderItem line : list) {
            if (line.key().equals(item.key())) {
                line.setQuantity(line.getQuantity() + item.getQuantity());
                return;
            }
        }
        list.add(item);
    }

    /**
     * Sum of the items for money: (price + modifiers) × quantity each.
     */
    public double getFullPrice() {
        // Only items count; gifts are paid in points. A unit price of 180 at quantity 2 adds 360.
        double sum = 0;
        for (CurrentOrderItem item : items) {
            sum += item.unitPrice() * item.getQuantity();
        }
        return sum;
    }

    /**
     * Number of units among items and gifts.
     */
    public int getCount() {
        int count = 0;
        for (CurrentOrderItem item : items) {
            count += item.getQuantity();
        }
        // setGifts can store null, so gifts is checked before looping.
        if (gifts != null) {
            for (CurrentOrderItem gift : gifts) {
                count += gift.getQuantity();
            }
        }
        return count;
    }

    /**
     * Points held by the gifts: points × quantity each.
     */
    public int getGiftsBalance() {
        // A gift of 30 points at quantity 2 adds 60.
        int points = 0;
        if (gifts != null) {
            for (CurrentOrderItem gift : gifts) {
                points += gift.getPoints() * gift.getQuantity();
            }
        }
        return points;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDelivery() {
        return delivery;
    }

    public void setDelivery(double delivery) {
        this.delivery = delivery;
    }

    public List<CurrentOrderItem> getItems() {
        return items;
    }

    /**
     * Replaces the list itself; later addItem calls add to the list passed here.
     */
    public void setItems(List<CurrentOrderItem> items) {
        this.items = items;
    }

    public List<CurrentOrderItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<CurrentOrderItem> gifts) {
        this.gifts = gifts;
    }

    public List<CurrentOrderItem> getOrderGifts() {
        return orderGifts;
    }

    public void setOrderGifts(List<CurrentOrderItem> orderGifts) {
        this.orderGifts = orderGifts;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }
}
