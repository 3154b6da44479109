/*
 * Holds a latitude/longitude pair for JSON and Parcel transfer, with each value nullable.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Latitude and longitude of an address. Both are boxed, so an unknown point is written as {}.
 */
@JsonObject
public class Coordinates implements Parcelable {

    /**
     * Boxed so that an unknown latitude stays null instead of reading as 0.0.
     */
    @JsonField
    private Double lat;

    @JsonField
    private Double lon;

    /**
     * Leaves both values null until set or parsed.
     */
    public Coordinates() {
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    protected Coordinates(Parcel in) {
        // readValue and writeValue are used instead of readDouble so that null survives the
        // Parcel. Order is lat then lon on both sides.
        lat = (Double) in.readValue(Double.class.getClassLoader());
        lon = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(lat);
        dest.writeValue(lon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
        @Override
        public Coordinates createFromParcel(Parcel in) {
            return new Coordinates(in);
        }

        @Override
        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };
}
