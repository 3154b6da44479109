package com.jalrafen.coffee_automatization.model.type4additionalfiels;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of profile fields; groupField (key "field") names the group in the "groups" payload.
 */
@JsonObject
public class Group {

    @JsonField(name = "field")
    private String groupField;

    @JsonField
    private List<Field> fields = new ArrayList<>();

    public String getGroupField() {
        return groupField;
    }

    public void setGroupField(String groupField) {
        this.groupField = groupField;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
