/*
 * Lists promotions as cards with an optional icon, a title and a description. Row views are
 * recycled through a view holder stored in each row's tag, so each bind only resets the holder's
 * views.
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
import com.jalrafen.coffee_automatization.model.Promo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PromosAdapter extends ArrayAdapter<Promo> {

    private Context context;
    private LayoutInflater layoutInflater;

    public PromosAdapter(Context context, ArrayList<Promo> objects) {
        super(context, R.layout.promo_card, objects);
        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final Promo promo = getItem(position);
        PromoViewHolder viewHolder;

        // Inflation and the findViewById lookups happen once per new row. A recycled row reuses
        // the holder from its tag.
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.promo_card, null, true);
            viewHolder = new PromoViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (PromoViewHolder) rowView.getTag();
        }

        // Visibility is set in both branches because a recycled row may still be hidden or shown
        // from its previous promotion. With a null icon, the photo is hidden.
        if (promo.getIcon() != null) {
            Picasso.with(viewHolder.promoPhoto.getContext())
                    .load(promo.getIcon())
                    .fit().centerInside()
                    .into(viewHolder.promoPhoto);
            viewHolder.promoPhoto.setVisibility(View.VISIBLE);
        } else {
            viewHolder.promoPhoto.setVisibility(View.GONE);
        }

        viewHolder.promoTitle.setText(promo.getTitle());
        viewHolder.promoDescription.setText(promo.getDescription());

        return rowView;
    }

    /**
     * Caches the row's child views, looked up once per inflated row.
     */
    static class PromoViewHolder {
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
