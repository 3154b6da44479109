/*
 * Holds one selectable option of a group modifier: its id, title and price. It is read from JSON
 * by LoganSquare and carried in a Parcel.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One option of a group modifier. The id "-1" is the "nothing" option of an optional group.
 */
@JsonObject
public class Choice implements Parcelable {

    @JsonField
    private String id;

    @JsonField
    private String title;

    /**
     * A primitive field, so an option whose JSON has no price keeps 0.
     */
    @JsonField
    private double price;

    /**
     * The no-argument constructor lets LoganSquare create the object before setting fields.
     */
    public Choice() {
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Reads id, title, price in the order writeToParcel writes them; the two must change together.
     */
    protected Choice(Parcel in) {
        id = in.readString();
        title = in.readString();
        price = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeDouble(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild options from a Parcel.
     */
    public static final Creator<Choice> CREATOR = new Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel in) {
            return new Choice(in);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
