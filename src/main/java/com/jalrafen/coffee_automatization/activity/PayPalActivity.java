/*
 * Shows a list backed by CardsAdapter whose last row starts PayPal binding; tapping any other row
 * asks to confirm cancelling the card, which is looked up in PaymentManager.getCards by row
 * position. Binding first checks that a name and phone are stored and opens a profile dialog if
 * either is empty. Otherwise it launches the PayPal SDK's future-payment screen with the
 * configuration built in onCreate. The authorization code from onActivityResult goes to the server
 * through PayPalBindRequest. The PayPalCallback methods at the end receive the reply and record
 * whether PayPal is bound. All requests share the Volley queue obtained in onCreate.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CardsAdapter;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.paypal.PayPalBindRequest;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.paypal.android.sdk.payments.PayPalService;

import org.json.JSONObject;

public class PayPalActivity extends BaseAppCompatActivity implements PayPalCallback{
    private Context mContext;
    private VolleyRequestQueue queue;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls super.onBackPressed directly, bypassing this class's override, so the
                // closing transition is set here explicitly.
                super.onBackPressed();
                overridePendingTransition(R.anim.stay, R.anim.right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the PayPal SDK's no-network environment, so the future-payment flow runs without
     * contacting PayPal servers.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_NO_NETWORK;
    /**
     * Request code matched in onActivityResult to recognize the result of the PayPal screen.
     */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;

    /**
     * Built once in onCreate and passed to the PayPal screen each time binding starts.
     */
    private PayPalConfiguration config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        queue = VolleyRequestQueue.getInstance(mContext);

        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(UserData.getClientID(mContext))
                .merchantName(getString(R.string.appName))
                .merchantPrivacyPolicyUri(
                        Uri.parse("https://www.example.com/privacy"))
                .merchantUserAgreementUri(
                        Uri.parse("https://www.example.com/legal"));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_cards);
        listViewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
    }

    /**
     * Sets the list adapter and one click listener that branches on whether the tapped row is the
     * last one.
     */
    private void listViewSetup() {
        final CardsAdapter cardsAdapter = new CardsAdapter(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(cardsAdapter);

        // Последний элемент списка запускает привязку PayPal, остальные предлагают удалить карту.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == parent.getCount() - 1) {
                    String name = UserData.getUserName(mContext);
                    String phone = UserData.getUserPhone(mContext);

                    // Если пользователь не ввел ни имя, ни телефон, то показываем диалог для заполнения
                    if (name.equals(getString(R.string.empty)) && phone.equals(getString(R.string.empty))) {
                        Helper.toast(PayPalActivity.this, getString(R.string.needNameAndPhone));
                        namePhoneDialog();
                    } else if (name.equals(getString(R.string.empty))) {
                        Helper.toast(PayPalActivity.this, getString(R.string.needName));
                        namePhoneDialog();
                    } else if (phone.equals(getString(R.string.empty))) {
                        Helper.toast(PayPalActivity.this, getString(R.string.needPhone));
                        namePhoneDialog();
                    } else {
                        // Заполнено имя и телефон, запускаем привязку PayPal.
                        Intent intent = new Intent(PayPalActivity.this, PayPalFuturePaymentActivity.class);
                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                        startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
                    }
                } else {
                    // Copied into a final local because the anonymous dialog listeners, which run
                    // later, must capture a final value.
                    final int position0 = position;
                    AlertDialog adb = new AlertDialog.Builder(mContext).create();
                    adb.setCancelable(true);
                    // The message quotes the tapped row's itemText so the user can see which card
                    // is meant.
                    adb.setMessage(getString(R.string.areYouSureCancelCard) + "\n" + ((TextView) view.findViewById(R.id.itemText)).getText() + " ?");
                    adb.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.noOrderButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row position is used directly as an index into
                            // PaymentManager.getCards, so rows and cards must be in the same
                            // order.
                            AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "remove_popup_canceled", PaymentManager.getCards(mContext).get(position0).getCardType() + ", " + position0);
                        }
                    });
                    adb.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yesOrderButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "remove_popup_ok", PaymentManager.getCards(mContext).get(position0).getCardType() + ", " + position0);
                            if (PaymentManager.getCards(mContext).size() == 0) {
                                dialog.dismiss();
                            }
                        }
                    });
                    adb.show();
                    // Logged right after the dialog is shown, using the same position-to-card
                    // lookup as the buttons.
                    AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "remove_popup_show", PaymentManager.getCards(mContext).get(position0).getCardType() + ", " + position0);

                    // AlertDialog buttons exist only once the dialog is shown, so coloring them
                    // has to follow show().
                    adb.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main));
                    adb.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.main));
                }
            }
        });
    }

    /**
     * Stacks name, phone and email rows in one dialog and pre-fills them from UserData. OK saves
     * all three fields, and sends a ClientRequest when name and phone are both non-empty. Focus
     * goes to the first of name or phone whose stored value is "", otherwise to email.
     */
    private void namePhoneDialog() {
        AlertDialog adb = new AlertDialog.Builder(mContext).create();
        AnalyticsTracker.sendScreen(mContext, R.string.userInfoScreen);
        View viewProfile = getLayoutInflater().inflate(R.layout.empty_layout, null);
        final View viewName = getLayoutInflater().inflate(R.layout.profile_item_name, null);
        final View viewPhone = getLayoutInflater().inflate(R.layout.profile_item_phone, null);
        final View viewMail = getLayoutInflater().inflate(R.layout.profile_item_email, null);


        ((LinearLayout) viewProfile).addView(viewName);
        ((LinearLayout) viewProfile).addView(viewPhone);
        ((LinearLayout) viewProfile).addView(viewMail);

        ((ImageView) viewPhone.findViewById(R.id.imageViewStart)).setImageResource(R.drawable.phone_profile);
        ((ImageView) viewName.findViewById(R.id.imageViewStart)).setImageResource(R.drawable.profile_profile);
        ((ImageView) viewMail.findViewById(R.id.imageViewStart)).setImageResource(R.drawable.mail_profile);

        final EditText nameText = ((EditText) viewName.findViewById(R.id.editText));
        final EditText phoneText = ((EditText) viewPhone.findViewById(R.id.editText));
        final EditText mailText = ((EditText) viewMail.findViewById(R.id.editText));

        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current field text with every edit, not just the change.
                AnalyticsTracker.sendEvent(mContext, R.string.userInfoScreen, "name_typing", s.toString() + "");
            }
        });

        // PhoneNumberFormattingTextWatcher formats the number while typing; super runs first, so
        // the logged text is the formatted one.
        phoneText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                AnalyticsTracker.sendEvent(mContext, R.string.userInfoScreen, "phone_typing", s.toString() + "");
            }
        });

        mailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                AnalyticsTracker.sendEvent(mContext, R.string.userInfoScreen, "mail_typing", s.toString() + "");
            }
        });

        String phone = UserData.getUserPhone(mContext);
        phoneText.setText(phone);
        // Puts the cursor at the end of the pre-filled text; the length is always a valid
        // selection position.
        phoneText.setSelection(phone.length());

        String name = UserData.getUserName(mContext);
        nameText.setText(name);
        nameText.setSelection(name.length());

        String mail = UserData.getUserMail(mContext);
        mailText.setText(mail);
        mailText.setSelection(mail.length());

        adb.setView(viewProfile);
        adb.setCancelable(true);
        // Cancelling by back or an outside tap only logs an event; nothing typed is saved.
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserData.getUserPhone(mContext);
                UserData.getUserName(mContext);
                AnalyticsTracker.sendEvent(mContext, R.string.userInfoScreen, "popup_closed", "");
            }
        });
        adb.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All three fields are saved even when empty. The profile request goes out only
                // when name and phone both differ from the empty string resource.
                dialog.dismiss();
                String phone = phoneText.getText().toString();
                String name = nameText.getText().toString();
                String mail = mailText.getText().toString();
                UserData.setUserName(mContext, name);
                UserData.setUserPhone(mContext, phone);
                UserData.setUserMail(mContext, mail);
                if (!phone.equals(getString(R.string.empty)) && !name.equals(getString(R.string.empty))) {
                    queue.add(new ClientRequest(mContext));
                }

                AnalyticsTracker.sendEvent(mContext, R.string.userInfoScreen, "ok_pressed", "");
            }
        });
        adb.show();
        adb.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main));
        // Uses the values read before the dialog opened, not what is typed in it.
        if (name.equals(""))
            nameText.requestFocus();
        else if (phone.equals(""))
            phoneText.requestFocus();
        else
            mailText.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the future-payment request is handled; other request codes, and result codes other
        // than OK, canceled and invalid extras, do nothing.
        if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // On OK the SDK returns a PayPalAuthorization in the result intent; if it is null,
                // nothing is sent and no message is shown.
                PayPalAuthorization auth = data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
                if (auth != null) {
                    try {
                        String authorization_code = auth.getAuthorizationCode();

                        // Passing this as the callback sends the server reply to errorResponse or
                        // successResponse below.
                        queue.add(new PayPalBindRequest(mContext, this, authorization_code));

                        Toast.makeText(getApplicationContext(), "Future Payment code received from PayPal", Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        Helper.toast(mContext, ("FuturePaymentExample" + "an extremely unlikely failure occurred: " + e.toString()));
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Helper.toast(mContext, "FuturePaymentExample" + "The user canceled.");
            } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
                Helper.toast(mContext, "FuturePaymentExample" + "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
            }
        }
    }

    @Override
    public void errorResponse(boolean bind, VolleyError error) {
        Helper.toast(mContext, error.getMessage());
    }

    @Override
    public void successResponse(boolean bind, JSONObject response) {
        // Stores the request's bind flag as whether PayPal is bound, then shows the raw JSON
        // reply.
        PaymentTypesData.setHavePayPal(mContext, bind);
        Helper.toast(mContext, response.toString());
    }
}
