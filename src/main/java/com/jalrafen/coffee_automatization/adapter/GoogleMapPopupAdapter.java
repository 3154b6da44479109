/*
 * Supplies the contents of map marker info windows for venues. getInfoWindow returns null, so the
 * map keeps its default frame and takes the inner view from getInfoContents. That view holds the
 * title, address and schedule of the venue the marker points to.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

public class GoogleMapPopupAdapter implements GoogleMap.InfoWindowAdapter{

	private LayoutInflater inflater;
	private List<Venue> venues;
	
	public GoogleMapPopupAdapter(LayoutInflater inflater, List<Venue> venues) {
		this.inflater = inflater;
		this.venues = venues;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		// The marker snippet holds the venue's index in the list
		int pos = Integer.parseInt(marker.getSnippet());

		// The parsed index must be within the venues list. A snippet that is not a number makes
		// parseInt throw before this line is reached.
		Venue venue = venues.get(pos);
		
		View v = inflater.inflate(R.layout.googlemap_popup, null);
		
		TextView titleView = (TextView) v.findViewById(R.id.distanceTextView);
		// Fixed prefixes are stripped from the title and the address to keep the popup short; text
		// without the prefix is left unchanged.
		titleView.setText(venue.getTitle().replace("Sample Brand ", ""));
		
		TextView venueView = (TextView) v.findViewById(R.id.venueTitle);
		venueView.setText(venue.getAddress().replace("Москва, ", ""));
		
		
		TextView clockView = (TextView) v.findViewById(R.id.clockTitle);
		clockView.setText(venue.getSchedule());
		
		return v;
	}

}
