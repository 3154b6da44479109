/*
 * Lists the saved payment cards, which PaymentManager loads once in the constructor, followed by
 * one extra row for adding a card. getCount is therefore the number of cards plus one. getView
 * picks a card row for positions below the card count and the add-card layout for the last
 * position. getItem returns null for every position, so callers must work with positions.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.R;

import java.util.List;

public class CardsAdapter extends BaseAdapter {
	
	
	private final Context mContext;
	private final LayoutInflater inflater;
	
	
	private final List<Card> cards;

	public CardsAdapter(Context context) {
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cards = PaymentManager.getCards(mContext);
	}

	
	@Override
	public int getCount() {
		return cards.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return position < cards.size() ? setUpCardView(position) : setUpAddCardView();
	}
	
	
	private View setUpCardView(int position){
		View v = inflater.inflate(R.layout.item_with_pictures_left_right, null);
		
		String number = cards.get(position).getPan();
		
		TextView textView = (TextView) v.findViewById(R.id.itemText);
		// Shows the card type followed by " ..." and the last four characters of the PAN, for
		// example "...1234" for a PAN ending in 1234. substring needs a PAN of at least four
		// characters.
		textView.setText(cards.get(position).getCardType() +" ..." + number.substring(number.length() - 4, number.length()));
		// The end image is hidden on every card row; this list never marks a selection.
		v.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
		
		return v;
	}
	
	
	private View setUpAddCardView(){
		return inflater.inflate(R.layout.add_card, null);
	}

}
