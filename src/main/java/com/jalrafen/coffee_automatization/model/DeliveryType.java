package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A way to receive an order: 0 order ahead, 1 in the cafe, 2 delivery. timeRequired asks for a
 * date, otherwise a slot is picked from slots.
 */
@JsonObject
public class DeliveryType {

    @JsonField
    private int id;

    @JsonField(name = "time_required")
    private boolean timeRequired;

    @JsonField
    private List<Slot> slots = new ArrayList<>();

    /**
     * The type with the given id, or null when the list has none.
     */
    public static DeliveryType getById(int id, List<DeliveryType> types) {
        for (DeliveryType type : types) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public static boolean containsId(int id, List<DeliveryType> types) {
        return getById(id, types) != null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getTimeRequired() {
        return timeRequired;
    }

    public void setTimeRequired(boolean timeRequired) {
        this.timeRequired = timeRequired;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public void setSlots(List<Slot> slots) {
        this.slots = slots;
    }
}
