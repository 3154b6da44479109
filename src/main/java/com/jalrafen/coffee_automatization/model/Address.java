/*
 * Holds the parts of a delivery address. It is mapped to JSON by LoganSquare and passed between
 * Android components as a Parcelable. toString builds the display line from street, house and
 * flat, and leaves out the city.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * City, street, house and flat of a delivery address.
 */
@JsonObject
public class Address implements Parcelable {

    @JsonField
    private String city;

    @JsonField
    private String street;

    @JsonField
    private String home;

    @JsonField
    public String flat;

    /**
     * The no-argument constructor lets LoganSquare create the object before filling its fields.
     */
    public Address() {
    }

    public Address(String city, String street, String home, String flat) {
        this.city = city;
        this.street = street;
        this.home = home;
        this.flat = flat;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    /**
     * The address line without the city, e.g. "Арбат, 20, кв. 5"; empty parts are left out.
     */
    @Override
    public String toString() {
        String line = street == null ? "" : street;
        // TextUtils.isEmpty treats both null and "" as missing. Street "Main", home "20" and flat
        // "" give "Main, 20".
        if (!TextUtils.isEmpty(home)) {
            line += ", " + home;
        }
        if (!TextUtils.isEmpty(flat)) {
            line += ", кв. " + flat;
        }
        return line;
    }

    /**
     * Reads city, street, home, flat in exactly the order writeToParcel writes them; changing one
     * order without the other mixes up the fields.
     */
    protected Address(Parcel in) {
        city = in.readString();
        street = in.readString();
        home = in.readString();
        flat = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(street);
        dest.writeString(home);
        dest.writeString(flat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild Address objects and arrays from a Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
