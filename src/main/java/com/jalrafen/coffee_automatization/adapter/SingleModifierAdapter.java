/*
 * Binds a list of SingleModifier items to rows that show the price, the title and a
 * plus/count/minus stepper that edits each item's count in place, bounded by its min and max. The
 * three click listeners of a row share state through two things: the item's count, and whether the
 * count button is visible, which marks the row as expanded or collapsed. Each row is inflated
 * fresh on every bind, so text and colours are rebuilt from the item each time. Stepper presses
 * are reported to AnalyticsTracker.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.util.List;

public class SingleModifierAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, and setCount is called on its elements, so a caller holding
	 * the same list sees every count change.
	 */
	private List<SingleModifier> modifier;
	/**
	 * Set in demo flavours. When set, the plus, minus and count buttons take the
	 * company action colour instead of the colour resources.
	 */
	private final static boolean DEMO_FLAVOR = BuildConfig.FLAVOR.contains("demo");
	private Context mContext;
	private LayoutInflater inflater;
	
	public SingleModifierAdapter(Context cntx,LayoutInflater inflater, List<SingleModifier> modifier) {
		this.mContext = cntx;
		this.inflater = inflater;
		this.modifier = modifier;
	}

	@Override
	public int getCount() {
		return modifier.size();
	}

	@Override
	public Object getItem(int position) {
		return modifier.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		final SingleModifier singleModifier = (SingleModifier) getItem(position);
		// A new row is inflated on each call and convertView is ignored, so each bind starts from
		// the layout's default text and colours.
		View v = inflater.inflate(R.layout.single_modifier_item, null);
		TextView price = (TextView)v.findViewById(R.id.modifier_price);
		double priceD = singleModifier.getPrice();
		// Whole prices drop the fraction: 30.0 shows as "+ 30 р.", while 12.5 shows as "+ 12.5
		// р.".
		if((priceD-(int)priceD) == 0){
			price.setText("+ "+(int)priceD+" р.");
		}
		else{
			price.setText("+ "+priceD+" р.");
		}
		// A zero price overrides the text set just above and leaves the label empty.
		if(priceD == 0){
			price.setText("");
		}
		TextView nameTv = (TextView)v.findViewById(R.id.modifier_item_name);
		nameTv.setText(singleModifier.getTitle());
		
		final Button countButton = (Button)v.findViewById(R.id.countButton);
		final Button plusButton = (Button)v.findViewById(R.id.plusButton);
		final Button minusButton = (Button)v.findViewById(R.id.minusButton);
		
		// Pressing the count collapses the row to the plus button alone, which then shows the
		// current count, or "+" when the count is 0.
		countButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countButton.setVisibility(View.GONE);
				minusButton.setVisibility(View.GONE);
				int count = singleModifier.getCount();
				if (count == 0) {
					plusButton.setText("+");
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                            "plus_one_pressed", "");
				} else {
					plusButton.setText("" + singleModifier.getCount());
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                            "number_pressed", "" + count);
                }
			}
		});
		
		// If the row is expanded, plus adds one. If collapsed, plus re-expands it, and a count of
		// 0 becomes 1. Plus adds nothing past max and turns grey once the count reaches it.
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The event is sent before any change and always carries count + 1, even when the
                // count is already at max and will not grow.
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                        "plus_add_pressed", "enabled, " + (singleModifier.getCount() + 1));
                // A visible count button means the row is expanded.
                if (countButton.getVisibility() == View.VISIBLE) {
					if (singleModifier.getCount() < singleModifier.getMax())
						singleModifier.setCount((singleModifier.getCount() + 1));
					countButton.setText("" + singleModifier.getCount());
					if (singleModifier.getCount() == singleModifier.getMax()) {
						plusButton.setTextColor(Color.GRAY);
					}
				} else {
					countButton.setVisibility(View.VISIBLE);
					minusButton.setVisibility(View.VISIBLE);
					int count = singleModifier.getCount();
					// Re-expanding with a count of 0 sets it to 1. For min 0 and max 3: 0 becomes
					// 1, minus stays active, and plus stays active.
					if (count == 0)
						singleModifier.setCount((count + 1));
					plusButton.setText("+");
					countButton.setText("" + singleModifier.getCount());
					if (singleModifier.getCount() == singleModifier.getMin()
							|| singleModifier.getCount() == 0)
						minusButton.setTextColor(Color.GRAY);
					if (singleModifier.getCount() == singleModifier.getMax()) {
						plusButton.setTextColor(Color.GRAY);
					}
				}
				// After a plus press, minus is recoloured as active unless the count equals min.
				if (singleModifier.getCount() != singleModifier.getMin()) {
					if(DEMO_FLAVOR){
						minusButton.setTextColor(Color.parseColor(CompanyData.getActionColor(mContext)));
					}
					else
						minusButton.setTextColor(mContext.getResources().getColor(R.color.main));
				}
			}
		});
		
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At min the count is left unchanged; the press only greys the minus button.
				if (singleModifier.getCount() == singleModifier.getMin()) {
					minusButton.setTextColor(Color.GRAY);
				} else {
					singleModifier.setCount((singleModifier.getCount() - 1));
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                            "minus_pressed", "enabled, " + singleModifier.getCount());
                    if (singleModifier.getCount() == singleModifier.getMin())
						minusButton.setTextColor(Color.GRAY);
					countButton.setText("" + singleModifier.getCount());
				}
			}
		});
		
		// A count of 0 keeps the layout's default count text.
		if (singleModifier.getCount() > 0) {
			countButton.setText("" + singleModifier.getCount());
		}
		if (singleModifier.getCount() == singleModifier.getMin()
				|| singleModifier.getCount() == 0) {
			minusButton.setTextColor(Color.GRAY);
		}
		// In demo builds these colours are applied last, so they replace the colours set above for
		// all three buttons.
		if(DEMO_FLAVOR){
			int actionColor = Color.parseColor(CompanyData.getActionColor(mContext));
			plusButton.setTextColor(actionColor);
			if(singleModifier.getCount() != singleModifier.getMin()){
				minusButton.setTextColor(Color.GRAY);
			}
			else{
				minusButton.setTextColor(actionColor);
			}
			countButton.setTextColor(actionColor);
		}
		return v;
	}
}
