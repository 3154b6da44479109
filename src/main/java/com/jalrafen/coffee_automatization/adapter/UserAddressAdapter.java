/*
 * Lists saved delivery addresses (Street), showing the address, the city and a comment, and reuses
 * row views through a ViewHolder kept in each view's tag. Outside dialog mode, a long press opens
 * a confirmation dialog for deleting the address, and a tap opens DeliveryAddressActivity with the
 * Street attached. A confirmed delete removes the entry from the adapter's list, clears the stored
 * delivery street if it is the same address, and saves the shortened list through UserData. Taps,
 * long presses and each dialog outcome are reported to AnalyticsTracker.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Street;

import java.util.List;

public class UserAddressAdapter extends BaseAdapter {

    /**
     * This is the intent extra key under which the tapped Street is passed on.
     */
    public static final String STREET_EXTRA = "STREET_EXTRA";
    private List<Street> addressList;
    private LayoutInflater inflater;
	private Context mContext;
	private boolean isDialog;
	
	public UserAddressAdapter(Context ctx, List<Street> addrList,LayoutInflater inflater, boolean isDialog) {
		this.addressList = addrList;
		this.inflater = inflater;
		this.mContext = ctx;
		this.isDialog = isDialog;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A new row is inflated only when there is no view to reuse. Recycled rows get their three
		// TextViews back from the tag instead of looking them up again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_address_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.address = (TextView) convertView.findViewById(R.id.user_address_item_address);
            viewHolder.city = (TextView) convertView.findViewById(R.id.user_address_item_city);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.user_address_item_comment);
            convertView.setTag(viewHolder);
        }
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

        final Street address = (Street)getItem(position);
        viewHolder.address.setText(address.getAddress().toString());
        // The city is shown after a fixed prefix. The comment line joins a string resource and the
        // address's comment with a space.
        viewHolder.city.setText(String.format("г. %s", address.getAddress().getCity()));
        viewHolder.comment.setText(String.format("%s %s", mContext.getString(R.string.user_address_comment),
                address.getComment()));

		// In dialog mode rows get no click handlers. Otherwise both listeners are set again on
		// every bind, so that a recycled view captures the position and Street of the row it now
		// shows, not of the row it showed before.
		if(!isDialog){
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    final AlertDialog dialog = builder.create();
                    dialog.setMessage(mContext.getString(R.string.delete_user_address));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The stored delivery street is cleared when it equals the address
                            // being deleted, so that it never refers to a removed entry.
                            if(UserData.getDeliveryStreet(mContext) != null&&
                                    (UserData.getDeliveryStreet(mContext).equals(addressList.get(position)))) {
                                UserData.setDeliveryStreet(mContext, null);
                            }
                            // The position comes from the last bind. notifyDataSetChanged then
                            // rebinds the rows, so the remaining rows capture their new positions.
                            addressList.remove(position);
                            notifyDataSetChanged();
                            // The list is saved after removal, so the stored addresses match what
                            // the list now shows.
                            UserData.setUserAddresses(mContext, addressList);
                            dialog.dismiss();
                            AnalyticsTracker.sendEvent(mContext, R.string.addresses_remove_screen, "ok_click",
                                    String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            AnalyticsTracker.sendEvent(mContext, R.string.addresses_remove_screen, "cancel_click",
                                    String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AnalyticsTracker.sendEvent(mContext, R.string.addresses_remove_screen, "dismiss_click",
                                    String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));
                        }
                    });

                    dialog.setCancelable(true);
                    dialog.show();
                    AnalyticsTracker.sendEvent(mContext, R.string.addresses_screen, "long_click",
                            String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));

                    // Button colours are set after show(), because before that
                    // AlertDialog.getButton has no button to return.
                    Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setTextColor(mContext.getResources().getColor(R.color.main));

                    b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    b.setTextColor(mContext.getResources().getColor(R.color.button_gray));

                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, DeliveryAddressActivity.class);
                    // This flag is sent together with the Street.
                    i.putExtra("USER_ADDRESS_ADD_TAG", true);
                    i.putExtra(STREET_EXTRA, address);
                    AnalyticsTracker.sendEvent(mContext, R.string.addresses_screen, "address_item_click",
                            String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));
                    mContext.startActivity(i);
                }
            });
        }

		return convertView;
	}

    static class ViewHolder {
        TextView address;
        TextView city;
        TextView comment;
    }
}
