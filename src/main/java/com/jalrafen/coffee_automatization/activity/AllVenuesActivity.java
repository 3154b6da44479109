/*
 * Shows every known venue on a Google map. Each venue gets a marker, and the camera centers on the
 * first venue. Back navigation, both from the hardware key and the action bar home arrow, reports
 * an analytics event and then plays a slide-out animation through the base class. In flavors whose
 * name contains "demo", the action bar and status bar take the company's action color. The map is
 * fetched synchronously after the layout is set, and then it gets its markers, a popup adapter and
 * a my-location handler.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.GoogleMapPopupAdapter;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

public class AllVenuesActivity extends BaseAppCompatActivity {

    /**
     * Points at this activity. It is reassigned in onCreate and onResume, and it is read by the
     * analytics calls and by the map button listener.
     */
    private Context mContext;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing first and then calling overridePendingTransition makes the exit
                // animation apply to closing this screen.
                super.onBackPressed();
                AnalyticsTracker.sendEvent(mContext, R.string.allVenuesScreen, "back_arrow_pressed", "");
                overridePendingTransition(R.anim.stay, R.anim.right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.allVenuesScreen, "back_pressed", "");
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        AnalyticsTracker.sendScreen(mContext, R.string.allVenuesScreen);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Color.parseColor throws IllegalArgumentException if the stored action color string is
        // malformed.
        if(BuildConfig.FLAVOR.contains("demo")){
            int color = Color.parseColor(CompanyData.getActionColor(mContext));
            Drawable colorDrawable = new ColorDrawable(color);
            Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            // Puts the company color as the bottom layer with a transparent layer on top, so the
            // bar shows the color alone.
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});
            getSupportActionBar().setBackgroundDrawable(ld);
            Window window = getWindow();
            // Lets the window draw its own status bar background. setStatusBarColor is guarded
            // below because it only exists from Lollipop onward.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }
        // Must come before setUpMap, because the map fragment is looked up in this layout.
        setContentView(R.layout.activity_all_venues);
        setUpMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
    }

    private void setUpMap() {
        final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
        // If the fragment or its map is not available, the screen shows without markers or a
        // location handler.
        if (mapFragment != null) {
            final GoogleMap map = mapFragment.getMap();
            if (map != null) {
                map.setMyLocationEnabled(true);
                addMarkers(map);

                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        AnalyticsTracker.sendEvent(mContext, R.string.allVenuesScreen, "map_my_location_pressed", "");

                        try {
                            // getMyLocation can return null before the first fix. The resulting
                            // exception is caught, and the camera stays where it is.
                            Location location = map.getMyLocation();
                            // Zoom 17 frames the streets around the user, closer than the zoom 12
                            // used to show venues.
                            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17);
                            map.animateCamera(yourLocation);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Returning true consumes the click, so only the animation above runs.
                        return true;
                    }
                });
            }
        }
    }

    private void addMarkers(GoogleMap map) {
        List<Venue> shopsList = LoadedData.getVenues(mContext);

        // With an empty list, no marker is added and the camera is not moved.
        if (shopsList.size() > 0) {
            Venue venue = shopsList.get(0);
            LatLng coordinate = new LatLng(venue.getLat(), venue.getLon());
            // The snippet holds the venue's index in shopsList as text, here "0". This lets the
            // popup adapter, which receives the same list, find the venue behind a marker.
            map.addMarker(new MarkerOptions()
                        .position(coordinate)
                        .snippet("" + 0)
                        .title(venue.getTitle() + ": " + venue.getSchedule()));

            // Zoom 12 gives a city-level view centered on the first venue.
            CameraUpdate venueLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 12);
            map.animateCamera(venueLocation);
        }

        // Starts at 1 because index 0 was handled above. Each snippet still equals the venue's
        // list position, for example "3" for shopsList.get(3).
        for (int i = 1; i < shopsList.size(); i++) {
            Venue venue = shopsList.get(i);
            LatLng coordinate = new LatLng(venue.getLat(), venue.getLon());
            map.addMarker(new MarkerOptions()
                            .position(coordinate)
                            .snippet("" + i)
                            .title(venue.getTitle() + ": " + venue.getSchedule())
            );
        }
        // The adapter receives the same list instance whose indices were written into the
        // snippets.
        map.setInfoWindowAdapter(new GoogleMapPopupAdapter(getLayoutInflater(), shopsList));
    }
}
