/*
 * Lists venues with a per-venue remainder value shown in each row. Remainders arrive as a list and
 * are indexed by venue id in the constructor, then looked up by each venue's id when rows are
 * bound. Each row also shows the title, address, schedule and an optional phone, and a fresh row
 * is inflated for every position.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.type10.Remainder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemaindersAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater inflater;
    private List<Venue> objects;
    private Map<String, Long> remainders;

    public RemaindersAdapter(Context context, List<Venue> objects, List<Remainder> remainders) {
        mContext = context;
        this.objects = objects;
        this.remainders = new HashMap<>();

        // Keys are venue ids, so when two remainders share an id the later one in the list wins.
        for (Remainder remainder : remainders) {
            Log.e("remainder", remainder.toString());
            this.remainders.put(remainder.getVenueId(), remainder.getValue());
        }
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is ignored.
        View view = inflater.inflate(R.layout.shop_element_in_order, null);

        Venue item = (Venue) getItem(position);

        TextView tvRemainder = (TextView) view.findViewById(R.id.textViewDistance);
        // There are three outcomes. A venue with no entry shows "0", an entry with a null value
        // shows "?", and otherwise the value is shown, for example 12 becomes "12". The view named
        // for distance holds the remainder.
        tvRemainder.setText(remainders.containsKey(item.getId()) ? (remainders.get(item.getId()) != null ? remainders.get(item.getId()).toString() : "?") : "0");

        String title = item.getTitle();
        String address = item.getAddress();

        TextView phone = (TextView) view.findViewById(R.id.phoneTextView);
        // The phone line is shown only when a called phone is present, and hidden otherwise.
        if (!TextUtils.isEmpty(item.getCalledPhone())) {
            phone.setText(item.getCalledPhone());
            phone.setVisibility(View.VISIBLE);
        } else {
            phone.setVisibility(View.GONE);
        }


        TextView tvTitle = (TextView) view.findViewById(R.id.titleTextView);
        tvTitle.setText(title);

        TextView tvAddress = (TextView) view.findViewById(R.id.addressTextView);
        tvAddress.setText(address);

        TextView tvTimeWorks = (TextView) view.findViewById(R.id.timeWorksTextView);

        tvTimeWorks.setText(item.getScheduleString());
        return view;
    }
}
