/*
 * Runs the gift-sending screen. The user ends up with one gift item, either chosen in
 * SharedItemsActivity or, in the mivako flavor, the first product fetched by loadGifts. They enter
 * or pick the recipient's name and phone, choose a saved card, and send. On success the server's
 * SMS text is handed to an SMS app. The item field is the shared state: setUpItem, setUpCard and
 * the continue button all read it. Lifecycle order matters: onCreate creates the request queue,
 * dialog and context, onCreateView binds views, and onViewCreated wires listeners and creates the
 * PaymentManager that onActivityResult and the payment dialog depend on.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SharedItemsActivity;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GiftResponse;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.type7.MivakoGift;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.SendGiftPostRequest;
import com.jalrafen.coffee_automatization.network.request.SharedItemsRequest;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as the Volley listener pair for the SendGiftPostRequest built in sendGift. It is also the
 * callback that PaymentChooseDialogFragment uses to refresh the payment label, reach the
 * PaymentManager and report bind errors.
 */
public class PresentsFragment extends Fragment implements Response.ErrorListener, Response.Listener<GiftResponse>, PaymentChooseDialogFragment.RequestValidateListener {

    /**
     * The two request codes tell onActivityResult which flow returned; every result is still
     * passed to manager before this switch runs.
     */
    private static final int PICK_CONTACT = 190;
    private static final int SHARED_ITEMS = 191;
    private Toolbar toolbar;
    private ImageView phonebook;
    private EditText name;
    private EditText phone;
    private TextView payment;
    private Button button;
    private View itemView;
    private TextView orderElementTitle;
    private TextView orderElementQuantity;
    private TextView orderElementPrice;
    private TextView orderElementModifiers;
    private ImageView orderElementPic;
    private View rootView;
    private TextView screenTitle;
    private Context mContext;
    private VolleyRequestQueue queue;
    /**
     * Shown while the gift request runs, hidden (not dismissed) in both response callbacks so it
     * can be reused, and dismissed in onDestroy.
     */
    private ProgressDialog dialog;
    /**
     * Stays null until onViewCreated calls setUpPayment; onActivityResult calls it
     * unconditionally, so results must not arrive before the view exists.
     */
    private PaymentManager manager;
    /**
     * The gift to send; null means none chosen yet, which makes the main button open the item
     * picker instead of sending.
     */
    private CurrentOrderItem item = null;
    /**
     * Holds the name EditText that last received the analytics watchers, compared by reference in
     * setUpItem.
     */
    private EditText watchedName;
    private ProgressBar progressBar;

    /**
     * The chosen product returns through onActivityResult under SHARED_ITEMS as a parcelable extra
     * named "item".
     */
    private void openSharedItemsActivity() {
        Intent intent = new Intent(getActivity(), SharedItemsActivity.class);
        startActivityForResult(intent, SHARED_ITEMS);
    }

    /**
     * Fetches shared products and turns the first one into a one-unit CurrentOrderItem, then
     * refreshes the item row and button. The progress bar is hidden on both success and failure,
     * so the caller is expected to have shown it.
     */
    private void loadGifts() {
        SharedItemsRequest request = new SharedItemsRequest(new Response.Listener<List<Product>>() {
            @Override
            public void onResponse(List<Product> response) {
                // A null or empty list leaves item as it was and only stops the progress bar.
                if (response != null && response.size() > 0) {
                    Product product = response.get(0);
                    // Quantity is fixed at 1; the other fields are copied from the product one by
                    // one, including both modifier lists used later by setUpItem.
                    item = new CurrentOrderItem();

                    item.setPic(product.getPic());
                    item.setTitle(product.getTitle());
                    item.setQuantity(1);
                    item.setItemID(product.getId());
                    item.setPrice(product.getPrice());
                    item.setPoints(product.getPoints());
                    item.setGroupModifiers(product.getGroupModifiers());
                    item.setSingleModifiers(product.getSingleModifiers());
                    setUpItem();
                    setUpCard();
                }
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry action shows the progress bar again and issues a fresh request, so
                // repeated failures can each offer another retry.
                Snackbar.make(getView(), "Не загрузился подарок",
                        Snackbar.LENGTH_LONG).setAction("Еще раз", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadGifts();
                    }
                }).setDuration(Snackbar.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        }, mContext);
        // Tags the request with this fragment so it can be found in the queue by that tag.
        request.setTag(this);
        queue.add(request);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three are created before any view exists, so loadGifts and the listeners set up
        // later can rely on them.
        queue = VolleyRequestQueue.getInstance(getActivity());
        dialog = new ProgressDialog(getActivity());
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_presents, container, false);
        // The toolbar and the shadow view belong to the host activity, not to this fragment's
        // layout, so they are looked up through getActivity().
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        phonebook = (ImageView) rootView.findViewById(R.id.phonebook_icon);
        screenTitle = (TextView) rootView.findViewById(R.id.screen_title);
        name = (EditText) rootView.findViewById(R.id.name);
        phone = (EditText) rootView.findViewById(R.id.phone);
        payment = (TextView) rootView.findViewById(R.id.payment);
        button = (Button) rootView.findViewById(R.id.continueButton);
        itemView = rootView.findViewById(R.id.item_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_load_gifts);

