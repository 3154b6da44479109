// Plain stand-in for the Google Maps API: the app calls the old synchronous MapFragment.getMap(),
// which no served maps package has. It keeps markers and calls the app's callbacks; it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng);
    }
}
