/*
 * Lists the user's saved delivery addresses in a dialog and hands the tapped one to a
 * SetUserAddress callback, or sends the user to DeliveryAddressActivity to add a new one. The
 * address list is read from UserData once in onCreate, and the same list backs both the adapter
 * and the click lookup. The callback must be set through setCallback before an address is tapped.
 * Address taps, the add and cancel buttons, and back or outside-touch cancels are each logged
 * under the addresses popup screen.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.adapter.UserAddressAdapter;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.Street;

import java.util.List;

public class UserAddressDialogFragment extends DialogFragment {

    public static final String TAG = "UserAddressDialogFragment-tag";
    /**
     * The host activity, captured in onCreate and used for the adapter, the dialog and analytics.
     */
    private Context mContext;
    /**
     * Loaded only in onCreate; addresses added while the dialog is open do not appear until the
     * fragment is created again.
     */
    private List<Street> streetList;
    private SetUserAddress callback;


    public static UserAddressDialogFragment newInstance() {
        return new UserAddressDialogFragment();
    }


    /**
     * Receives the address the user tapped; the caller implements it and passes it in with
     * setCallback.
     */
    public interface SetUserAddress {
        void setUserAddress(Street street);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        streetList = UserData.getUserAddresses(mContext);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View rootView =  inflater.inflate(R.layout.user_address_dialog_fragment, null);
        ListView listView = (ListView) rootView.findViewById(R.id.user_address_dialog_listview);
        // The adapter gets the same list, so a row position indexes streetList directly.
        listView.setAdapter(new UserAddressAdapter(mContext, streetList, inflater, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback is read at click time, so setCallback may be called at any point
                // before the tap.
                callback.setUserAddress(streetList.get(position));
                AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "select_address_click", String.valueOf(position));
                dialog.dismiss();
            }
        });
        dialog.setView(rootView);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.add_address), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent(mContext, DeliveryAddressActivity.class);
                // Started from the activity, not the fragment, so the result arrives in the
                // activity's onActivityResult under OrderFragment.ACTIVITY_DELIVERY_ADDRESS.
                getActivity().startActivityForResult(intent, OrderFragment.ACTIVITY_DELIVERY_ADDRESS);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "add_address_click", "");
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "cancel_click", "");
            }
        });
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.button_gray));
            // Fires only for back-press or outside-touch cancels; button presses are logged by
            // their own listeners.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "dismiss_click", "");
                }
            });
        }
    }



    /**
     * Holds the receiver for tapped addresses; only this setter assigns it.
     */
    public void setCallback(SetUserAddress callback) {
        this.callback = callback;
    }
}
