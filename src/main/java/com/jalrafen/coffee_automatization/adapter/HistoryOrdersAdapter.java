/*
 * Builds one card per past order showing a payment icon, status text, order number, total
 * including delivery, delivery date and a place line. A new view is inflated on every getView call
 * and convertView is ignored, so nothing from one order's card carries over to another. For orders
 * whose delivery type is not 2, the venue list is searched by id to find the address. For type 2,
 * the order's own address is used instead. Demo flavors tint the order number with the company
 * action color.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.FilteredImageView;

import java.util.Date;
import java.util.List;

public class HistoryOrdersAdapter extends BaseAdapter {
    private final List<OrderHistory> ordersHistory;
    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Searched linearly on each bind to map an order's venue id to its address.
     */
    private final List<Venue> venueList;

    public HistoryOrdersAdapter(Context context, List<OrderHistory> ordersHistory, List<Venue> venueList) {
        mContext = context;
        this.ordersHistory = ordersHistory;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.venueList = venueList;
    }

    @Override
    public int getCount() {
        return ordersHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return ordersHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because a fresh layout is inflated per call, no field needs resetting for the new order,
        // at the cost of inflating every time.
        View view = inflater.inflate(R.layout.order_history_element, null);
        final OrderHistory order = (OrderHistory) getItem(position);


//Оплата===========================================================================================
        FilteredImageView imageView = (FilteredImageView) view.findViewById(R.id.imageViewPayment);
        // Payment types other than cash and card leave the layout's default image.
        int paymentType = order.getPaymentType();
        if (paymentType == PaymentTypesData.CASH_TYPE) {
            imageView.setImageResource(R.drawable.nal_card);
        } else if (paymentType == PaymentTypesData.CARD_TYPE) {
            imageView.setImageResource(R.drawable.card_card);
        }
//Status===========================================================================================

        int statusType = order.getStatus();
        // Only codes 0, 1, 2, 3 and 5 set a status string; any other code leaves the status text
        // as the layout defines it.
        if (statusType == 0) {
            ((TextView) view.findViewById(R.id.textViewStatus)).setText(mContext.getString(R.string.new_order));
        } else if (statusType == 1) {
            ((TextView) view.findViewById(R.id.textViewStatus)).setText(mContext.getString(R.string.order_ready));
        } else if (statusType == 2) {
            ((TextView) view.findViewById(R.id.textViewStatus)).setText(mContext.getString(R.string.order_canceled_client));
        } else if (statusType == 3) {
            ((TextView) view.findViewById(R.id.textViewStatus)).setText(mContext.getString(R.string.order_canceled_barista));
        } else if (statusType == 5) {
            ((TextView) view.findViewById(R.id.textViewStatus)).setText(mContext.getString(R.string.order_confirmed));
        }
//Order number============================================================================

        TextView orderIdTextView = (TextView) view.findViewById(R.id.textViewOrderId);
        // Falls back to the order id when the order has no display number, so the label is "#"
        // followed by whichever is present.
        if (TextUtils.isEmpty(order.getNumber())) {
            orderIdTextView.setText("#" + order.getOrderID());
        } else
            orderIdTextView.setText("#" + order.getNumber());

        if (BuildConfig.FLAVOR.contains("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(mContext));
            orderIdTextView.setTextColor(color);
        }

//Заказ фулл прайс=================================================================================
        double sum = order.getTotal() + order.getDeliveryPrice();
        String price = "";
        if (sum - (int) sum == 0) {
            price = (int) sum + " " + mContext.getString(R.string.rubles);
            ((TextView) view.findViewById(R.id.textViewSum)).setText(price);
        } else {
            price = sum + "";

            ((TextView) view.findViewById(R.id.textViewSum)).setText(price + " " + mContext.getString(R.string.rubles) );
        }
//Дата=============================================================================================
        ((TextView) view.findViewById(R.id.textViewDate)).setText(Helper.dateString(new Date(order.getDeliveryTime())));


//Адрес=============================================================================================
        Venue venue = null;
        String venueID = "";

        LinearLayout placeLayout = (LinearLayout) view.findViewById(R.id.layoutPlace);

        boolean showVenue = true;
        // The place row is built separately and added to layoutPlace only if showVenue is still
        // true after the lookup.
        View placeView = inflater.inflate(R.layout.place_order_history, null);
        TextView venueView = (TextView) placeView.findViewById(R.id.itemText);


        // Delivery type 2 takes the address carried by the order. Any other type looks up
        // venueList by id and stops at the first match.
        if (order.getDeliveryType() != 2) {
            venueID = order.getVenueID();
            for (Venue candidate : venueList) {
                if (candidate.getId().equals(venueID)) {
                    venue = candidate;
                    break;
                }
            }

            // When no venue matches, the place row is left out of the card altogether.
            if (venue == null) {
                showVenue = false;
                venueView.setText("Не найдено");
            } else {

                venueView.setText(venue.getAddress());
            }

        } else {
            venueView.setText(order.getAddress());


        }

        if (showVenue) {
            placeLayout.addView(placeView);
        }





        return view;
    }
}