        orderElementTitle = (TextView) rootView.findViewById(R.id.order_element_title);
        orderElementQuantity = (TextView) rootView.findViewById(R.id.order_element_quantity);
        orderElementPrice = (TextView) rootView.findViewById(R.id.order_element_price);
        orderElementModifiers = (TextView) rootView.findViewById(R.id.order_element_modifiers);
        orderElementPic = (ImageView) rootView.findViewById(R.id.order_element_pic);
        View view = getActivity().findViewById(R.id.shadow);
        // The shadow view may be missing from the activity layout, hence the null check before
        // showing it.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        // In the mivako flavor the gift is loaded from the server instead of picked, the title
        // text comes from the MIVAKO_GIFT module, and the payment row is hidden.
        if (BuildConfig.FLAVOR.contains("mivako")) {//mivako in current design
            progressBar.setVisibility(View.VISIBLE);
            // The cast assumes ModulesData returns a MivakoGift for MIVAKO_GIFT.
            screenTitle.setText(((MivakoGift) ModulesData.getModule(mContext,
                    ModulesData.MIVAKO_GIFT)).getInfo().getText());
            loadGifts();
            rootView.findViewById(R.id.payment_layout).setVisibility(View.GONE);
        }
        return rootView;

    }

    /**
     * Keeps the button label and item row visibility in step with whether item is set; setUpCard
     * and onViewCreated apply the same two states.
     */
    private void setUpButtonTitle() {
        if (item != null) {
            button.setText("ПОДАРИТЬ");
            itemView.setVisibility(View.VISIBLE);
        } else {
            button.setText("ВЫБРАТЬ ПОДАРОК");
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the item row from item, so item must be non-null when this is called.
     */
    private void setUpItem() {
        itemView.setVisibility(View.VISIBLE);
        orderElementTitle.setText(item.getTitle());
        if (BuildConfig.FLAVOR.contains("mivako")) {
            rootView.findViewById(R.id.order_element_price_list).setVisibility(View.GONE);
        } else {
            // The price is cut at the decimal point before the rubles suffix: a price printed as
            // "150.0" has the point at index 3, giving "150" plus the string.
            final int pointPosition = String.valueOf(item.getPrice()).indexOf(".");
            orderElementPrice.setText(String.valueOf(item.getPrice()).substring(0, pointPosition) +
                    getResources().getString(R.string.rubles));
            orderElementQuantity.setText("x" + Integer.toString(item.getQuantity()));
        }

        // Single modifiers come first, then group modifiers, joined with no separator; the line is
        // hidden when both are empty.
        String modifiers = "";
        String singleModifiersString = item.singleModifiersToString();
        String groupModifiersString = item.groupModifiersToString();
        if (!singleModifiersString.equals(""))
            modifiers = modifiers + singleModifiersString;
        if (!groupModifiersString.equals(""))
            modifiers = modifiers + groupModifiersString;
        if (!modifiers.equals("")) {
            orderElementModifiers.setText(modifiers);
            orderElementModifiers.setVisibility(View.VISIBLE);
        } else {
            orderElementModifiers.setVisibility(View.GONE);
        }

        // The picture is loaded with Picasso only for a non-empty URL, otherwise its view is
        // collapsed.
        if (item.getPic() != null && !TextUtils.isEmpty(item.getPic())) {
            Picasso.with(getActivity()).load(item.getPic()).fit().centerCrop().into(orderElementPic);
            orderElementPic.setVisibility(View.VISIBLE);
        } else {
            orderElementPic.setVisibility(View.GONE);
        }

        setUpButtonTitle();
        // The watchers are added once to each name and phone field shown.
        if (watchedName == name)
            return;
        // A newly inflated view has new EditText objects, so after view recreation the watchers
        // are attached again to the new fields only.
        watchedName = name;
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit with the whole current text, so typing a name sends one
                // event per keystroke.
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_name_entered", s.toString());
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_phone_entered", s.toString());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opens the system contact picker; the chosen contact is read back in onActivityResult
        // under PICK_CONTACT.
        phonebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contacts_click", "");
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        // Gives the payment label an initial text from the saved card whose PAN matches the
        // last-used one; setUpPaymentTitle at the end of this method sets it again.
        String currentCardPan = PaymentTypesData.getLastCard(getActivity());
        List<Card> cards = PaymentManager.getCards(getActivity());
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getPan().equals(currentCardPan)) {
                payment.setText(cards.get(i).getCardType() + " ..." + currentCardPan.substring(currentCardPan.length() - 4, currentCardPan.length()));
            }
        }
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPayment();
            }
        });

        // Restores an item chosen before the view was recreated, since the field outlives the
        // view.
        if (item != null) {
            button.setText("ПОДАРИТЬ");
            setUpItem();
            itemView.setVisibility(View.VISIBLE);
        } else {
            button.setText("ВЫБРАТЬ ПОДАРОК");
            itemView.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSharedItemsActivity();
            }
        });
        // The same button selects a gift while item is null and sends it once item is set.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_click", "");
                    sendGift();
                } else {
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_select_click", "");
                    openSharedItemsActivity();
                }
            }
        });
        // setUpPayment must run first so the manager exists before the label is refreshed or any
        // activity result arrives.
        setUpPayment();
        setUpPaymentTitle();
    }

    /**
     * Only the card type is offered here, so both the dialog and setUpPaymentTitle treat every
     * other type as unavailable.
     */
    private static int[] paymentTypes = new int[]{PaymentTypesData.CARD_TYPE};

    /**
     * Builds and shows the payment-choice dialog, replacing any existing instance found by the
     * same tag, and adds the transaction to the back stack.
     */
    private void dialogPayment() {
        AnalyticsTracker.sendEvent(mContext, R.string.presentsScreen, "payment_popup_show", "");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        int i = 0;
        // Up to five dialog IDs fit. With paymentTypes holding only CARD_TYPE, the loop writes 0
        // and 2, leaves i at 2, and the copy below trims the array to {0, 2}.
        int[] paymentIDs = new int[5];

        // map payment types to the IDs shown in the choose dialog
        for (int paymentID : paymentTypes) {
            switch (paymentID) {
                case PaymentTypesData.CASH_TYPE:
                    paymentIDs[i++] = 1;
                    continue;
                case PaymentTypesData.CARD_TYPE:
                    paymentIDs[i++] = 0;
                    paymentIDs[i++] = 2;
                    continue;
                case PaymentTypesData.PAYPAL_TYPE:
                    // This case has no continue, so it falls through to default, which continues
                    // anyway.
                    paymentIDs[i++] = 4;
                    paymentIDs[i++] = 3;
                default:
                    continue;

            }
        }
        // Trims the array to the entries actually written.
        paymentIDs = Arrays.copyOf(paymentIDs, i);

        PaymentChooseDialogFragment paymentChooseFragment = PaymentChooseDialogFragment
                .newInstance(paymentIDs);
        // The dialog calls back into this fragment through requestValidateDialog,
        // getPaymentManager and bindError.
        paymentChooseFragment.setCallback(this);
        paymentChooseFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        manager.onActivityResult(reqCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case (PICK_CONTACT):
                    // Reads the first row of the picked contact for its display name, id and
                    // has-phone flag; an empty name leaves the field untouched.
                    Uri contactData = data.getData();
                    Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {

                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        if (!TextUtils.isEmpty(name))
                            this.name.setText(name);

                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // The column holds "1" for contacts with a phone, which becomes "true" and
                        // then true; any other value gives false and skips the phone lookup.
                        hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
                        if (Boolean.parseBoolean(hasPhone)) {
                            // Only the first phone row of that contact is used, and the field is
                            // left as it was if the number is empty.
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                            if (phones.moveToNext()) {
                                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (!TextUtils.isEmpty(number))
                                    phone.setText(number);
                            }
                            phones.close();
                        }
                    }
                    c.close();

                    // The local name variable is out of scope here, so this reads the EditText
                    // fields, which keep their earlier text if the contact had no name or number.
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contact_selected", String.format("%s,%s", name.getText().toString(), phone.getText().toString()));
                    break;
                case SHARED_ITEMS:
                    // Replaces any earlier gift with the one returned by SharedItemsActivity and
                    // logs its item ID.
                    item = data.getParcelableExtra("item");
                    setUpItem();
                    setUpCard();
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_selected", String.valueOf(item.getItemID()));
                    break;
            }

        } else if (reqCode == PICK_CONTACT) {
            // A cancelled or failed result is logged only for the contact picker; other cancelled
            // requests are ignored here.
            AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contact_cancelled", "");
        }
    }

    /**
     * Applies the same two button and item-row states as setUpButtonTitle.
     */
    private void setUpCard() {
        if (item != null) {
            button.setText("ПОДАРИТЬ");
            itemView.setVisibility(View.VISIBLE);
        } else {
            button.setText("ВЫБРАТЬ ПОДАРОК");
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress dialog and posts the gift with the current name and phone text and the
     * saved card matching the last-used PAN. The answer arrives in onResponse or onErrorResponse
     * below.
     */
    private void sendGift() {
        dialog.setMessage("Отправка подарка...");
        dialog.show();
        Card cardToSend = new Card("", "", "", "");
        List<Card> cards = PaymentManager.getCards(getActivity());
        for (int i = 0; i < cards.size(); i++) {
            // If several saved cards match, the last match wins; if none match, the empty Card
            // built above is sent.
            if (cards.get(i).getPan().equals(PaymentTypesData.getLastCard(getActivity()))) {
                cardToSend = cards.get(i);
            }
        }
        SendGiftPostRequest request = new SendGiftPostRequest(getActivity(), item, name.getText().toString(), phone.getText().toString(), cardToSend, this, this);
        // 15 seconds timeout with zero retries, so a slow request is not re-sent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
        queue.add(request);
    }

    /**
     * Handles only the send-gift request; loadGifts has its own listeners.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_failure", "");
        dialog.hide();
        Toast.makeText(getActivity(), "Произошла ошибка, попробуйте позже", Toast.LENGTH_LONG).show();
        error.printStackTrace();
    }

    @Override
    public void onResponse(GiftResponse response) {
        dialog.hide();
        if (response.isSuccess()) {
            AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_success", "");
            Toast.makeText(getActivity(), "Осталось лишь отправить ссылку другу!", Toast.LENGTH_LONG).show();
            sendSMS(response.getSmsText());
        } else {
            Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_LONG).show();
            AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_failure", "");
        }
    }

    /**
     * On KitKat and later, shares the text through ACTION_SEND, aimed at the default SMS app when
     * there is one. Older versions open an SMS compose screen addressed to the entered phone.
     */
    private void sendSMS(String smsText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, smsText);
            if (defaultSmsPackage != null) { // without a default SMS app the user picks one
                intent.setPackage(defaultSmsPackage);
            }
            // No ActivityNotFoundException handler is on this branch; only the older branch
            // catches it.
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("smsto:"));
            intent.setType("vnd.android-dir/mms-sms");
            String number = phone.getText().toString();
            intent.putExtra("address", number);
            intent.putExtra("sms_body", smsText);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // The message tells the user the gift can still be claimed even though the SMS
                // screen could not be opened.
                Toast.makeText(getActivity(), "Не получилось отправить SMS, но Ваши друзья уже могут получить подарок - расскажите им о нашем приложении!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates the PaymentManager with the request constants and registers callbacks that report
     * card bind and unbind outcomes by toast and analytics.
     */
    private void setUpPayment() {

        manager = PaymentManager.getInstance(Constants.REQUEST_REGISTER, Constants.REQUEST_STATUS,
                Constants.REQUEST_REVERSE, Constants.REQUEST_UNBIND, "User-agent", getActivity());
        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                // A successful bind makes card the saved payment type and the newest card the
                // saved last card.
                PaymentTypesData.setPayment(mContext, PaymentTypesData.CARD_TYPE);
                List<Card> cardsArray = PaymentManager.getCards(mContext); //list of all cards
                // Takes the last entry of the card list as the card just added, which assumes
                // getCards lists it at the end.
                PaymentTypesData.setLastCard(mContext, cardsArray.get(cardsArray.size() - 1).getPan()); //last added card
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_success", card.getCardType().toString());
                Toast.makeText(mContext, "Карта привязана успешно", Toast.LENGTH_SHORT).show();
                // Refreshes the label so the new card's type and last four digits appear at once.
                setUpPaymentTitle();
            }

            @Override
            public void onBindError(String message) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_failed", message);
                Toast.makeText(mContext, "Ошибка привязки карты", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_failed", error.getMessage() + "");
                // Timeouts and connectivity failures get their own messages; any other Volley
                // error gets the generic bind-failure text.
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "Ошибка ожидания ответа", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "Ошибка соединения с интернетом", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Ошибка привязки карты", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnbindSuccess(Card card) {
                Toast.makeText(mContext, "Карта отвязана успешно", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String message) {
                Toast.makeText(mContext, "Ошибка отвязки карты", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError error) {
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "Ошибка ожидания ответа", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "Ошибка соединения с интернетом", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Ошибка отвязки карты", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets the payment label from the saved payment type, but only if that type is listed in
     * paymentTypes. Any other or unknown type leaves the label in orange saying no payment is
     * selected.
     */
    private void setUpPaymentTitle() {
        // Resets the colour to black first, since an earlier call may have left it orange.
        payment.setTextColor(getResources().getColor(R.color.black));
        int currentPaymentType = PaymentTypesData.getPayment(mContext);
        boolean currentPaymentTypeExist = false;

        // For example, a saved CASH_TYPE is not listed, so the switch is skipped and the
        // unselected text is shown.
        for (int paymentType : paymentTypes) {
            if (paymentType == currentPaymentType)
                currentPaymentTypeExist = true;
        }

        if (currentPaymentTypeExist) {
            switch (currentPaymentType) {
                case PaymentTypesData.CASH_TYPE:
                    payment.setText(getString(R.string.cash_type));
                    return;

                case PaymentTypesData.CARD_TYPE:
                    String currentCardPan = PaymentTypesData.getLastCard(mContext);
                    List<Card> cards = PaymentManager.getCards(mContext);

                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getPan().equals(currentCardPan)) {
                            // Shows the card type followed by " ..." and the last four PAN
                            // characters; a 16-character PAN gives substring(12, 16).
                            payment.setText(cards.get(i).getCardType() + " ..." + currentCardPan.substring(currentCardPan.length() - 4, currentCardPan.length()));
                            return;
                        }
                    }
                    payment.setText(getString(R.string.paypal));
                    return;

                case PaymentTypesData.PAYPAL_TYPE:
                    payment.setText(getString(R.string.paypal));
                    return;

                default:
                    break;
            }
        }

        // Reached when the saved type is not in paymentTypes or hits the default case.
        payment.setTextColor(getResources().getColor(R.color.orange));
        payment.setText(getString(R.string.payment_unselected));
    }

    @Override
    public void requestValidateDialog(View view) {
        setUpPaymentTitle();
    }

    @Override
    public PaymentManager getPaymentManager() {
        return manager;
    }

    @Override
    public void bindError(String message) {
        AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_bind_card_failure", message);
        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).
                setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        dialog.dismiss();
        queue.cancelAll();
        super.onDestroy();
    }
}
