package com.jalrafen.coffee_automatization.model.type3;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Hides an extra order field when the payment type (type 0) or delivery type (type 1) equals
 * value.
 */
@JsonObject
public class Restriction {

    @JsonField
    private int type;

    @JsonField
    private int value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
