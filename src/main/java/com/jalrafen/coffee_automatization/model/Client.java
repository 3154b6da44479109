/*
 * Holds the customer's id, name, phone and email as a JSON object with plain getters and setters.
 * It has no Parcel form.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The customer as sent with an order under "client".
 */
@JsonObject
public class Client {

    /**
     * Each field maps to the JSON key of the same name, since no names are given.
     */
    @JsonField
    private String id;

    @JsonField
    private String name;

    @JsonField
    private String phone;

    @JsonField
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
