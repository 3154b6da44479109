package com.jalrafen.coffee_automatization.model;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * A modifier of a past order line: the modifier id, the chosen choice id of a group modifier and
 * the quantity (1 for a group modifier, the count for a single one).
 */
@JsonObject
public class OrderHistoryModifier {

    @JsonField
    private String id;

    @JsonField
    private String choice;

    @JsonField
    private int quantity;

    /**
     * A copy of the product's group modifier with this choice selected, or null when the product,
     * the modifier or the choice is no longer in the menu.
     */
    public GroupModifier getGroupModifier(Context context, String itemId, List<Category> menu) {
        Product product = findProduct(menu, itemId);
        if (product == null) {
            return null;
        }
        for (GroupModifier group : product.getGroupModifiers()) {
            if (group.getModifierId().equals(id)) {
                GroupModifier copy = copy(group, GroupModifier.class);
                if (copy == null) {
                    return null;
                }
                copy.setDefaultChoice();
                for (int i = 0; i < copy.getChoices().size(); i++) {
                    if (copy.getChoices().get(i).getId().equals(choice)) {
                        copy.setSelectedChoice(i);
                        return copy;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * A copy of the product's single modifier with this quantity as its count, or null when the
     * product or the modifier is no longer in the menu.
     */
    public SingleModifier getSingleModifier(Context context, String itemId, List<Category> menu) {
        Product product = findProduct(menu, itemId);
        if (product == null) {
            return null;
        }
        for (SingleModifier single : product.getSingleModifiers()) {
            if (single.getModifier_id().equals(id)) {
                SingleModifier copy = copy(single, SingleModifier.class);
                if (copy != null) {
                    copy.setCount(quantity);
                }
                return copy;
            }
        }
        return null;
    }

    /**
     * The product with the id in the categories or their subcategories, or null.
     */
    static Product findProduct(List<Category> menu, String itemId) {
        for (Category category : menu) {
            for (Product product : category.getItems()) {
                if (product.getId().equals(itemId)) {
                    return product;
                }
            }
            Product product = findProduct(category.getCategories(), itemId);
            if (product != null) {
                return product;
            }
        }
        return null;
    }

    /**
     * A JSON copy, so the menu's own modifier keeps its state.
     */
    private static <T> T copy(T modifier, Class<T> type) {
        try {
            return LoganSquare.parse(LoganSquare.serialize(modifier), type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
