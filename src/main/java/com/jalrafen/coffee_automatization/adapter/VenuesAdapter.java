/*
 * Shows venues as rows with a distance badge, phone, title, address and schedule. Rows are always
 * inflated fresh, from one of two layouts chosen by the flag passed to the constructor.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class VenuesAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater inflater;
	private final List<Venue> objects;
	/**
	 * When true, rows use the shop_element_in_order layout; otherwise they use shop_element.
	 */
	private boolean flagInOrder = false;

	public VenuesAdapter(Context context,List<Venue> objs,boolean flag) {
		mContext = context;
		objects = objs;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flagInOrder = flag;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int i) {
		return objects.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final View v;
		if(!flagInOrder)
			v = inflater.inflate(R.layout.shop_element, null);
		else
			v = inflater.inflate(R.layout.shop_element_in_order, null);

		final Venue venue = (Venue) getItem(position);

		TextView textViewDistance = (TextView)v.findViewById(R.id.textViewDistance);
		// A distance of exactly 0 hides the badge. Otherwise the text comes from
		// Helper.calculateDistance.
		if(venue.getDistance() == 0d){
			textViewDistance.setVisibility(View.GONE);
		}
		else{
			textViewDistance.setText(Helper.calculateDistance(venue.getDistance(),mContext));
			// Distances above 3.0 get a grey background. At or below 3.0, only demo builds
			// recolour the badge, using the company action colour.
			if(venue.getDistance() > 3.0D) {
				try {
					textViewDistance.setBackgroundResource(R.drawable.button_form_gray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(BuildConfig.FLAVOR.contains("demo")) {
				textViewDistance.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(mContext)));
			}
		}

		final String name = venue.getTitle();
		final String address = venue.getAddress();
		
		TextView tvPhone = (TextView)v.findViewById(R.id.phoneTextView);
		String phones = venue.getCalledPhone();
		// TextUtils.isEmpty treats both null and "" as no phone, and the phone view is then
		// hidden.
		if(!TextUtils.isEmpty(phones)){
			tvPhone.setText(phones);
			tvPhone.setVisibility(View.VISIBLE);
		}
		else{
			tvPhone.setVisibility(View.GONE);
		}
		
		((TextView) v.findViewById(R.id.titleTextView)).setText(name);
		((TextView) v.findViewById(R.id.addressTextView)).setText(address);
		((TextView) v.findViewById(R.id.timeWorksTextView)).setText(venue.getScheduleString());

		return v;
	}
}
