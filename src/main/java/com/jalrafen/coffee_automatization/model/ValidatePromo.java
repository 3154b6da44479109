/*
 * Wraps a single promo message text from the JSON key text; it is null if never set.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A promo message of the order check.
 */
@JsonObject
public class ValidatePromo {

    @JsonField
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
