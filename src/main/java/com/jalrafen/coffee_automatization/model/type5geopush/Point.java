/*
 * JSON bean for one geofence point: an id, latitude, longitude and radius.
 */
package com.jalrafen.coffee_automatization.model.type5geopush;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A geofence centre with its radius in metres.
 */
@JsonObject
public class Point {

    /**
     * The id is a string and is kept exactly as sent.
     */
    @JsonField
    private String id;

    @JsonField
    private double lat;

    @JsonField
    private double lon;

    /**
     * radius is a float, unlike the double coordinates, and it stays 0 when the JSON omits it.
     */
    @JsonField
    private float radius;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
