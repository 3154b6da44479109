/*
 * Holds an int type and a list of Field entries. The list starts empty, so an instance parsed
 * without "fields" returns an empty list. The setter, or a "fields" value that is not an array,
 * can make it null.
 */
package com.jalrafen.coffee_automatization.model.type3;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class AdditionOrderFields {

    @JsonField
    private int type;

    @JsonField
    private List<Field> fields = new ArrayList<>();

    public List<Field> getFields() {
        return fields;
    }

    public int getType() {
        return type;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void setType(int type) {
        this.type = type;
    }
}
