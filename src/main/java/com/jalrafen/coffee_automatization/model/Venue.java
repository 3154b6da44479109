/*
 * Venue data read from JSON and parcelable for passing between screens. writeToParcel and the
 * Parcel constructor move ten fields in one fixed order. distance is public and has no setter, so
 * other code assigns it directly. getSchedule and getScheduleString return the same field.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue. schedule holds the display text that VenuesRequest puts in place of the raw schedule;
 * distance is in km, 0 when unknown.
 */
@JsonObject
public class Venue implements Parcelable {

    @JsonField
    private String id;

    @JsonField
    private String title;

    @JsonField
    private String address;

    /**
     * lat and lon are doubles that default to 0 when the JSON omits them.
     */
    @JsonField
    private double lat;

    @JsonField
    private double lon;

    /**
     * distance is public and has no setter, so it is assigned directly, yet it is parcelled like
     * the other fields.
     */
    @JsonField
    public double distance;

    @JsonField
    private String schedule;

    @JsonField(name = "called_phone")
    private String calledPhone;

    @JsonField(name = "extra_info")
    private String extraInfo;

    /**
     * The list starts empty. After unparcelling it can be null, because createStringArrayList
     * returns null when a null list was written.
     */
    @JsonField(name = "time_breaks_str")
    private List<String> timeBreaksStr = new ArrayList<>();

    /**
     * LoganSquare needs this no-arg constructor because the Parcel constructor removes the
     * implicit default one.
     */
    public Venue() {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getDistance() {
        return distance;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * The same schedule text as getSchedule.
     */
    public String getScheduleString() {
        return schedule;
    }

    public String getCalledPhone() {
        return calledPhone;
    }

    public void setCalledPhone(String calledPhone) {
        this.calledPhone = calledPhone;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public List<String> getTimeBreaksStr() {
        return timeBreaksStr;
    }

    public void setTimeBreaksStr(List<String> timeBreaksStr) {
        this.timeBreaksStr = timeBreaksStr;
    }

    /**
     * Read order: id, title, address, lat, lon, distance, schedule, calledPhone, extraInfo,
     * timeBreaksStr. Parcel has no field names, so this must match writeToParcel exactly, or every
     * later value is misread.
     */
    protected Venue(Parcel in) {
        id = in.readString();
        title = in.readString();
        address = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        distance = in.readDouble();
        schedule = in.readString();
        calledPhone = in.readString();
        extraInfo = in.readString();
        timeBreaksStr = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeDouble(distance);
        dest.writeString(schedule);
        dest.writeString(calledPhone);
        dest.writeString(extraInfo);
        // The list is written last, and writeStringList writes its length first, so the reader
        // knows how many strings follow.
        dest.writeStringList(timeBreaksStr);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild single venues and arrays of them
     * from a Parcel.
     */
    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
