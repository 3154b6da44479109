/*
 * Lists payment options, and the layout for each row is chosen by the item's type code: 0 is a
 * saved card, 1 is cash, 2 is add card, 3 is add a PayPal account and 4 is a PayPal account. The
 * payment type passed at construction decides which row keeps its end check image; the other rows
 * hide it. Every call inflates a new view and ignores convertView.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.jalrafen.coffee_automatization.view.FilteredImageView;

import java.util.List;

public class ChoosePaymentAdapter extends ArrayAdapter<PaymentOrderItem> {

	private final Context mContext;
	private final LayoutInflater inflater;

	private int currentPaymentType = -1;

	public ChoosePaymentAdapter(Context context, List<PaymentOrderItem> objects, int currentPaymentType) {
		super(context, R.layout.item_with_pictures_settings, objects);
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currentPaymentType = currentPaymentType;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's own type code doubles as the view type that getView switches on.
		return getItem(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		PaymentOrderItem item = getItem(position);
		
		switch (getItemViewType(position)) {
		case 0:
			v = inflater.inflate(R.layout.item_with_pictures_left_right, null);

			String number = item.getCard().getPan();

			TextView textView = (TextView) v.findViewById(R.id.itemText);
			textView.setText(item.getCard().getCardType() + " ..." + number.substring(number.length() - 4, number.length()));

			// A card row keeps its mark only when cards are the current payment type and the
			// card's PAN equals the last card stored by PaymentTypesData. With two saved cards,
			// only the card matching that stored value shows the check.
			if(currentPaymentType == PaymentTypesData.CARD_TYPE){
				if(!PaymentTypesData.getLastCard(mContext).equals(number)){
					v.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
				}
			}else {
				v.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
			}

			break;
		case 1:
			v = inflater.inflate(R.layout.item_with_pictures_left_right, null);

			FilteredImageView imageView = (FilteredImageView) v.findViewById(R.id.imageViewStart);
			imageView.setImageResource(R.drawable.nal_card);

			TextView tv = (TextView) v.findViewById(R.id.itemText);
			tv.setText(mContext.getString(R.string.cash_type));

			// The cash row keeps its mark only when cash is the current type.
			if(currentPaymentType != PaymentTypesData.CASH_TYPE){
				v.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
			}

			break;
		case 2:
			v = inflater.inflate(R.layout.add_card, null);
			break;
		case 3:
			v = inflater.inflate(R.layout.paypal_add_account, null);
			break;
		case 4:
			View pp = inflater.inflate(R.layout.paypal_with_pictures_left_right, null);

			if(currentPaymentType != PaymentTypesData.PAYPAL_TYPE){
				pp.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
			}

			v = pp;
			break;
		// For any other type code, the row is convertView exactly as it was passed in.
		default:
			break;
		}
		return v;
	}


}
