/*
 * Shows a prompt whose title and description come from the subscription_finished and
 * subscription_buy_again strings. Choosing yes opens SubscriptionBuyActivity with a slide
 * transition, and choosing no just closes the prompt. Each outcome, as well as the offer itself,
 * is logged to analytics under the menu screen. onStart colours the two buttons once the dialog is
 * shown.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;

public class SubscriptionDialogFragment extends DialogFragment {

    public static final String TAG = "subscription-dialog-fragment-tag";
    /**
     * Built in onCreateDialog; the button listeners close it themselves.
     */
    private AlertDialog mDialog;

    /**
     * Takes no arguments because the dialog needs none.
     */
    public static SubscriptionDialogFragment newInstance() {
        return new SubscriptionDialogFragment();
    }

    public SubscriptionDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity()).create();
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_subscription, null);
        final TextView title = (TextView) rootView.findViewById(R.id.subscription_dialog_title);
        final TextView description = (TextView) rootView.findViewById(R.id.subscription_dialog_description);
        title.setText(getString(R.string.subscription_finished));
        description.setText(getString(R.string.subscription_buy_again));

        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.subscription_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "abonement_offer_yes", "");
                // The prompt is closed first, then SubscriptionBuyActivity starts with the
                // left/stay animation pair in place of the default transition.
                dialog.dismiss();
                final Intent subscriptionActivity = new Intent(getActivity(), SubscriptionBuyActivity.class);
                startActivity(subscriptionActivity);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        }
        );
        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.subscription_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "abonement_offer_no", "");
                dialog.dismiss();
            }
        }
        );
        mDialog.setView(rootView);
        mDialog.setCancelable(true);

        // Logged each time the dialog is built, which includes a rebuild after a configuration
        // change, so one visible offer can produce more than one event.
        AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "abonement_offer", "");
        return mDialog;
    }


    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        // Button lookups stay after super.onStart, which shows the dialog; before that getButton
        // has no button to return.
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.button_gray));
        }
    }
}
