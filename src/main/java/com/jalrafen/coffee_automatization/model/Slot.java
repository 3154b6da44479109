package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A named time slot of a delivery type.
 */
@JsonObject
public class Slot {

    @JsonField
    private long id;

    @JsonField
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, as the slot spinner shows it.
     */
    @Override
    public String toString() {
        return name;
    }
}
