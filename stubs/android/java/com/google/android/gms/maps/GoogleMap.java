// Plain stand-in for the Google Maps API: the app calls the old synchronous MapFragment.getMap(),
// which no served maps package has. It keeps markers and calls the app's callbacks; it draws nothing.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the added markers and the info window adapter. Nothing is drawn, the camera does not
 * move and there is never a location fix. Test hooks: getMarkers() and getShownInfoWindow().
 */
public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private View shownInfoWindow;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public Location getMyLocation() {
        return null;
    }

    public void animateCamera(CameraUpdate update) {
    }

    /** Called by Marker.showInfoWindow: the adapter's window, else its contents, as a map does. */
    public void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        shownInfoWindow = window;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public View getShownInfoWindow() {
        return shownInfoWindow;
    }
}
