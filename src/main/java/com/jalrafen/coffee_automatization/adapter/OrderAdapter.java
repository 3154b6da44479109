/*
 * Backs the current-order list by treating three lists as one sequence: ordered items first, then
 * gifts, then order gifts. Adapter positions are mapped into those lists in that order. getItem
 * records in isOrderGift whether the position fell in the order-gift range, and getView reads that
 * flag right after calling it, so the two calls must stay in that order. Each row shows the title,
 * quantity, modifiers and an optional picture. The picture is blurred with an overlay icon for
 * stop-listed items, point-priced items and order gifts. Rows with a picture that are not order
 * gifts get a click handler that can open ProductActivity.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.ProductActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.view.transformations.BlurTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class OrderAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater inflater;
    private List<CurrentOrderItem> items;
    private List<CurrentOrderItem> gifts;
    private List<CurrentOrderItem> orderGifts;
    /**
     * Written by getItem as a side effect and read by getView straight after, so it only describes
     * the most recently requested position.
     */
    private boolean isOrderGift;

    private final View buttonView;

    public OrderAdapter(Context context, List<CurrentOrderItem> items,
                        List<CurrentOrderItem> gifts, List<CurrentOrderItem> orderGifts, View buttonView) {

        this.items = items;
        this.gifts = gifts;
        this.orderGifts = orderGifts;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.buttonView = buttonView;

        // Null lists become empty lists so the size arithmetic in getCount and getItem can always
        // call size(). Non-null lists are kept by reference, so the caller's later changes show up
        // here.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (this.gifts == null) {
            this.gifts = new ArrayList<>();
        }
        if (this.orderGifts == null) {
            this.orderGifts = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // The row count is the sum of the three sizes. For example, 2 items, 1 gift and 1 order
        // gift give 4 rows.
        int sum = 0;
        if (this.items != null) {
            sum += this.items.size();
        }
        if (this.gifts != null) {
            sum += this.gifts.size();
        }
        if (orderGifts != null) {
            sum += orderGifts.size();
        }
        return sum;
    }

    @Override
    public Object getItem(int position) {
        CurrentOrderItem result;

        // Positions are mapped range by range. With 2 items and 1 gift, positions 0 and 1 are
        // items, position 2 is gifts index 0, and position 3 is orderGifts index 3 - 2 - 1 = 0.
        if (position < items.size()) {
            isOrderGift = false;
            result = this.items.get(position);
        } else if (position < items.size() + gifts.size()) {
            isOrderGift = false;
            result = this.gifts.get(position - items.size());
        } else {
            isOrderGift = true;
            result = this.orderGifts.get(position - items.size() - gifts.size());
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The stop list is re-read on every bind. The click listener below captures this same
        // list, so a click checks the list as it was when the row was bound.
        final ArrayList<String> stopListIds = OrderData.getStopListIds(mContext);

        // A new row is inflated on each call and convertView is ignored. Because the root is null,
        // layout params from the parent are not applied.
        View view = inflater.inflate(R.layout.order_element, null);

        // Must come before the isOrderGift check below, since this call sets the flag.
        final CurrentOrderItem item = (CurrentOrderItem) getItem(position);

        TextView title = (TextView) view.findViewById(R.id.order_element_title);
        title.setText(item.getTitle());

        TextView quantity = (TextView) view.findViewById(R.id.order_element_quantity);
        quantity.setText("x" + Integer.toString(item.getQuantity()));

        // The price is cut at its first dot before the currency suffix is added. For example, a
        // price whose string is "150.0" becomes "150" followed by the rubles string.
        String price = String.valueOf(item.getPrice());

        int dot = price.indexOf(".");
        price = price.substring(0, dot);
        price += parent.getResources().getString(R.string.rubles);

        TextView priceView = (TextView) view.findViewById(R.id.order_element_price);
        priceView.setText(price);

        // The price view is hidden for every row, whatever text was set above.
        view.findViewById(R.id.order_element_price).setVisibility(View.GONE);

        // The single and group modifiers are joined with ", " only when both are non-empty. For
        // example, "milk" and "vanilla" give "milk, vanilla", while an empty single part gives
        // just "vanilla".
        String modifiers = "";

        String singleModifiers = item.singleModifiersToString();
        String groupModifies = item.groupModifiersToString();

        if (!singleModifiers.equals("")) {
            modifiers += singleModifiers;

            if (!groupModifies.equals("")) {
                modifiers += ", ";
            }
        }

        if (!groupModifies.equals("")) {
            modifiers += groupModifies;
        }

        TextView modifiersView = (TextView) view.findViewById(R.id.order_element_modifiers);
        if (modifiers.equals("") || modifiers.equals(", ")) {
            modifiersView.setVisibility(View.GONE);
        } else {
            modifiersView.setText(modifiers);
        }
        // Demo flavors tint the modifiers and quantity with the company action color.
        // Color.parseColor throws if that stored string is not a valid color.
        if (BuildConfig.FLAVOR.contains("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(mContext));
            modifiersView.setTextColor(color);
            quantity.setTextColor(color);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.order_element_pic);
        // When the picture is empty, the picture container is hidden and no click listener is
        // attached, so such rows do not react to taps.
        if (TextUtils.isEmpty(item.getPic())) {
            view.findViewById(R.id.order_element_rl).setVisibility(View.GONE);
        } else {
            ImageView blurredImageView = (ImageView) view.findViewById(R.id.order_element_stop);

            if (!isOrderGift) {

                // Items whose id is in stopListIds get a blurred picture with an exclamation
                // overlay.
                if (stopListIds.contains(item.getItemID())) {
                    // On API 17 and below the picture is loaded without the blur transform, but
                    // the exclamation overlay is still shown.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Picasso.with(imageView.getContext())
                                .load(item.getPic())
                                .fit().centerCrop()
                                .into(imageView);
                    } else {
                        Picasso.with(imageView.getContext())
                                .load(item.getPic())
                                .fit().centerCrop()
                                .transform(new BlurTransformation(mContext, 7))
                                .into(imageView);
                    }
                    blurredImageView.setImageResource(R.drawable.exclamation);
                    blurredImageView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(item.getPic())) {
                        Picasso.with(imageView.getContext())
                                .load(item.getPic())
                                .fit().centerCrop()
                                .into(imageView);
                    } else {
                        view.findViewById(R.id.order_element_rl).setVisibility(View.GONE);
                    }
                    // For items with non-zero points, the picture is loaded a second time into the
                    // same ImageView, blurred on newer APIs, and the gift icon is overlaid. The
                    // later Picasso request for that target supersedes the plain one.
                    if (item.getPoints() != 0) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            Picasso.with(imageView.getContext())
                                    .load(item.getPic())
                                    .fit().centerCrop()
                                    .into(imageView);
                        } else {
                            Picasso.with(imageView.getContext())
                                    .load(item.getPic())
                                    .fit().centerCrop()
                                    .transform(new BlurTransformation(mContext, 7))
                                    .into(imageView);
                        }
                        blurredImageView.setImageResource(R.drawable.gift_icon);
                        blurredImageView.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
                    }
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For items in stopListIds, the click is forwarded to buttonView before the
                        // product screen opens.
                        if (stopListIds.contains(item.getItemID())) {
                            OrderAdapter.this.buttonView.performClick();
                        }
                        // Only item and gift positions open the product screen. The extras carry
                        // the overall adapter position, not the index within gifts. For example,
                        // with 2 items, position 2 is sent as 2 together with the "gifts" flag.
                        if (position < OrderAdapter.this.items.size() + OrderAdapter.this.gifts.size()) {
                            Intent intent = new Intent(OrderAdapter.this.mContext, ProductActivity.class);
                            intent.putExtra("PRODUCT_FROM_ORDER", item);
                            intent.putExtra("PRODUCT_FROM_ORDER_POS", position);
                            intent.putExtra("PRODUCT_FROM_ORDER_QUA", item.getQuantity());
                            if (position >= OrderAdapter.this.items.size()) {
                                intent.putExtra("gifts", true);
                            }
                            mContext.startActivity(intent);
                        }
                    }
                });
            } else {
                // Order gifts always get the gift overlay, blurred above API 17, and no click
                // listener.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Picasso.with(imageView.getContext())
                            .load(item.getPic())
                            .fit().centerCrop()
                            .into(imageView);
                } else {
                    Picasso.with(imageView.getContext())
                            .load(item.getPic())
                            .fit().centerCrop()
                            .transform(new BlurTransformation(mContext, 7))
                            .into(imageView);
                }
                blurredImageView.setImageResource(R.drawable.gift_icon);
                blurredImageView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
