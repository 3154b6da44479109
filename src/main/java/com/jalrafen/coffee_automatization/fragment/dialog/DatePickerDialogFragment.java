/*
 * Asks for the order date, then either hands it to a slot picker or asks for the hour and minute
 * itself. The callback is taken in onCreate from the activity's first fragment. A time picked here
 * is saved in UserData under the current delivery id and also passed to that callback.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.DeliveryType;

import java.util.Calendar;

/**
 * Picks the delivery date. A delivery type with slots then gets SlotPickerDialogFragment for that
 * date; any other type gets a time picker, and the chosen moment is stored in seconds and passed
 * to the order screen in milliseconds.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Set in onCreate, before the date dialog can report anything, and called only from the time
     * picker branch.
     */
    private TimeSetCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first fragment of the activity must be an OrderFragment, or this cast throws.
        callback = (OrderFragment) getActivity().getSupportFragmentManager().getFragments().get(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Days before today cannot be picked.
        dialog.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
        final Context context = getActivity();
        // Read once and captured by the inner listener, so the timestamp is saved under the
        // delivery type that was current when the date was set.
        final int deliveryId = UserData.getDeliveryId(context);
        DeliveryType type = DeliveryType.getById(deliveryId, CompanyData.getDeliveryTypes(context));
        // A type with any slot sends the choice to the slot picker. It gets year, zero-based month
        // and day of month as given by the DatePicker, so it must rebuild the moment itself.
        if (type.getSlots().size() > 0) {
            Bundle args = new Bundle();
            args.putInt("year", year);
            args.putInt("month", month);
            args.putInt("day", day);
            SlotPickerDialogFragment slotPicker = new SlotPickerDialogFragment();
            slotPicker.setArguments(args);
            slotPicker.show(getFragmentManager(), "slotPicker");
            // Returning here means no time picker opens and this fragment never calls the callback
            // for slot types.
            return;
        }
        Calendar now = Calendar.getInstance();
        // The time picker opens at the current hour and minute in 24-hour mode.
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                Calendar c = Calendar.getInstance();
                // Month is zero-based on both the DatePicker and Calendar, so it passes through
                // unchanged. Seconds and milliseconds are zeroed so the moment is a whole minute.
                c.set(year, month, day, hour, minute, 0);
                c.set(Calendar.MILLISECOND, 0);
                // Stored in seconds but passed to the callback in milliseconds. For example,
                // 90,000 ms is stored as 90.
                UserData.setTimestamp(context, deliveryId, c.getTimeInMillis() / 1000);
                callback.timeSet(c.getTimeInMillis());
                // The analytics label is the same seconds value as a string.
                AnalyticsTracker.sendEvent(context, R.string.orderScreen, "delivery_time_selected",
                        "" + c.getTimeInMillis() / 1000);
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }
}
