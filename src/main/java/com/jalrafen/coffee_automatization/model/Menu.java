package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole menu: the top-level categories under the key "menu".
 */
@JsonObject
public class Menu {

    @JsonField
    public List<Category> menu = new ArrayList<>();

    public List<Category> getMenu() {
        return menu;
    }
}
