/*
 * Builds settings menu rows whose layout is chosen by each item's type. Type 0 is an icon with
 * text, type 1 is a notifications toggle bound to a stored flag in UserData, and type 2 is a
 * PayPal account row. Each bind inflates a fresh layout for the type rather than reusing
 * convertView.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.jalrafen.coffee_automatization.view.FilteredImageView;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsMenuItem> {

    private Context mContext;
    private LayoutInflater inflater;

    public SettingsAdapter(Context context, List<SettingsMenuItem> objects) {
        super(context, R.layout.item_with_pictures_settings, objects);
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The item's own type number becomes the view type. Since every bind inflates a new layout, a
     * recycled view of another type is never reused.
     */
    @Override
    public int getItemViewType(int position) {
        return this.getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View v = convertView;

        SettingsMenuItem menuItem = getItem(position);

        // For any type other than 0, 1 or 2, v keeps the passed convertView, which may be null.
        switch (getItemViewType(position)) {
            // icon with text
            case 0:
                v = inflater.inflate(R.layout.item_with_pictures_settings, null);
                FilteredImageView imageViewStart = (FilteredImageView) v
                        .findViewById(R.id.imageViewStart);
                TextView textStart = (TextView) v.findViewById(R.id.itemText);
                imageViewStart.setImageResource(menuItem.getImageResource());
                textStart.setText(menuItem.getTitle());
                break;

            // notifications toggle
            case 1:
                v = inflater.inflate(R.layout.notifications, null);
                FilteredImageView notificationImageView = (FilteredImageView) v
                        .findViewById(R.id.imageViewStart);
                // The notifications row always uses a fixed icon instead of the item's image
                // resource.
                notificationImageView.setImageResource(R.drawable.alerts_settings);
                TextView text = (TextView) v.findViewById(R.id.itemText);
                text.setText(menuItem.getTitle());

                CheckBox checkBoxToggle = (CheckBox) v
                        .findViewById(R.id.notifications_checkbox);

                // The listener is attached before setChecked below, so restoring the saved state
                // can fire it and write the same flag value back.
                checkBoxToggle.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            UserData.setNotificationsFlag(mContext, true);
                        } else {
                            UserData.setNotificationsFlag(mContext, false);
                        }
                    }
                });

                // The checkbox is restored from the stored flag each time the row is bound.
                boolean notificationsFlag = UserData.getNotificationsFlag(mContext);

                if (notificationsFlag) {
                    checkBoxToggle.setChecked(true);
                } else {
                    checkBoxToggle.setChecked(false);
                }
                break;

            // PayPal account
            case 2:
                // The PayPal row uses its own layout but fills the item's icon and title as type 0
                // does.
                v = inflater.inflate(R.layout.paypal_add_account, null);
                ImageView image = (ImageView) v.findViewById(R.id.imageViewStart);
                TextView payPalText = (TextView) v.findViewById(R.id.itemText);
                image.setImageResource(menuItem.getImageResource());
                payPalText.setText(menuItem.getTitle());
                break;

        }
        return v;
    }
}
