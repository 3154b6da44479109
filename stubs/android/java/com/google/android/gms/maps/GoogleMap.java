// Plain stand-in for the Google Maps API: the app calls the old synchronous MapFragment.getMap(),
// which no served maps package has. It keeps markers and calls the app's callbacks; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the added markers, the info window adapter, the camera's last target and the my-location
 * listener; the location is the device's last known one. Nothing is drawn. Test hooks:
 * getMarkers(), getShownInfoWindow(), getCamera() and clickMyLocationButton().
 */
public class GoogleMap {
    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private View shownInfoWindow;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationListener;
    private CameraUpdate camera;

    GoogleMap(Context context) {
        this.context = context;
    }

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
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationListener = listener;
    }

    public Location getMyLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return myLocationEnabled ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /** The my-location button: the app's listener, else the map centres on the location. */
    public void clickMyLocationButton() {
        Location location = getMyLocation();
        if ((myLocationListener == null || !myLocationListener.onMyLocationButtonClick()) && location != null)
            camera = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
    }

    public CameraUpdate getCamera() {
        return camera;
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
