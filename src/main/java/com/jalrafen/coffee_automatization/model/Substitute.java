/*
 * Maps one replacement offer from JSON: the id of the product to use, a flag for automatic
 * replacement and a text to show.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A product offered in place of an unavailable one; autoReplace swaps it without asking.
 */
@JsonObject
public class Substitute {

    /**
     * The JSON key is item_id, and a missing key leaves itemID null.
     */
    @JsonField(name = "item_id")
    private String itemID;

    /**
     * A missing auto_replace key reads as false, the primitive default, so no automatic swap
     * happens then.
     */
    @JsonField(name = "auto_replace")
    private boolean autoReplace;

    @JsonField
    private String description;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public boolean isAutoReplace() {
        return autoReplace;
    }

    public void setAutoReplace(boolean autoReplace) {
        this.autoReplace = autoReplace;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
