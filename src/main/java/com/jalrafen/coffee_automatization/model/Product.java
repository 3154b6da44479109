/*
 * Holds a menu product, parsed from JSON by LoganSquare and carried as a Parcel.
 * getPriceWithModifiers and the static modifiersPrice compute prices from the choices and counts
 * held in its modifier lists. CurrentOrderItem.unitPrice reuses modifiersPrice, so a product and a
 * basket line with the same lists have the same unit price. The Parcel constructor must read the
 * fields in the order writeToParcel writes them, ending with the page flag.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu product. points is 0 for a product sold for money, otherwise its price in gift points.
 * The modifier lists start empty and carry the chosen choices and counts.
 */
@JsonObject
public class Product implements Parcelable {

    @JsonField
    private String id;

    @JsonField
    private String title;

    /**
     * Starts as "" for a product built with the no-arg constructor, so text code can use it
     * without a null check until it is set otherwise.
     */
    @JsonField
    private String description = "";

    @JsonField
    private String pic;

    @JsonField
    private double price;

    @JsonField
    private int points;

    @JsonField
    private double weight;

    @JsonField
    private double volume;

    /**
     * Public with no accessors; only the JSON and Parcel code here touch it.
     */
    @JsonField
    public int order;

    @JsonField
    private Restriction restrictions;

    /**
     * Starts empty so modifiersPrice and the loops over these lists work for a product that has no
     * modifiers.
     */
    @JsonField(name = "group_modifiers")
    private List<GroupModifier> groupModifiers = new ArrayList<>();

    @JsonField(name = "single_modifiers")
    private List<SingleModifier> singleModifiers = new ArrayList<>();

    /**
     * Set when the product must be opened on its page before it can go to the basket.
     */
    private boolean needToOpenProductPage;

    public Product() {
    }

    /**
     * The price of one product with its selected group choices and chosen single modifiers.
     */
    public double getPriceWithModifiers() {
        // Covers one product only; the quantity is applied elsewhere.
        return price + modifiersPrice(groupModifiers, singleModifiers);
    }

    /**
     * Sum of the selected choice prices plus each single modifier price times its count. Either
     * list may be null.
     */
    static double modifiersPrice(List<GroupModifier> groups, List<SingleModifier> singles) {
        // Example: a group on a choice priced 30, singles at 20 with count 2 and 15 with count 0
        // give 30 + 40 + 0 = 70.
        double sum = 0;
        if (groups != null) {
            for (GroupModifier group : groups) {
                Choice choice = group.chosen();
                // An out-of-range selected index adds nothing rather than failing.
                if (choice != null) {
                    sum += choice.getPrice();
                }
            }
        }
        if (singles != null) {
            for (SingleModifier single : singles) {
                // Every single modifier is visited, and a count of 0 adds nothing.
                sum += single.getPrice() * single.getCount();
            }
        }
        return sum;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public Restriction getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restriction restrictions) {
        this.restrictions = restrictions;
    }

    public List<GroupModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<GroupModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public List<SingleModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<SingleModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }

    public boolean isNeedToOpenProductPage() {
        return needToOpenProductPage;
    }

    public void setNeedToOpenProductPage(boolean needToOpenProductPage) {
        this.needToOpenProductPage = needToOpenProductPage;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the page flag must stay last in
     * both.
     */
    protected Product(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        pic = in.readString();
        price = in.readDouble();
        points = in.readInt();
        weight = in.readDouble();
        volume = in.readDouble();
        order = in.readInt();
        // Uses Restriction's class loader to rebuild the nested object; a null written by
        // writeParcelable comes back as null.
        restrictions = in.readParcelable(Restriction.class.getClassLoader());
        groupModifiers = in.createTypedArrayList(GroupModifier.CREATOR);
        singleModifiers = in.createTypedArrayList(SingleModifier.CREATOR);
        // Stored as an int, where non-zero means true.
        needToOpenProductPage = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(pic);
        dest.writeDouble(price);
        dest.writeInt(points);
        dest.writeDouble(weight);
        dest.writeDouble(volume);
        dest.writeInt(order);
        dest.writeParcelable(restrictions, flags);
        dest.writeTypedList(groupModifiers);
        dest.writeTypedList(singleModifiers);
        // The page flag has no @JsonField, so it survives a Parcel but not a JSON round trip.
        dest.writeInt(needToOpenProductPage ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
