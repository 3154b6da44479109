/*
 * Plain JSON bean for one subscription plan: its id, display texts, and three whole numbers for
 * duration, cup amount and price.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A subscription tariff: days it lasts, amount of cups and its price.
 */
@JsonObject
public class Tariff {

    @JsonField
    private String id;

    @JsonField
    private String title;

    @JsonField
    private String description;

    /**
     * days and amount are 0 when the JSON lacks them.
     */
    @JsonField
    private int days;

    @JsonField
    private int amount;

    /**
     * price is an int, so it holds whole units only and cannot carry a fractional amount.
     */
    @JsonField
    private int price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
