/*
 * Holds one line of a past order. Unlike a basket line, its modifiers are OrderHistoryModifier ids
 * rather than GroupModifier or SingleModifier objects. To show them, each id is first resolved
 * against the menu with OrderHistoryModifier.getGroupModifier or getSingleModifier. The resolved
 * lists are then passed to the two string methods here, which delegate to CurrentOrderItem's
 * helpers so a past order reads the same as the basket.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A product line of a past order. Its modifiers are stored by id and resolved against the menu.
 */
@JsonObject
public class OrderHistoryItem {

    @JsonField
    private String id;

    @JsonField
    private String title;

    @JsonField
    private String pic;

    @JsonField
    private double price;

    @JsonField
    private int quantity;

    /**
     * No default list, so this and singleModifiers are null when the JSON lacks them.
     */
    @JsonField(name = "group_modifiers")
    private List<OrderHistoryModifier> groupModifiers;

    @JsonField(name = "single_modifiers")
    private List<OrderHistoryModifier> singleModifiers;

    /**
     * Ignores this item's own fields and renders only the list it is given; a null list gives "".
     */
    public String singleModifiersToString(List<SingleModifier> modifiers) {
        return CurrentOrderItem.singleModifiersToString(modifiers);
    }

    /**
     * Entries whose resolution returned null must be left out of the list first, since the helper
     * calls chosen() on each element.
     */
    public String groupModifiersToString(List<GroupModifier> modifiers) {
        return CurrentOrderItem.groupModifiersToString(modifiers);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<OrderHistoryModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<OrderHistoryModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public List<OrderHistoryModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<OrderHistoryModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }
}
