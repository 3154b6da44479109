/*
 * Shows the choices of one group modifier, one row per choice, each with a title, a price
 * surcharge and a selection mark. A choice whose id equals NOT_REQUIRED_CHOICE shows a fixed label
 * in place of its title. Only the row whose position equals the modifier's selected choice shows
 * the mark.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;

public class GroupModifierAdapter extends BaseAdapter {

	/**
	 * This id marks the choice that stands for adding nothing.
	 */
	public static final String NOT_REQUIRED_CHOICE = "-1";
	
	private GroupModifier modifier;
	
	private LayoutInflater inflater;
	
	public GroupModifierAdapter(LayoutInflater inflater, GroupModifier modifier) {
		this.inflater = inflater;
		this.modifier = modifier;
	}

	@Override
	public int getCount() {
		return modifier.getChoices().size();
	}

	@Override
	public Object getItem(int pos) {
		return modifier.getChoices().get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		View v = inflater.inflate(R.layout.group_modifier_item, null);
	
		
		Choice choice = (Choice) getItem(pos);
		
		TextView titleView = (TextView) v.findViewById(R.id.modifier_item_name);
		if(choice.getId().equals(NOT_REQUIRED_CHOICE)){
			titleView.setText("Ничего");
		}else{
			titleView.setText(choice.getTitle());
		}
		

		
		TextView priceView = (TextView) v.findViewById(R.id.price_modifier);
		final double price = choice.getPrice();
		// Whole prices drop the decimal part: 50.0 becomes "+ 50 р." while 49.5 stays "+ 49.5 р.".
		if((int)(price) - price == 0){
			priceView.setText("+ " + (int)price + " р.");
		}else{
			priceView.setText("+ " + price + " р.");
		}
		
		
		// A zero price clears the text that was just set, so free choices show no surcharge.
		if(price == 0){
			priceView.setText("");
		}
		
		
		ImageView chooseView = (ImageView) v.findViewById(R.id.choose_picture);
		// The row is inflated fresh on every call, so rows that are not selected keep the mark's
		// visibility from the layout.
		if(pos == modifier.getSelectedChoice()){
			chooseView.setVisibility(View.VISIBLE);
		}
		
		// Demo flavors paint the mark's background with the company action color.
		if(BuildConfig.FLAVOR.contains("demo")){
			int color = Color.parseColor(CompanyData.getActionColor(inflater.getContext()));
			chooseView.setBackgroundColor(color);
		}
		
		
		return v;
	}

}
