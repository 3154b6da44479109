/*
 * Shows tariffs as rows with title, description, days and amount, price, and a radio button for
 * single selection. The choice is kept only in selectedPosition. Checking any row's radio button
 * stores that row's position and calls notifyDataSetChanged, which rebinds every row so that only
 * the stored position stays checked. Because the field starts at 0, the first tariff shows as
 * selected until setSelectedPosition or a click changes it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Tariff;

import java.util.List;

public class TariffsAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater inflater;
    private final List<Tariff> objects;
    /**
     * No bounds check is made here; a value outside the list leaves every radio button unchecked.
     */
    private int selectedPosition;

    public TariffsAdapter(Context context, List<Tariff> objs) {
        mContext = context;
        objects = objs;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Rows are always inflated anew, so each radio button begins with no listener attached.
        view = inflater.inflate(R.layout.item_tariff, null);
        final Tariff tariff = objects.get(position);
        ((TextView)view.findViewById(R.id.titleTariffTextView)).setText(tariff.getTitle());
        ((TextView)view.findViewById(R.id.descriptionTextView)).setText(tariff.getDescription());
        ((TextView)view.findViewById(R.id.timeNumberTextView)).
                setText("Дней: " + tariff.getDays() + ", Количество кружек: " + tariff.getAmount());
        ((TextView)view.findViewById(R.id.priceTextView)).
                setText("Стоимость: " + tariff.getPrice() + mContext.getString(R.string.rubles));
        RadioButton selectRadioButton = (RadioButton) view.findViewById(R.id.selectRadioButton);

        // The check state is set before the listener is attached. In the other order, binding the
        // selected row would fire the listener and call notifyDataSetChanged again from inside a
        // bind.
        selectRadioButton.setChecked(position == selectedPosition);
        selectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The boolean argument is ignored, so any check change selects this row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public void setSelectedPosition(int pos){
        selectedPosition = pos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
