/*
 * Bean filled from the answer to an order check. Several Java names differ from their JSON keys:
 * sum is total_sum, deliveryString is delivery_str, and so on, so a search by key must use the
 * annotation names. The three lists start empty, while newOrderGifts starts null, which lets
 * callers tell an absent gift list from an empty one.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the order check: validity, messages, per-item problems, sums, wallet and points.
 * newOrderGifts stays null when absent, which keeps the current order gifts.
 */
@JsonObject
public class Validation {

    /**
     * valid defaults to false, so an answer that was never given a true flag counts as invalid.
     */
    @JsonField
    private boolean valid;

    /**
     * errors, promos and items start as empty lists, so they can be iterated without a null check
     * unless a setter stores null.
     */
    @JsonField
    private List<String> errors = new ArrayList<>();

    @JsonField
    private List<ValidatePromo> promos = new ArrayList<>();

    @JsonField
    private List<ValidateItem> items = new ArrayList<>();

    /**
     * sum and deliverySum are separate doubles, and nothing here adds one to the other.
     */
    @JsonField(name = "total_sum")
    private double sum;

    @JsonField(name = "delivery_sum")
    private double deliverySum;

    @JsonField(name = "delivery_str")
    private String deliveryString;

    /**
     * The wallet limit and the balance are two independent numbers, and this class derives neither
     * from the other.
     */
    @JsonField(name = "max_wallet_payment")
    private double maxWalletPayment;

    @JsonField(name = "wallet_balance")
    private double walletBalance;

    /**
     * full_points is held as a whole int count.
     */
    @JsonField(name = "full_points")
    private int fullPoints;

    @JsonField(name = "new_order_gifts")
    private List<CurrentOrderItem> newOrderGifts;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public List<ValidatePromo> getPromos() {
        return promos;
    }

    public void setPromos(List<ValidatePromo> promos) {
        this.promos = promos;
    }

    public List<ValidateItem> getItems() {
        return items;
    }

    public void setItems(List<ValidateItem> items) {
        this.items = items;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getDeliverySum() {
        return deliverySum;
    }

    public void setDeliverySum(double deliverySum) {
        this.deliverySum = deliverySum;
    }

    public String getDeliveryString() {
        return deliveryString;
    }

    public void setDeliveryString(String deliveryString) {
        this.deliveryString = deliveryString;
    }

    public double getMaxWalletPayment() {
        return maxWalletPayment;
    }

    public void setMaxWalletPayment(double maxWalletPayment) {
        this.maxWalletPayment = maxWalletPayment;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(double walletBalance) {
        this.walletBalance = walletBalance;
    }

    public int getFullPoints() {
        return fullPoints;
    }

    public void setFullPoints(int fullPoints) {
        this.fullPoints = fullPoints;
    }

    public List<CurrentOrderItem> getNewOrderGifts() {
        return newOrderGifts;
    }

    public void setNewOrderGifts(List<CurrentOrderItem> newOrderGifts) {
        this.newOrderGifts = newOrderGifts;
    }
}
