/*
 * Describes one extra order field for the JSON mapper: its key, label, a type code and a list of
 * restrictions.
 */
package com.jalrafen.coffee_automatization.model.type3;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An extra order field: type 1 text, 2 counter. field is its key in extra_order_field; it is
 * hidden when any restriction matches.
 */
@JsonObject
public class Field {

    /**
     * field holds the key under which a value is stored, not the value the client enters.
     */
    @JsonField
    private String field;

    @JsonField
    private String title;

    @JsonField
    private int type;

    /**
     * The element type is the Restriction of this same package, with type and value, not the model
     * Restriction with venue ids. The list starts empty.
     */
    @JsonField
    private List<Restriction> restriction = new ArrayList<>();

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Restriction> getRestriction() {
        return restriction;
    }

    public void setRestriction(List<Restriction> restriction) {
        this.restriction = restriction;
    }
}
