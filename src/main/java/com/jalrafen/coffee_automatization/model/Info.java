/*
 * Holds a category header that is parsed from JSON by LoganSquare and passed between Android
 * components as a Parcel. The Parcel constructor reads the fields in the same order writeToParcel
 * writes them. restrictions travels as a nested Parcelable.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Header of a category: id, title, picture, sort order and venue restrictions (null when absent).
 */
@JsonObject
public class Info implements Parcelable {

    @JsonField
    private String id;

    /**
     * Public, unlike the other fields, and it has no setter, so it is set either by the JSON
     * parser or directly.
     */
    @JsonField
    public String title;

    @JsonField
    private String pic;

    /**
     * Public with no accessors; only the JSON and Parcel code read or write it in this class.
     */
    @JsonField
    public int order;

    @JsonField
    private Restriction restrictions;

    public Info() {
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Restriction getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restriction restrictions) {
        this.restrictions = restrictions;
    }

    protected Info(Parcel in) {
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        order = in.readInt();
        // Uses Restriction's class loader to rebuild the nested object; when writeParcelable was
        // given null, this returns null again.
        restrictions = in.readParcelable(Restriction.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeInt(order);
        // Passes the incoming flags on to the nested Restriction.
        dest.writeParcelable(restrictions, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };
}
