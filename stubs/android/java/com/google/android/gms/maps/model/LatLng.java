// Plain stand-in for the Google Maps API: the app calls the old synchronous MapFragment.getMap(),
// which no served maps package has. It keeps markers and calls the app's callbacks; it draws nothing.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
