/*
 * Holds one promotion's icon, title and description as a plain bean that LoganSquare fills from
 * JSON keys with the same names.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A promotion shown in the promo list; icon is a picture URL or null.
 */
@JsonObject
public class Promo {

    @JsonField
    private String icon;

    @JsonField
    private String title;

    /**
     * No field has a default, so any key missing from the JSON leaves its field null.
     */
    @JsonField
    private String description;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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
}
