package com.jalrafen.coffee_automatization.model.type4additionalfiels;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A profile field: its value key, hint title and position; fields sort by order. groupField is
 * set by the profile dialog and is not JSON.
 */
@JsonObject
public class Field implements Comparable<Field> {

    @JsonField
    private String field;

    @JsonField
    private String title;

    @JsonField
    private int order;

    private String groupField;

    @Override
    public int compareTo(Field other) {
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getGroupField() {
        return groupField;
    }

    public void setGroupField(String groupField) {
        this.groupField = groupField;
    }
}
