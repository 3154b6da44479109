/*
 * Holds a boxed Long value and a venue id string, mapped to "value" and "venue_id". Because value
 * is boxed, an absent or null value stays null instead of becoming 0. toString prints both fields
 * and quotes the id.
 */
package com.jalrafen.coffee_automatization.model.type10;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class Remainder {

    @JsonField
    private Long value;

    @JsonField(name = "venue_id")
    private String venueId;

    public Long getValue() {
        return value;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    @Override
    public String toString() {
        return "Remainder{" +
                "value=" + value +
                ", venueId='" + venueId + '\'' +
                '}';
    }
}
