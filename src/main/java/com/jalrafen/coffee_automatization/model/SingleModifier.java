/*
 * Bean for a countable modifier that LoganSquare maps to JSON and Android parcels. Because both
 * paths carry count, the chosen number survives a server round trip and a hand-off between
 * screens. writeToParcel and the Parcel constructor move all eight fields in one fixed order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A modifier taken any number of times between min and max. count is the chosen number and is
 * kept in JSON. id and quantity are used only by the order gifts of a validation.
 */
@JsonObject
public class SingleModifier implements Parcelable {

    /**
     * The explicit JSON name matches the Java name, so renaming the field keeps the key
     * modifier_id.
     */
    @JsonField(name = "modifier_id")
    private String modifier_id;

    @JsonField
    private String title;

    @JsonField
    private double price;

    /**
     * min and max are the bounds for count, but setCount does not clamp, so callers must keep min
     * <= count <= max themselves.
     */
    @JsonField
    private int min;

    @JsonField
    private int max;

    @JsonField
    private int count;

    @JsonField
    private String id;

    @JsonField
    private int quantity;

    /**
     * LoganSquare uses this no-arg constructor to create instances before it sets fields.
     */
    public SingleModifier() {
    }

    public String getModifier_id() {
        return modifier_id;
    }

    public void setModifier_id(String modifier_id) {
        this.modifier_id = modifier_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, a double, three ints, a
     * string, an int. Parcel stores no field names, so adding a field to only one side shifts
     * every later read.
     */
    protected SingleModifier(Parcel in) {
        modifier_id = in.readString();
        title = in.readString();
        price = in.readDouble();
        min = in.readInt();
        max = in.readInt();
        count = in.readInt();
        id = in.readString();
        quantity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modifier_id);
        dest.writeString(title);
        dest.writeDouble(price);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(count);
        dest.writeString(id);
        dest.writeInt(quantity);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds a modifier, or an array of
     * them, from a Parcel.
     */
    public static final Creator<SingleModifier> CREATOR = new Creator<SingleModifier>() {
        @Override
        public SingleModifier createFromParcel(Parcel in) {
            return new SingleModifier(in);
        }

        @Override
        public SingleModifier[] newArray(int size) {
            return new SingleModifier[size];
        }
    };
}
