/*
 * Pages through the saved payment cards returned by PaymentManager, followed by one final page for
 * adding a card. The card list is fetched in the constructor and again in every
 * notifyDataSetChanged call, so calling that method is how the pager picks up added or removed
 * cards. Tapping the last page runs the add-card listener. Long-pressing a card page passes that
 * card to OnCardClickListener.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.R;

import java.util.List;

public class PaymentCardsPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Card> cardList;
    private LayoutInflater inflater;
    private View.OnClickListener onAddCardClickListener;
    private OnCardClickListener onCardClickListener;

    public PaymentCardsPagerAdapter(Context context, LayoutInflater inflater, View.OnClickListener onAddCardClickListener, OnCardClickListener onCardClickListener) {
        this.context = context;
        this.inflater = inflater;
        this.onAddCardClickListener = onAddCardClickListener;
        this.onCardClickListener = onCardClickListener;
        cardList = PaymentManager.getCards(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is reloaded before super so that the pager's re-query of getCount and the pages
        // already sees the new cards.
        cardList = PaymentManager.getCards(context);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra page for adding a card: 2 cards give 3 pages, and position 2 is the add page.
        // With no cards, only the add page is shown.
        return cardList.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the key and the view are the
        // same object.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View v;
        // The last position is always the add-card page, whatever the list holds.
        if (position == getCount() - 1) {
            v = inflater.inflate(R.layout.item_add_card, null, false);
            ((ViewPager) collection).addView(v, 0);
            v.setOnClickListener(onAddCardClickListener);
        } else {
            final Card card = cardList.get(position);
            v = inflater.inflate(R.layout.item_card, null, false);
            TextView cardholderName = (TextView) v.findViewById(R.id.name);
            TextView pan = (TextView) v.findViewById(R.id.pan);
            TextView cardType = (TextView) v.findViewById(R.id.card_type);
            TextView def = (TextView) v.findViewById(R.id.card_default);
            if (card.isDefault()) {
                def.setVisibility(View.VISIBLE);
            } else {
                def.setVisibility(View.INVISIBLE);
            }
            cardType.setText(card.getCardType().toString().toUpperCase());
            cardType.setVisibility(View.VISIBLE);
            Log.e("card type", card.getCardType().toString());
            pan.setText(card.getPrettyPan());
            // The view with id name is filled with the card's formatted expiration.
            cardholderName.setText(card.getPrettyExpiration());
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onCardClickListener.onCardClick(card);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            ((ViewPager) collection).addView(v, 0);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * Callback for a long press on a saved card page, receiving that card.
     */
    public interface OnCardClickListener {
        void onCardClick(Card card);
    }
}
