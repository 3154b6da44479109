/*
 * Builds a list dialog of payment rows from two filters: the ids the caller asked for and the
 * payment types the company enables. It then acts on the tapped row. The ids live in the arguments
 * bundle and are checked by asked. The callback is either set by the host or recovered from the
 * target fragment. Saved card, cash and PayPal rows store the choice in PaymentTypesData before
 * asking the host to validate. The add-card row goes through the host's PaymentManager, and the
 * add-PayPal row opens the PayPal future-payment screen. The dialog is dismissed after every tap.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.ChoosePaymentAdapter;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the payment options asked for (ids are ChoosePaymentAdapter item types: 0 saved card,
 * 1 cash, 2 add card, 3 add PayPal account, 4 PayPal; none means all) that the company allows.
 * Choosing stores the payment and tells the host; the add rows start card or PayPal binding.
 */
public class PaymentChooseDialogFragment extends DialogFragment {
    /**
     * Bundle key of the int array of requested row types.
     */
    private static final String IDS = "ids";
    /**
     * Handled by OrderFragment.onActivityResult; above 0xFFFF, so the activity starts it.
     */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 131074;

    /**
     * Not restored after recreation; onCreateDialog falls back to the target fragment when this is
     * null.
     */
    private RequestValidateListener callback;

    /**
     * Implemented by the host. requestValidateDialog gets the tapped row's view after a choice is
     * stored, and getPaymentManager supplies the manager used to add a card.
     */
    public interface RequestValidateListener {
        void requestValidateDialog(View view);

        PaymentManager getPaymentManager();

        void bindError(String message);
    }

    /**
     * Calling it with no ids gives an empty array, which asked treats as every option.
     * newInstance(0, 1) shows only saved cards and cash, and only if the company enables them.
     */
    public static PaymentChooseDialogFragment newInstance(int... ids) {
        Bundle args = new Bundle();
        args.putIntArray(IDS, ids);
        PaymentChooseDialogFragment fragment = new PaymentChooseDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needed before showing unless a target fragment implementing the listener is set instead.
     */
    public void setCallback(RequestValidateListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // After recreation only the target fragment is left to call back.
        if (callback == null) {
            callback = (RequestValidateListener) getTargetFragment();
        }
        // Rows are added in a fixed order: cash, then saved cards, then add card, then PayPal.
        List<PaymentOrderItem> items = new ArrayList<>();
        if (PaymentTypesData.getCashFlag(context) && asked(1)) {
            items.add(new PaymentOrderItem(1, null));
        }
        if (PaymentTypesData.getCardFlag(context)) {
            if (asked(0)) {
                // One row per saved card, each carrying its Card so choose can read its pan.
                for (Card card : PaymentManager.getCards(context)) {
                    items.add(new PaymentOrderItem(0, card));
                }
            }
            if (asked(2)) {
                items.add(new PaymentOrderItem(2, null));
            }
        }
        if (PaymentTypesData.getPayPalFlag(context)) {
            // Only one PayPal row appears: 4 when an account is already bound, 3 to bind one.
            // Asking only for 3 therefore hides PayPal once an account is bound.
            int type = PaymentTypesData.getHavePayPal(context) ? 4 : 3;
            if (asked(type)) {
                items.add(new PaymentOrderItem(type, null));
            }
        }

        ListView listView = new ListView(context);
        // The adapter is given the stored payment so it can mark the current choice.
        listView.setAdapter(new ChoosePaymentAdapter(context, items, PaymentTypesData.getPayment(context)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view is passed through to requestValidateDialog.
                choose((PaymentOrderItem) parent.getItemAtPosition(position), view);
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle(R.string.payment_unselected)
                .setView(listView)
                .create();
    }

    /**
     * True for every id when the filter is null or empty; otherwise a linear search. With ids {0,
     * 2}, asked(2) is true and asked(1) is false.
     */
    private boolean asked(int id) {
        // Needs the arguments bundle set by newInstance.
        int[] ids = getArguments().getIntArray(IDS);
        if (ids == null || ids.length == 0) {
            return true;
        }
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    private void choose(PaymentOrderItem item, View view) {
        Context context = getActivity();
        switch (item.getType()) {
            case 0:
                PaymentTypesData.setPayment(context, PaymentTypesData.CARD_TYPE);
                // The card's pan is kept so a later order can tell which saved card was chosen.
                PaymentTypesData.setLastCard(context, item.getCard().getPan());
                callback.requestValidateDialog(view);
                break;
            case 1:
                PaymentTypesData.setPayment(context, PaymentTypesData.CASH_TYPE);
                callback.requestValidateDialog(view);
                break;
            case 2:
                // The host's AlfaBankListener stores the new card when binding succeeds.
                callback.getPaymentManager().bindCard(UserData.getClientID(context));
                break;
            case 3:
                // The PayPal configuration uses the production environment, with the client id and
                // merchant name read from string resources.
                PayPalConfiguration config = new PayPalConfiguration()
                        .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                        .clientId(getString(R.string.paypal_key))
                        .merchantName(getString(R.string.appName))
                        .merchantPrivacyPolicyUri(Uri.parse(Constants.PAYPAL_PRIVACY_POLICY))
                        .merchantUserAgreementUri(Uri.parse(Constants.PAYPAL_USER_AGREEMENT));
                Intent intent = new Intent(context, PayPalFuturePaymentActivity.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                getActivity().startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
                break;
            case 4:
                PaymentTypesData.setPayment(context, PaymentTypesData.PAYPAL_TYPE);
                callback.requestValidateDialog(view);
                break;
        }
        // The binding rows also close the dialog at once, before binding finishes.
        dismiss();
    }
}
