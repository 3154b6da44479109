/*
 * Lists Proxy entries, showing each one's name and an image loaded with Picasso. A fresh row is
 * inflated for every position, and item ids are simply positions.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Proxy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProxyAdapter extends BaseAdapter {

    private Context mContext;
    private List<Proxy> companies;
    private LayoutInflater inflater;

    public ProxyAdapter(Context context, List<Proxy> list) {
        mContext = context;
        companies = list;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Proxy proxy = (Proxy) getItem(position);

        // convertView is ignored, so every bind inflates a new row.
        View returnView = inflater.inflate(R.layout.company_item, null);

        TextView title = (TextView) returnView.findViewById(R.id.title);

        ImageView imageView = (ImageView) returnView.findViewById(R.id.company_image);

        title.setText(proxy.getName());

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. fit() scales the image to
        // the ImageView's measured size.
        Picasso.with(mContext).load(proxy.getImage())
                .config(Bitmap.Config.RGB_565)
                .fit().centerInside()
                .into(imageView);

        return returnView;
    }
}
