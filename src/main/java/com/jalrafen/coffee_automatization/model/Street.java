/*
 * Holds a delivery address as coordinates, an Address and a free-text comment, mapped to JSON and
 * parcelable. equals and hashCode both go through one key string, so they always agree and Streets
 * behave correctly in sets and as map keys. Coordinates are not part of the key, so two streets at
 * different points with the same texts are equal.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A delivery address with its coordinates and a comment. Two streets are equal when city, address
 * line and comment are equal.
 */
@JsonObject
public class Street implements Parcelable {

    /**
     * This field and address are public as well as accessible through getters, and coordinates has
     * no getter or setter at all.
     */
    @JsonField
    public Coordinates coordinates;

    @JsonField
    public Address address;

    @JsonField
    private String comment;

    public Street() {
    }

    public Street(Coordinates coordinates, Address address, String comment) {
        this.coordinates = coordinates;
        this.address = address;
        this.comment = comment;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The address line without the city; empty when there is no address.
     */
    @Override
    public String toString() {
        return address == null ? "" : address.toString();
    }

    private String key() {
        // Joins the city, the address text and the comment with '|'. A null address gives an empty
        // city and an empty line, and a null comment adds the text null. Example: city X, line
        // Main 1, comment null gives X|Main 1|null.
        return (address == null ? "" : address.getCity()) + "|" + toString() + "|" + comment;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses, so a subclass instance with the same key compares
        // equal.
        return o instanceof Street && key().equals(((Street) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    protected Street(Parcel in) {
        // Read order must match writeToParcel: coordinates, address, comment. Each nested object
        // is read with its own class's loader.
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
        comment = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(coordinates, flags);
        dest.writeParcelable(address, flags);
        dest.writeString(comment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Street> CREATOR = new Creator<Street>() {
        @Override
        public Street createFromParcel(Parcel in) {
            return new Street(in);
        }

        @Override
        public Street[] newArray(int size) {
            return new Street[size];
        }
    };
}
