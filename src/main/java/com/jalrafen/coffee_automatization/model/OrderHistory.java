/*
 * Describes one past order as the history JSON gives it, parsed by LoganSquare. It only holds
 * values, with no logic or parcelling. Its items are OrderHistoryItem lines whose modifiers are
 * stored as ids, so showing them needs the current menu.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A placed order as the history shows it. status: 0 new, 1 ready, 2 cancelled by the client, 3
 * cancelled by the venue, 5 confirmed. deliveryTime is in epoch milliseconds.
 */
@JsonObject
public class OrderHistory {

    /**
     * The server id of the order; number is a separate string, kept apart from it.
     */
    @JsonField(name = "order_id")
    private String orderID;

    @JsonField
    private String number;

    /**
     * A raw code; nothing here checks it, so values outside the documented ones pass through
     * unchanged.
     */
    @JsonField
    private int status;

    @JsonField
    private double total;

    @JsonField(name = "delivery_price")
    private double deliveryPrice;

    /**
     * A long because epoch milliseconds go past the int range.
     */
    @JsonField(name = "delivery_time")
    private long deliveryTime;

    @JsonField(name = "delivery_type")
    private int deliveryType;

    @JsonField(name = "venue_id")
    private String venueID;

    @JsonField
    private String address;

    @JsonField(name = "payment_type")
    private int paymentType;

    /**
     * Has no initializer, so it stays null when the JSON lacks "items" or the object is built by
     * hand.
     */
    @JsonField
    private List<OrderHistoryItem> items;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(double deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public List<OrderHistoryItem> getItems() {
        return items;
    }

    public void setItems(List<OrderHistoryItem> items) {
        this.items = items;
    }
}
