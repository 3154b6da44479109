/*
 * Top-level JSON bean of a profile module: a numeric type and a list of field groups.
 */
package com.jalrafen.coffee_automatization.model.type4additionalfiels;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The additional profile fields module (type 4): groups of fields the client fills in.
 */
@JsonObject
public class AdditionalProfileFields {

    @JsonField
    private int type;

    /**
     * groups starts as an empty list, so it can be iterated without a null check unless setGroups
     * stores null.
     */
    @JsonField
    private List<Group> groups = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
}
