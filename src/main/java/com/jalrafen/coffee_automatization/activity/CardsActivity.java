/*
 * Lists the cards bound through PaymentManager, lets the user bind a new card from the last list
 * row, and lets them unbind an existing card after confirming in a dialog. onCreate builds the
 * list. onResume obtains the PaymentManager and attaches a listener whose bind and unbind
 * callbacks rebuild the list, log analytics events and show toasts. Binding requires a stored user
 * name and phone; if either is empty the user info dialog opens instead, and its callback starts
 * binding once both are filled. Both back paths record MainActivity.SETTINGS through
 * ActivitiesCommunicationData before leaving with a slide-out animation.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CardsAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Acitvity is used to show user all bound cards, add link new card and unlink already added.
 */
public class CardsActivity extends BaseAppCompatActivity
        implements
            UserInfoDialogFragment.UserInfoSetUpListener {

    /**
     * Assigned in setUpPayment on every onResume and used by the click handlers, onActivityResult
     * and onDestroy, so all of them depend on onResume having run at least once.
     */
    private PaymentManager manager;
    /**
     * Always this activity; it is reassigned in onResume and used as the Context for storage
     * reads, analytics and the PaymentManager card list.
     */
    private Context mContext;
    /**
     * Used only by updateOrderButtonStateDialog to send the ClientRequest.
     */
    private VolleyRequestQueue queue;

    @Override
    public void onBackPressed() {
        // Written before super.onBackPressed finishes the activity, so the marker is already
        // stored when the previous screen resumes.
        ActivitiesCommunicationData.setFromFragment(mContext, MainActivity.SETTINGS);
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                "back_pressed", "");
        // Called after the finish started by super.onBackPressed, which is when Android applies a
        // pending transition to the closing activity.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Repeats the onBackPressed steps but calls super.onBackPressed directly, so this
                // class's onBackPressed does not also run and only "back_arrow_pressed" is logged,
                // not "back_pressed" as well.
                ActivitiesCommunicationData.setFromFragment(mContext, MainActivity.SETTINGS);
                super.onBackPressed();
                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                        "back_arrow_pressed", "");
                overridePendingTransition(R.anim.stay, R.anim.right);
                return true;
        }

        // Any item other than the up arrow goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        queue = VolleyRequestQueue.getInstance(mContext);
        AnalyticsTracker.sendScreen(mContext, R.string.cardsScreen);

        // These three calls show the up arrow, whose clicks arrive in onOptionsItemSelected as
        // android.R.id.home; the theme must provide an action bar, or getSupportActionBar returns
        // null.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A substring test, so any build flavor whose name contains "demo" gets the company colour
        // on the action bar and status bar.
        if (BuildConfig.FLAVOR.contains("demo")) {
            // Color.parseColor throws IllegalArgumentException when the stored action colour is
            // not a format it accepts, such as "#RRGGBB".
            int color = Color.parseColor(CompanyData.getActionColor(mContext));
            Drawable colorDrawable = new ColorDrawable(color);
            Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            // Layers are drawn in array order, so the transparent layer sits over the colour and
            // leaves it fully visible.
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

            getSupportActionBar().setBackgroundDrawable(ld);
            Window window = getWindow();
            // The window must draw the system bar backgrounds and must not have a translucent
            // status bar, or setStatusBarColor below has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor exists only from API 21, so older devices get just the tinted
            // action bar.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(color);
        }

        // Has to run before listViewSetup, which looks up R.id.listView in this layout.
        setContentView(R.layout.activity_cards);
        listViewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        // Gets the manager again and replaces its listener on each resume, so callbacks always
        // reach this activity instance.
        setUpPayment();
    }

    @Override
    protected void onDestroy() {
        // Lets the payment library release what it holds for this activity before the activity
        // itself is torn down.
        manager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to PaymentManager, which appears to deliver the bind flow's
        // results this way; the outcome returns through the listener set in setUpPayment.
        manager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Method initialize PaymentManager and set a listener that reports results of
     * binding and unbinding cards to analytics and shows them to the user.
     */
    private void setUpPayment() {
        manager = PaymentManager.getInstance(Constants.REQUEST_REGISTER,
                Constants.REQUEST_STATUS,
                Constants.REQUEST_REVERSE,
                Constants.REQUEST_UNBIND,
                "User-agent",
                this);
        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                // Builds a fresh adapter so the list shows the new card, with the add row still
                // last.
                listViewSetup();
                // The empty-string concatenation turns the card type into a String label, "null"
                // included.
                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                        "add_card_success",
                        ""+card.getCardType());
                Toast.makeText(getApplicationContext(),
                        "\u041a\u0430\u0440\u0442\u0430 \u043f\u0440\u0438\u0432\u044f\u0437\u0430\u043d\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindError(String error) {
                // Concatenating the error with "" writes "null" instead of throwing when the
                // library passes no message.
                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                        "add_card_failed",
                        ""+error);
                Toast.makeText(getApplicationContext(),
                        "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438\u0432\u044f\u0437\u043a\u0438 \u043a\u0430\u0440\u0442\u044b",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                        "add_card_failed",
                        ""+error.toString());
                // The toast text is chosen by the Volley error type: TimeoutError, then
                // NetworkError, and any other VolleyError such as ServerError falls to the generic
                // bind-failure text.
                if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f \u043e\u0442\u0432\u0435\u0442\u0430",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043e\u043c",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438\u0432\u044f\u0437\u043a\u0438 \u043a\u0430\u0440\u0442\u044b",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnbindSuccess(Card serverCard) {
                // Rebuilds the list so the removed card's row disappears.
                listViewSetup();
                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                        "remove_card_success",
                        "" + serverCard.getCardType());
                // Resets the stored payment value to -1 after any successful unbind, whichever
                // card was removed.
                PaymentTypesData.setPayment(mContext, -1);
                Toast.makeText(getApplicationContext(),
                        "\u041a\u0430\u0440\u0442\u0430 \u043e\u0442\u0432\u044f\u0437\u0430\u043d\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String error) {
                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                        "remove_card_failed",
                        "" + error);
                Toast.makeText(getApplicationContext(),
                        "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u0432\u044f\u0437\u043a\u0438 \u043a\u0430\u0440\u0442\u044b",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError networkError) {
                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                        "remove_card_failed",
                        "" + networkError.toString());
                // Uses the same type mapping as onBindNetworkError, except that the fallback text
                // is the unbind failure message.
                if (networkError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f \u043e\u0442\u0432\u0435\u0442\u0430",
                            Toast.LENGTH_SHORT).show();
                } else if (networkError instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043e\u043c",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u0432\u044f\u0437\u043a\u0438 \u043a\u0430\u0440\u0442\u044b",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void listViewSetup() {
        // A new adapter is made on every call, so each call shows whatever card list the adapter
        // reads at that moment.
        CardsAdapter cardsAdapter = new CardsAdapter(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(cardsAdapter);
        // The click listener is also replaced on each rebuild, and the final position it receives
        // is captured by the dialog buttons below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // The last list item is the "add card" entry
                if (position == parent.getCount() - 1) {
                    // Each field is treated as missing when it equals the R.string.empty resource
                    // text; for example, a saved name with an empty phone shows needPhone and then
                    // opens the dialog without binding.
                    String userName = UserData.getUserName(mContext);
                    String userPhone = UserData.getUserPhone(mContext);
                    if (userName.equals(getString(R.string.empty)) &&
                            userPhone.equals(getString(R.string.empty))) {

                        Helper.toast(CardsActivity.this,
                                getString(R.string.needNameAndPhone));
                        namePhoneDialog();

                    } else if (userName.equals(getString(R.string.empty))) {

                        Helper.toast(CardsActivity.this,
                                getString(R.string.needName));
                        namePhoneDialog();

                    } else if (userPhone.equals(getString(R.string.empty))) {

                        Helper.toast(CardsActivity.this,
                                getString(R.string.needPhone));
                        namePhoneDialog();

                    } else {
                        // Reached only when both name and phone are stored; the result comes back
                        // through the AlfaBankListener callbacks.
                        manager.bindCard(UserData.getClientID(mContext));
                        AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                                "add_card_pressed", "");
                    }

                } else {
                    // Any row other than the add row asks the user to confirm unbinding that card
                    // before anything is sent.
                    AlertDialog adb = new AlertDialog.Builder(mContext).create();
                    adb.setCancelable(true);
                    // The prompt quotes the tapped row's itemText, so the user sees which card
                    // would be removed.
                    adb.setMessage(getString(R.string.areYouSureCancelCard) + "\n" +
                            ((TextView) view.findViewById(R.id.itemText)).getText() +" ?");
                    adb.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.noOrderButton),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Item positions below the last row double as indexes into
                            // PaymentManager.getCards, which is read again on each click rather
                            // than captured when the dialog opens; a list that has shrunk since
                            // is not read past its end.
                            if (position < PaymentManager.getCards(mContext).size())
                                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                                        "remove_card_popup_canceled",
                                        PaymentManager.getCards(mContext).get(position).getCardType()
                                                + ", " + position);
                        }
                    });

                    adb.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.yesOrderButton),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Same guard as the negative button: if the card list no longer
                            // reaches this position, the dialog closes and nothing is unbound.
                            if (position >= PaymentManager.getCards(mContext).size()) {
                                dialog.dismiss();
                                return;
                            }
                            // Two events are logged: the confirmation with the card type and
                            // position, and the removal press itself.
                            AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                                    "remove_card_popup_ok",
                                    PaymentManager.getCards(mContext).get(position).getCardType()
                                    + ", " + position);
                            AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                                    "remove_card_pressed", "");
                            if (PaymentManager.getCards(mContext).size() == 0)
                                dialog.dismiss();
                            else
                                manager.unbindCard(PaymentManager.getCards(mContext).get(position));
                        }
                    });

                    // getButton returns the dialog buttons only after show(), so the colouring
                    // below has to follow this call.
                    adb.show();
                    AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen,
                            "remove_card_popup_show",
                            PaymentManager.getCards(mContext).get(position).getCardType()
                                    +", " + position);
                    adb.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                            getResources().getColor(R.color.main));
                    adb.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                            getResources().getColor(R.color.main));
                }
            }
        });
    }

    private void namePhoneDialog() {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen,
                "profile_click", "");
        AnalyticsTracker.sendScreen(mContext, R.string.userInfoScreen);
        UserInfoDialogFragment userInfoDialog = UserInfoDialogFragment.newInstance();
        // Registers this activity as the dialog's UserInfoSetUpListener, which links the dialog to
        // updateOrderButtonStateDialog below.
        userInfoDialog.setCallback(this);
        userInfoDialog.show(getSupportFragmentManager(), UserInfoDialogFragment.TAG);
    }

    @Override
    public void updateOrderButtonStateDialog() {
        // Reads the stored values again because the dialog may have changed them; if either is
        // still empty, nothing is sent and no binding starts.
        String userName = UserData.getUserName(mContext);
        String userPhone = UserData.getUserPhone(mContext);

        if (!userPhone.equals(getString(R.string.empty)) &&
                !userName.equals(getString(R.string.empty))) {
            ClientRequest request = new ClientRequest(mContext);
            // The ClientRequest is only queued, and bindCard starts right away without waiting for
            // the request's response.
            queue.add(request);
            manager.bindCard(UserData.getClientID(mContext));
        }
    }
}
