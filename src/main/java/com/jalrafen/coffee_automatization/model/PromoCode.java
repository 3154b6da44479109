/*
 * Plain LoganSquare bean for a promo code's title and kind, each read from a JSON key with the
 * same name.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An entered promo code with its kind.
 */
@JsonObject
public class PromoCode {

    @JsonField
    private String title;

    /**
     * kind is kept as a raw string, and nothing here checks its value.
     */
    @JsonField
    private String kind;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
