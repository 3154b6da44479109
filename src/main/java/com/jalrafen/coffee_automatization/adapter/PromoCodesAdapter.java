/*
 * Lists promo codes as cards that show each code's title and kind, with the photo always hidden.
 * Row views are recycled through a view holder kept in each row's tag.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.PromoCode;

import java.util.ArrayList;

public class PromoCodesAdapter extends ArrayAdapter<PromoCode> {
    private Context context;
    private LayoutInflater layoutInflater;


    public PromoCodesAdapter(Context context, ArrayList<PromoCode> promos) {
        super(context, R.layout.promo_card, promos);
        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final PromoCode promo = getItem(position);
        PromoViewHolder viewHolder;

        // A row is inflated and its holder created only when there is no view to recycle. A
        // recycled row is expected to carry a PromoViewHolder in its tag.
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.promo_card, null, true);
            viewHolder = new PromoViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (PromoViewHolder) rowView.getTag();
        }

        // Hidden on every bind, because promo codes provide no image to show here.
        viewHolder.promoPhoto.setVisibility(View.GONE);

        viewHolder.promoTitle.setText(promo.getTitle());
        // The description field is filled with the code's kind.
        viewHolder.promoDescription.setText(promo.getKind());

        return rowView;
    }

    /**
     * Caches the row's child views, looked up once per inflated row.
     */
    public static class PromoViewHolder {
        ImageView promoPhoto;
        TextView promoTitle;
        TextView promoDescription;

        CardView promoCard;

        PromoViewHolder(View itemView) {
            promoCard = (CardView) itemView.findViewById(R.id.promo_card);
            promoPhoto = (ImageView) itemView.findViewById(R.id.promo_photo);
            promoTitle = (TextView) itemView.findViewById(R.id.promo_title);
            promoDescription = (TextView) itemView.findViewById(R.id.promo_description);
        }
    }
}
