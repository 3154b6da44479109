/*
 * Renders each line item of a past order as a row with title, quantity, whole-ruble price, an
 * optional picture and a modifier summary. The menu is loaded once in the constructor. Each
 * getView call uses it to resolve the item's stored modifier entries into GroupModifier and
 * SingleModifier objects, skipping any that resolve to null, before the item turns them into text.
 * Rows are recycled through a ViewHolder kept as the view's tag, so every bind sets visibility
 * explicitly in both branches. Demo flavors also tint quantity, price and modifier text with the
 * company action color.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<OrderHistoryItem> {
    private Context mContext;
    private Menu menu;
    public HistoryAdapter(Context context, List<OrderHistoryItem> object){
        super(context, R.layout.order_history_item, object);
        mContext = context;
        // getView calls menu.getMenu() for every row that has modifiers, so this value must be
        // non-null before the list is shown.
        menu = LoadedData.getMenu(mContext);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A row is inflated only when there is no recycled view, and the holder is stored as the
        // tag so the findViewById lookups run once per row view rather than once per bind.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =  inflater.inflate(R.layout.order_history_item, null);
            holder = new ViewHolder();
           holder.title = (TextView) view.findViewById(R.id.order_history_item_title);
            holder.quantity = (TextView) view.findViewById(R.id.order_history_item_quantity);
            holder.modifiers = (TextView) view.findViewById(R.id.order_history_item_modifiers);
            holder.image = (ImageView) view.findViewById(R.id.order_history_item_pic);
            holder.price = (TextView) view.findViewById(R.id.order_history_item_price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        OrderHistoryItem item = getItem(position);
        holder.title.setText(item.getTitle());
        // Shown with an x prefix, e.g. quantity 2 becomes "x2".
        holder.quantity.setText("x" + Integer.toString(item.getQuantity()));
        // Keeps only the text before the first dot of the price's string form, so a price printed
        // as 150.5 shows as "150" plus the rubles string; the fraction is cut off, not rounded.
        int dot = String.valueOf(item.getPrice()).indexOf(".");
        holder.price.setText(String.valueOf(item.getPrice()).substring(0, dot) + parent.getResources().getString(R.string.rubles));
        // An empty picture string hides the image view, so a recycled row does not keep showing
        // the previous item's picture.
        if(item.getPic() != null && !TextUtils.isEmpty(item.getPic())) {
            Helper.logError("item pic: " + item.getPic());
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(holder.image.getContext())
                    .load(item.getPic())
                    .fit()
                    .centerCrop()
                    .into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // Single modifiers come first, then group modifiers, joined by ", " only when both are
        // non-empty: single text A and group text B give "A, B", and B alone gives "B".
        String modifiers = "";
        List<OrderHistoryModifier> groupModifiers = item.getGroupModifiers();
        List<OrderHistoryModifier> singleModifiers = item.getSingleModifiers();
        List<GroupModifier> gotGroupModifiers = new ArrayList<>();
        if(groupModifiers != null) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                // Each stored entry is resolved against the item id and the full menu, and entries
                // that no longer resolve are left out of the summary.
                GroupModifier groupModifier = groupModifiers.get(i).getGroupModifier(mContext, item.getId(), menu.getMenu());
                if (groupModifier != null) {
                    gotGroupModifiers.add(groupModifier);
                }
            }
        }
        List<SingleModifier> gotSingleModifiers = new ArrayList<>();
        if(singleModifiers != null) {
            for (int i = 0; i < singleModifiers.size(); i++) {
                SingleModifier singleModifier = singleModifiers.get(i).getSingleModifier(mContext, item.getId(), menu.getMenu());
                if (singleModifier != null) {
                    gotSingleModifiers.add(singleModifier);
                }
            }
        }
        String singleModifiersString = item.singleModifiersToString(gotSingleModifiers);
        String groupModifiersString = item.groupModifiersToString(gotGroupModifiers);
        if(!singleModifiersString.equals("")){
            modifiers += singleModifiersString;
        }
        if(!groupModifiersString.equals("")) {
            if (!modifiers.equals(""))
                modifiers += ", ";
            modifiers += groupModifiersString;
        }
        // An empty summary hides the line rather than leaving a blank gap in the row.
        if(!modifiers.equals("")) {
            holder.modifiers.setText(modifiers);
            holder.modifiers.setVisibility(View.VISIBLE);
        }
        else holder.modifiers.setVisibility(View.GONE);

        // Only flavor names containing "demo" get the tint; other flavors keep the layout's
        // colors.
        if (BuildConfig.FLAVOR.contains("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(mContext));
            holder.modifiers.setTextColor(color);
            holder.quantity.setTextColor(color);
            holder.price.setTextColor(color);

        }


        return view;
    }



    /**
     * Caches the row's child views so rebinding a recycled row needs no lookups.
     */
    static class ViewHolder{
        TextView title, quantity, modifiers, price;
        ImageView image;
    }
}
