/*
 * Shows the details of one venue that arrives in the launching intent under the key "venue":
 * title, address, schedule, optional breaks, extra info, a callable phone, a distance badge and a
 * marker on a map. onCreate binds every view field first and then calls setUpVenueInfo and
 * setUpMap, which both read the shared venue field, so that order must be kept. Demo flavors tint
 * the action bar, the status bar and the distance badge with the company action color. The back
 * key and the home arrow both leave with the same slide-out animation.
 */
package com.jalrafen.coffee_automatization.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

@SuppressLint("NewApi")
public class VenueInformationActivity extends BaseAppCompatActivity {

	
	private TextView titleView;
	private TextView venueView;
	private TextView phone;
	private TextView breaks;
	private TextView extra;
	
	private View phoneLayout;
	private View breaksLayout;
	private View extraLayout;
	
	
	private TextView distanceView;
	private TextView clockView;
	
	
	private Venue venue;
	private MapFragment mapFragment;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_information);
		
		// There is no null check here: every later step dereferences venue, so the activity cannot
		// open without this extra.
		venue = getIntent().getParcelableExtra("venue");
		
		// titleView takes the id distanceTextView, while the distance text itself goes to
		// textViewDistance.
		titleView = (TextView) findViewById(R.id.distanceTextView);
		venueView = (TextView) findViewById(R.id.venueTitle);
		phone = (TextView) findViewById(R.id.phoneTitle);
		breaks = (TextView) findViewById(R.id.breakTitle);
		extra = (TextView) findViewById(R.id.extraTitle);
		phoneLayout = findViewById(R.id.phoneLayout);
		distanceView = (TextView) findViewById(R.id.textViewDistance);
		clockView = (TextView) findViewById(R.id.clockTitle);
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
		breaksLayout = findViewById(R.id.breaksLayout);
		extraLayout = findViewById(R.id.extraLayout);

        getSupportActionBar().setTitle(venue.getTitle());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Both calls write into the fields bound above, so they have to run after all the
        // findViewById calls.
        setUpVenueInfo();
        setUpMap();
		
		// Demo builds tint the action bar and status bar with the company's action color
		if(BuildConfig.FLAVOR.contains("demo")){
			int color = Color.parseColor(CompanyData.getActionColor(this));
			
			Drawable colorDrawable = new ColorDrawable(color);
			Drawable transparentDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
			// The first drawable is the bottom layer, so the bar shows the solid action color
			// under a transparent layer.
			LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, transparentDrawable });
			
			getSupportActionBar().setBackgroundDrawable(ld);
			Window window = getWindow();
			// setStatusBarColor only takes effect when the window draws the system bar backgrounds
			// and the status bar is not translucent. The method itself exists only from Lollipop,
			// which is why the call is behind a version check.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            	window.setStatusBarColor(color);
			}
		}
	}
	
	private void setUpVenueInfo(){
		titleView.setText(venue.getTitle());
		venueView.setText(venue.getAddress());
		clockView.setText(venue.getScheduleString());

		// The breaks row is made visible only when there is at least one break. A single break
		// uses the singular label. Several breaks use the plural label, joined with ", ": for
		// example ["13:00-14:00", "16:00-16:30"] gives "13:00-14:00, 16:00-16:30".
		if (venue.getTimeBreaksStr().size() > 0){
			if(venue.getTimeBreaksStr().size() == 1){
				breaks.setText(String.format("Перерыв: %s", venue.getTimeBreaksStr().get(0)));
			}else {
				String breakStr = "";

				for (String timeBreak : venue.getTimeBreaksStr()) {
					// A separator is added before every entry except the first, because the string
					// is still empty when the first entry is appended.
					breakStr += (breakStr.isEmpty() ? "" : ", ") + timeBreak;
				}

				breaks.setText("Перерывы: " + breakStr);
			}

			breaksLayout.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(venue.getExtraInfo())) {
			extra.setText(venue.getExtraInfo());
			extraLayout.setVisibility(View.VISIBLE);
		}
		
		// An empty phone hides the row. Otherwise a click logs an analytics event and opens the
		// dialer with a tel: URI; ACTION_DIAL only prefills the number and does not place the
		// call.
		if(TextUtils.isEmpty(venue.getCalledPhone())){
			phoneLayout.setVisibility(View.GONE);
		}else{
			phone.setText(venue.getCalledPhone());
			phoneLayout.setVisibility(View.VISIBLE);
			
			phoneLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    AnalyticsTracker.sendEvent(VenueInformationActivity.this, R.string.venueInfoScreen, "call_click", venue.getCalledPhone() + "");

					try{
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
					    callIntent.setData(Uri.parse("tel:" + venue.getCalledPhone()));
						startActivity(callIntent);
						overridePendingTransition(R.anim.stay, R.anim.right);
					}catch (Exception e) {
                        Toast.makeText(VenueInformationActivity.this, String.format(getString(R.string.cantCall), venue.getCalledPhone()), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
		// A distance of 0 is treated as unknown and leaves the badge untouched. Any other value is
		// formatted by Helper.calculateDistance.
		if(venue.getDistance() != 0){
			distanceView.setVisibility(View.VISIBLE);
			distanceView.setText(Helper.calculateDistance(venue.getDistance(), this));

			if(BuildConfig.FLAVOR.contains("demo")){
				distanceView.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(this)));
			}
		}
		
		
	}
	
	private void setUpMap(){
		// Nothing is drawn unless both the fragment and its GoogleMap exist; getMap can return
		// null while the map is not ready.
		if(mapFragment != null){
			final GoogleMap map = mapFragment.getMap(); 
		 
		    if (map != null){ 
		    	map.setMyLocationEnabled(true);
		    	LatLng coordinate = new LatLng(venue.getLat(), venue.getLon());

		    	map.addMarker(new MarkerOptions().position(coordinate).title(venue.getTitle()));
		    	
		        // Zoom level 17 is a street-level view, and the same level is used when jumping to
		        // the user's own location.
		        CameraUpdate venueLocation = CameraUpdateFactory.newLatLngZoom( 
		        		coordinate , 17);  
		        map.animateCamera(venueLocation);
		        
		        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
					
					@Override
					public boolean onMyLocationButtonClick() {
						try{
							Location myLocation = map.getMyLocation();
							CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
									new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 17);  
							map.animateCamera(yourLocation);
						}catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});
		    }
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is overridden after super.onBackPressed has finished the activity, so the
		// exit uses the slide-out animation.
		overridePendingTransition(R.anim.stay, R.anim.right);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow behaves exactly like back, including the exit animation.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
