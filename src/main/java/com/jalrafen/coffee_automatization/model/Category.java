/*
 * Models one node of the menu tree: header info, its products and its nested categories. It is
 * read from JSON by LoganSquare and passed as a Parcelable. The Parcel form writes info, then
 * products, then subcategories, and the Parcel constructor reads them back in that order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu category with its products and subcategories. Both lists start empty, so a category
 * without them is a bare header that is loaded later by its info id.
 */
@JsonObject
public class Category implements Parcelable {

    @JsonField
    public Info info;

    @JsonField
    public List<Product> items = new ArrayList<>();

    @JsonField
    private List<Category> categories = new ArrayList<>();

    public Category() {
    }

    public Info getInfo() {
        return info;
    }

    public List<Product> getItems() {
        return items;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Replaces the list object itself, so earlier references returned by getCategories no longer
     * reflect this category.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * The picture of the category header.
     */
    public String getPic() {
        // A missing info gives a null picture instead of throwing.
        return info == null ? null : info.getPic();
    }

    protected Category(Parcel in) {
        info = in.readParcelable(Info.class.getClassLoader());
        // Products are rebuilt through Product.CREATOR, and subcategories through this class's own
        // CREATOR, so nested levels are read recursively.
        items = in.createTypedArrayList(Product.CREATOR);
        categories = in.createTypedArrayList(Category.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(info, flags);
        // writeTypedList writes each element's own Parcel form, matching createTypedArrayList on
        // the reading side.
        dest.writeTypedList(items);
        dest.writeTypedList(categories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
