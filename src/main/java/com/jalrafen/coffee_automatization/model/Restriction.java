/*
 * Carries venue ids that LoganSquare reads from the venues key. As a Parcelable, it can be put
 * into Intents and Bundles and read back as the same list.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Ids of the venues where a product or category is not offered. venues stays null when absent.
 */
@JsonObject
public class Restriction implements Parcelable {

    @JsonField
    private List<String> venues;

    /**
     * The JSON mapper needs this no-arg constructor, because declaring the Parcel constructor
     * removes the implicit default one.
     */
    public Restriction() {
    }

    public List<String> getVenues() {
        return venues;
    }

    public void setVenues(List<String> venues) {
        this.venues = venues;
    }

    protected Restriction(Parcel in) {
        // createStringArrayList returns null when writeToParcel wrote a null list, so an absent
        // list stays null after the round trip.
        venues = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(venues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Restriction> CREATOR = new Creator<Restriction>() {
        @Override
        public Restriction createFromParcel(Parcel in) {
            return new Restriction(in);
        }

        @Override
        public Restriction[] newArray(int size) {
            return new Restriction[size];
        }
    };
}
