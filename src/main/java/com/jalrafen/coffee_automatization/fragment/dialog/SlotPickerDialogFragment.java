/*
 * Shows a wheel of the delivery slots of the user's current delivery type. On OK it saves the date
 * passed in the arguments and the picked slot under that delivery id, then tells the order screen
 * through TimeSetCallback. onCreate resolves the type, the date and the callback, onCreateDialog
 * builds the picker from the type's slots, and onClick writes UserData and logs the choice.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.NumberPicker;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.DeliveryType;

import java.util.Calendar;

public class SlotPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private DeliveryType type;
    private NumberPicker picker;
    private TimeSetCallback callback;
    /**
     * Date parts from the required year, month and day arguments; month follows Calendar's
     * zero-based numbering because it goes straight into Calendar.set.
     */
    private int year, month, day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = DeliveryType.getById(UserData.getDeliveryId(getActivity()), CompanyData.getDeliveryTypes(getActivity()));
        year = getArguments().getInt("year");
        month = getArguments().getInt("month");
        day = getArguments().getInt("day");
        // Assumes the first fragment in the activity's manager is an OrderFragment; any other
        // fragment makes the cast throw.
        callback = (OrderFragment) getActivity().getSupportFragmentManager().getFragments().get(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] slots = new String[type.getSlots().size()];
        for (int i = 0; i < slots.length; i += 1) slots[i] = type.getSlots().get(i).getName();

        picker = new NumberPicker(getActivity());
        // Blocks focus on the picker's text field, so values can only be scrolled, not typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        // Picker values are slot indexes: three slots give 0 to 2, which onClick uses to look up
        // the same slot list.
        picker.setMaxValue(slots.length - 1);
        picker.setDisplayedValues(slots);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton("ОК", this)
                .setNegativeButton("ОТМЕНА", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setView(picker);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar c = Calendar.getInstance();
        // Only the date is set, and the current hour, minute and second are kept. The timestamp is
        // stored in seconds, e.g. 1,700,000,000,500 ms becomes 1,700,000,000.
        c.set(year, month, day);
        UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()), c.getTimeInMillis() / 1000);
        UserData.setSlot(getActivity(), UserData.getDeliveryId(getActivity()),
                type.getSlots().get(picker.getValue()).getId());
        // Called after both values are stored, so the callback can read them from UserData.
        callback.timeSet(-1);

        AnalyticsTracker.sendEvent(getActivity(), R.string.orderScreen, "delivery_time_and_slot_selected",
                UserData.getTimestamp(getActivity(), UserData.getDeliveryId(getActivity())) + "," +
                UserData.getSlot(UserData.getDeliveryId(getActivity()), getActivity()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
