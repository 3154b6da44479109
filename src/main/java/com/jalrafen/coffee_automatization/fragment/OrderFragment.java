/*
 * Runs the order checkout screen: the basket list, the delivery-type radios, the venue or address
 * row, the time picker, payment, user details, comment, licence checkbox and extra module fields.
 * It reads and writes shared state in the cache classes (UserData, OrderData, PaymentTypesData,
 * GiftsData). Most user changes end in requestValidate, which resets the price display and sends a
 * validation request. The reply, successResponse(Validation), fills in promos, the stop list,
 * prices, wallet bonus and order gifts, then rebuilds the list. The order button runs
 * checkOrderAndSendIfOk, which can start PayPal or card binding before posting. A successful post
 * is saved to history, the current order is reset and the history screen opens.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.parse.ParsePush;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LicenceAgreementActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.adapter.OrderAdapter;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.callback.ValidateCallback;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.DatePickerDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserAddressDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Slot;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.Substitute;
import com.jalrafen.coffee_automatization.model.ValidateItem;
import com.jalrafen.coffee_automatization.model.ValidatePromo;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.type3.AdditionOrderFields;
import com.jalrafen.coffee_automatization.model.type3.Field;
import com.jalrafen.coffee_automatization.model.type3.Restriction;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.paypal.PayPalBindRequest;
import com.jalrafen.coffee_automatization.network.request.OrderPostRequest;
import com.jalrafen.coffee_automatization.network.request.ValidateOrderNewRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.transformation.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the callback and listener interfaces of the network requests and dialog fragments it
 * creates, so each of them reports back to this instance. Order posting, validation, time picking,
 * PayPal binding, payment choice, user info and address choice all return through the overrides
 * further down.
 */
public class OrderFragment extends Fragment implements OrderPostCallback, ValidateCallback, TimeSetCallback, PayPalCallback, PaymentChooseDialogFragment.RequestValidateListener, UserInfoDialogFragment.UserInfoSetUpListener, UserAddressDialogFragment.SetUserAddress {
    // PayPal server environment.
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION;
    /**
     * Request code for LicenceAgreementActivity; onActivityResult turns RESULT_OK into a checked
     * licence box and RESULT_CANCELED into an unchecked one.
     */
    public static final int LICENCE_ACTIVITY_CODE = 101;
    /**
     * Request code for DeliveryAddressActivity; on RESULT_OK onActivityResult stores the "street"
     * extra as the delivery street.
     */
    public static final int ACTIVITY_DELIVERY_ADDRESS = 5792;
    /**
     * Request code for PayPalFuturePaymentActivity, launched through the host activity in
     * checkOrderAndSendIfOk; onActivityResult reads the PayPal authorization only when this code
     * comes back.
     */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 131074;

    private CardView plusButton;
    private CardView giftButton;
    private Spinner spinner;
    private RadioGroup deliveryLayout;
    private RadioButton deliveryAheadRadioButton;
    private RadioButton orderAheadRadioButton;
    private RadioButton inCafeAheadRadioButton;
    private TextView promoTextView;
    private TextView bonusBalanceTextView;
    private RelativeLayout promoLayout;
    private Button orderButton;
    private TextView delivery;
    private Context mContext;
    /**
     * Created in setUpPayment() and used for binding cards in checkOrderAndSendIfOk.
     * onActivityResult forwards every result to it, and getPaymentManager hands it to the payment
     * dialog, so all card binding reports to the same listener.
     */
    private PaymentManager manager;
    private RelativeLayout paymentLayout;
    private RelativeLayout userLayout;
    private RelativeLayout shopLayout;
    /**
     * Wallet bonus switch: while it is checked, the order post carries maxWalletPayment and the
     * shown total has that amount subtracted.
     */
    private Switch switcher;
    /**
     * Licence acceptance box; when the confidence policy flag is set, an unchecked box greys the
     * order button and blocks submission.
     */
    private CheckBox checkBox;
    /**
     * Static, so every instance shares the list loaded in onCreate; the venue dialog maps its row
     * index i straight to venueList.get(i).
     */
    private static List<Venue> venueList;
    private RelativeLayout commentLayout;
    private RelativeLayout layoutBonus;
    private ImageView paymentImage;
    private LinearLayout licence;
    private TextView licenceTitle;
    private RelativeLayout priceLayout;
    private TextView priceAfter;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * Reloaded from OrderData in onCreate and onResume; it may be null until requestValidate
     * creates an empty order, and is written back to OrderData after each change.
     */
    private CurrentOrder currentOrder;
    private DynamicListView ordersListView;
    private OrderAdapter orderAdapter;
    private TextView sumLabel;
    private TextView venueTitle;
    private TextView commentTextView;
    private TextView paymentTitle;
    private TextView userTitle;

    /**
     * Last validation reply; preValidate clears it and successResponse(Validation) clears it again
     * when the reply produced no message text.
     */
    private Validation validation;
    /**
     * Wallet amount the server allows for this order. preValidate zeroes it so that, until a new
     * reply arrives, a post with the switch on sends 0 rather than an outdated amount.
     */
    private double maxWalletPayment;
    private VolleyRequestQueue queue;
    private LinearLayout modulesLayout;

    /**
     * Static map from extra-field key to its value: the entered String for type 1 rows and an
     * Integer count for type 2 rows. Being static, entries outlive the fragment and refill the
     * rows when it is recreated; the map goes with both validation and order requests.
     */
    private static Map<String, Object> extraOrderField = new HashMap<String, Object>();

    /**
     * Delivery types offered by the company; ids 0, 1 and 2 map to the order-ahead, in-cafe and
     * delivery radio buttons.
     */
    private List<DeliveryType> deliveryTypes;

    private PayPalConfiguration config;

    /**
     * Non-cancelable dialog shown while an order is posted; dismissed in
     * errorResponse(VolleyError) and successResponse(JSONObject).
     */
    private ProgressDialog progressDialog;

    /**
     * Shown while a PayPal authorization is bound; created in onActivityResult and dismissed by
     * both PayPalCallback methods, which need it to be non-null.
     */
    private ProgressDialog progressDialogPayPal;

    /**
     * Static flag so the automatic venue pick in setUpVenue runs once while the class stays
     * loaded, not once per fragment instance; later calls keep whatever venue the user chose.
     */
    private static Boolean first = false;

    /**
     * Loads the cached lists and order before any view exists, because onCreateView and the setup
     * methods read these fields. The PayPal service starts only when the PayPal flag is set;
     * otherwise config stays null, and checkOrderAndSendIfOk reads config only under the same
     * flag.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        queue = VolleyRequestQueue.getInstance(mContext);
        deliveryTypes = CompanyData.getDeliveryTypes(mContext);
        venueList = LoadedData.getVenues(mContext);
        currentOrder = OrderData.getCurrentOrder(mContext);

        if(PaymentTypesData.getPayPalFlag(mContext)){
            setUpPayPal();
        }
    }

    /**
     * initViews must run first because every later call uses the fields it fills. setUpPayment()
     * creates the payment manager, preValidate puts the price display in its plain state, and
     * listeners are attached last. The full screen state is filled later in onResume through
     * updateStateOfButtons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater);
        setUpPayment();
        preValidate(rootView);
        setUpOnClickListeners(rootView);

        AnalyticsTracker.sendScreen(mContext, R.string.orderScreen);

        // Reaches into the host activity's layout to show its shadow and hide its order bar while
        // this screen is up; the host must contain both ids, or findViewById returns null and
        // setVisibility throws.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.GONE);

        return rootView;
    }

    /**
     * rootView and view are the same object here, since onCreateView returned rootView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpUI(rootView);
    }

    /**
     * Inflates the screen, caches each child view in a field, shows the gift button when gifts are
     * loaded, tints controls in demo builds and builds one row per extra order field from the
     * module data.
     */
    private void initViews(LayoutInflater inflater) {
        // Inflated with no parent; onCreateView returns it directly as the fragment view.
        rootView = inflater.inflate(R.layout.fragment_order, null);

        promoTextView = (TextView) rootView.findViewById(R.id.message);
        bonusBalanceTextView = (TextView) rootView.findViewById(R.id.bonus_balance_textview);

        orderAheadRadioButton = (RadioButton) rootView.findViewById(R.id.order_ahead);
        inCafeAheadRadioButton = (RadioButton) rootView.findViewById(R.id.in_cafe);
        deliveryAheadRadioButton = (RadioButton) rootView.findViewById(R.id.delivery);
        delivery = (TextView) rootView.findViewById(R.id.deliveryTitle);

        deliveryLayout = (RadioGroup) rootView.findViewById(R.id.deliveryTypeLayout);
        paymentLayout = (RelativeLayout) rootView.findViewById(R.id.paymentLayout);
        priceLayout = (RelativeLayout) rootView.findViewById(R.id.layoutPrice);

        ordersListView = (DynamicListView) rootView.findViewById(R.id.listViewOrder);
        plusButton = (CardView) rootView.findViewById(R.id.plusButton);
        giftButton = (CardView) rootView.findViewById(R.id.giftButton);
        sumLabel = (TextView) rootView.findViewById(R.id.totalSumLabel);

        venueTitle = (TextView) rootView.findViewById(R.id.venueTitle);
        spinner = (Spinner) rootView.findViewById(R.id.clockTitle);
        userTitle = (TextView) rootView.findViewById(R.id.userTitle);
        commentTextView = (TextView) rootView.findViewById(R.id.commentTitle);

        licence = (LinearLayout) rootView.findViewById(R.id.licenceLayout);
        checkBox = (CheckBox) rootView.findViewById(R.id.licenceCheckBox);
        licenceTitle = (TextView) rootView.findViewById(R.id.licenceTextView);
        paymentImage = (ImageView) rootView.findViewById(R.id.paymentImage);
        paymentTitle = (TextView) rootView.findViewById(R.id.paymentTitle);

        shopLayout = (RelativeLayout) rootView.findViewById(R.id.shopLayout);

        commentLayout = (RelativeLayout) rootView.findViewById(R.id.commentLayout);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.userLayout);
        orderButton = (Button) rootView.findViewById(R.id.continueButton);

        switcher = (Switch) rootView.findViewById(R.id.bonus_enabled);
        promoLayout = (RelativeLayout) rootView.findViewById(R.id.promoLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        priceAfter = (TextView) rootView.findViewById(R.id.promoPrice);
        layoutBonus = (RelativeLayout) rootView.findViewById(R.id.layoutBonus);
        modulesLayout = (LinearLayout) rootView.findViewById(R.id.modules);

        // The gift button becomes visible only when the cached gift list is non-empty; otherwise
        // it keeps its layout visibility.
        if (!LoadedData.getGifts(mContext).isEmpty()) {

            giftButton.setVisibility(View.VISIBLE);
        }

        // Demo builds recolor the radios and labels with the company action color;
        // Color.parseColor throws IllegalArgumentException if that string is not a valid color.
        if (BuildConfig.FLAVOR.contains("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(mContext));
            deliveryAheadRadioButton.setHighlightColor(color);
            inCafeAheadRadioButton.setHighlightColor(color);
            orderAheadRadioButton.setHighlightColor(color);
            ((TextView) rootView.findViewById(R.id.add_button_textview)).setTextColor(color);
            ((TextView) rootView.findViewById(R.id.totalLabel)).setTextColor(color);
        }

        // Each module field becomes a row in modulesLayout, tagged with its field key so
        // applyExtraOrderFieldRestrictions can find the row again by tag. Field types other than 1
        // and 2 get no row.
        if (ModulesData.hasModule(mContext, ModulesData.ADDITIONAL_ORDER_FIELDS)) {
            AdditionOrderFields additionOrderFields = (AdditionOrderFields) ModulesData.getModule(mContext, ModulesData.ADDITIONAL_ORDER_FIELDS);
            for (final Field field: additionOrderFields.getFields()) {
                switch (field.getType()) {
                    // Type 1 is a free-text row: prefilled from the static map and storing the
                    // whole text under the field key on every edit.
                    case 1:
                        View type1 = inflater.inflate(R.layout.item_additional_order_field_type_1, null);
                        ((TextView) type1.findViewById(R.id.title)).setText(field.getTitle());
                        EditText editText = (EditText) type1.findViewById(R.id.editText);
                        // A type 1 key gets no default, so nothing is stored or sent for it until
                        // the user types.
                        if (extraOrderField.containsKey(field.getField())) {
                            editText.setText(extraOrderField.get(field.getField()).toString());
                        }
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                extraOrderField.put(field.getField(), s.toString());
                                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_entered", field.getField()), s.toString());
                            }
                        });
                        type1.setTag(field.getField());
                        modulesLayout.addView(type1);
                        break;
                    // Type 2 is a counter row whose value starts at 1 when the map has no entry
                    // for the key.
                    case 2:
                        View type2 = inflater.inflate(R.layout.item_additional_order_field_type_2, null);
                        ((TextView) type2.findViewById(R.id.title)).setText(field.getTitle());
                        final TextView count = (TextView) type2.findViewById(R.id.count_text_view);
                        Button minus = (Button) type2.findViewById(R.id.minus_button);
                        Button plus = (Button) type2.findViewById(R.id.plus_button);
                        if (!extraOrderField.containsKey(field.getField())) {
                            extraOrderField.put(field.getField(), 1);
                        }
                        count.setText(extraOrderField.get(field.getField()).toString());

                        minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unboxes the Integer stored for this key when the row was built
                                // or by an earlier click.
                                int c = (int) extraOrderField.get(field.getField());
                                c--;
                                // The counter never drops below 1: at 1, c becomes 0, fails this
                                // check, and nothing is stored, shown or logged.
                                if (c >= 1) {
                                    extraOrderField.put(field.getField(), c);
                                    count.setText(String.valueOf(c));
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_minus_click", field.getField()), String.valueOf(c));
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_entered", field.getField()), String.valueOf(c));
                                }
                            }
                        });
                        plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int c = (int) extraOrderField.get(field.getField());
                                // The plus button has no upper bound; each click stores and shows
                                // the incremented count.
                                c++;
                                extraOrderField.put(field.getField(), c);
                                count.setText(String.valueOf(c));
                                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_plus_click", field.getField()), String.valueOf(c));
                                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_entered", field.getField()), String.valueOf(c));
                            }
                        });
                        type2.setTag(field.getField());
                        modulesLayout.addView(type2);
                        break;
                    default:
                        break;
                }
            }

            // Runs after every row has been added, so findViewWithTag can locate each one.
            applyExtraOrderFieldRestrictions();
        }
    }

    /**
     * Hides each extra-field row whose restrictions match the current payment or delivery type.
     * Restriction type 0 compares its value with the payment id and type 1 with the delivery id;
     * any one match hides the row, and other types are ignored. For example, restriction {type 0,
     * value 1} with payment 1 sets the row GONE. Called from setUpPayment(View) and
     * requestValidate so visibility follows those choices. Hiding a row does not remove its entry
     * from extraOrderField.
     */
    private void applyExtraOrderFieldRestrictions() {
        if (ModulesData.hasModule(mContext, ModulesData.ADDITIONAL_ORDER_FIELDS)) {
            Log.e("wow extra", "hello");
            int payment = PaymentTypesData.getPayment(mContext);
            int delivery = UserData.getDeliveryId(mContext);

            Log.e("wow extra payment", "" + payment);
            Log.e("wow extra modules", "" + modulesLayout.getChildCount());

            AdditionOrderFields additionOrderFields = (AdditionOrderFields) ModulesData.getModule(mContext, ModulesData.ADDITIONAL_ORDER_FIELDS);
            for (final Field field: additionOrderFields.getFields()) {
                View child = modulesLayout.findViewWithTag(field.getField());
                // Only types 1 and 2 get a view with their tag in initViews; other fields are
                // skipped.
                if (child == null)
                    continue;
                Log.e("wow extra tag", child.getTag().toString());
                Log.e("wow extra tag", "" + field.getRestriction().size());
                // Starts visible and can only turn false, so a single matching restriction is
                // enough to hide the row.
                Boolean visible = true;
                for (Restriction restriction : field.getRestriction()) {
                    switch (restriction.getType()) {
                        case 0:
                            if (payment == restriction.getValue()) {
                                visible = false;
                            }
                            break;
                        case 1:
                            if (delivery == restriction.getValue()) {
                                visible = false;
                            }
                            break;
                    }
                }

                child.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fallback used when the stored delivery id is none of 0, 1 or 2. Preference order is 0, then
     * 2, then 1, and the chosen id is stored. If none of the three is offered, nothing is checked
     * and the stored id stays unchanged.
     */
    private void checkRadioButton() {
        if (DeliveryType.containsId(0, deliveryTypes)) {
            orderAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 0);
        } else if (DeliveryType.containsId(2, deliveryTypes)) {
            deliveryAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 2);
        } else if (DeliveryType.containsId(1, deliveryTypes)) {
            inCafeAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 1);
        }
    }

    /**
     * Hides the radios of types the company does not offer, attaches their listeners and then
     * checks the stored or first offered type. Listeners are attached before setChecked, so a
     * check that changes state here already runs the listener, which stores the id and refreshes
     * the dependent rows.
     */
    private void setUpDeliveryTypes(final View rootView) {
        if (!DeliveryType.containsId(0, deliveryTypes)) {
            orderAheadRadioButton.setVisibility(View.GONE);
        }
        if (!DeliveryType.containsId(1, deliveryTypes)) {
            inCafeAheadRadioButton.setVisibility(View.GONE);
        }
        if (!DeliveryType.containsId(2, deliveryTypes)) {
            deliveryAheadRadioButton.setVisibility(View.GONE);
        }

        // Each radio, when checked, stores its delivery id and then redraws the venue/address row
        // (which also requests validation), the time control and the order button.
        orderAheadRadioButton.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 0);
                    setUpVenue(rootView);
                    setUpSpinnerChooseTime(rootView);
                    updateOrderButtonState(rootView);

                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected", String.valueOf(0));
                }
            }
        });
        inCafeAheadRadioButton.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 1);
                    setUpVenue(rootView);
                    setUpSpinnerChooseTime(rootView);
                    updateOrderButtonState(rootView);

                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected", String.valueOf(1));
                }
            }
        });
        deliveryAheadRadioButton.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 2);
                    setUpVenue(rootView);
                    setUpSpinnerChooseTime(rootView);
                    updateOrderButtonState(rootView);

                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected", String.valueOf(2));
                }
            }
        });

        // A stored id that the company no longer offers is replaced by the first offered type.
        // Example: stored 2 with offered types [0, 1] gives deliveryId 0, so order-ahead is
        // checked. With an empty list the stored id stays and may reach the default branch.
        int deliveryId = UserData.getDeliveryId(mContext);

        if (!DeliveryType.containsId(deliveryId, deliveryTypes) && !deliveryTypes.isEmpty()) {
            deliveryId = deliveryTypes.get(0).getId();
        }
        switch (deliveryId) {
            case 0:
                orderAheadRadioButton.setChecked(true);
                break;
            case 1:
                inCafeAheadRadioButton.setChecked(true);
                break;
            case 2:
                deliveryAheadRadioButton.setChecked(true);
                break;
            default:
                checkRadioButton();
                break;
        }

        // With fewer than two types there is nothing to choose, so the selector row and its
        // divider are hidden.
        if (deliveryTypes.size() < 2) {
            deliveryLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.anotherDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Full redraw from cached data, run from onResume. The list and sum come first; setUpVenue
     * sends a validation request, and setUpPayment and the delivery listeners can send more, so
     * one refresh may queue several validations. Button state is computed last, once every row has
     * its value.
     */
    private void updateStateOfButtons(final View rootView) {
        setUpOrderList(rootView);
        setUpSum();
        setUpVenue(rootView);
        setUpSpinnerChooseTime(rootView);
        setUpProfile();
        setUpComment(rootView);
        setUpLicence(rootView);
        setUpPayment(rootView);
        setUpDeliveryTypes(rootView);
        updateOrderButtonState(rootView);
    }

    /**
     * Creates the card payment manager from the request constants and the host activity, and
     * installs the listener that reports card binding and unbinding results.
     */
    private void setUpPayment() {
        manager = PaymentManager.getInstance(Constants.REQUEST_REGISTER, Constants.REQUEST_STATUS, Constants.REQUEST_REVERSE, Constants.REQUEST_UNBIND, "User-agent", getActivity());
        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            // Selects card payment and stores the last card in the manager's list as the current
            // one. If checkOrderAndSendIfOk started this binding with the pay-immediately flag
            // set, submission continues right away.
            @Override
            public void onBindSuccess(Card card) {
                Log.d("Order", "onBindSuccess");
                PaymentTypesData.setPayment(mContext, PaymentTypesData.CARD_TYPE);
                // Takes the newly bound card to be the last entry of the stored list; the list
                // must be non-empty here for get(size - 1) to succeed.
                List<Card> cardsArray = PaymentManager.getCards(mContext);
                PaymentTypesData.setLastCard(mContext, cardsArray.get(cardsArray.size() - 1).getPan());

                // The flag is set only by checkOrderAndSendIfOk just before bindCard, and that
                // method clears it again on entry, so the submission resumes once per binding.
                boolean payImmediately = PaymentTypesData.getPayImmediately(mContext);
                if (payImmediately) {
                    checkOrderAndSendIfOk();
                }

                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_success", card.getCardType().toString());
                Toast.makeText(mContext, "\u041a\u0430\u0440\u0442\u0430 \u043f\u0440\u0438\u0432\u044f\u0437\u0430\u043d\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e", Toast.LENGTH_SHORT).show();
                // Redraws the payment row so it shows the new card type and its last four digits.
                setUpPayment(paymentLayout);
            }

            @Override
            public void onBindError(String message) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_failed", message);
                Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438\u0432\u044f\u0437\u043a\u0438 \u043a\u0430\u0440\u0442\u044b", Toast.LENGTH_SHORT).show();
            }

            // The toast is chosen by error class: TimeoutError, NetworkError, or any other
            // failure. The error message is logged to analytics first; the "" + prefix keeps a
            // null message from breaking the concatenation.
            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_failed", "" + error.getMessage());
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f \u043e\u0442\u0432\u0435\u0442\u0430", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043e\u043c", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438\u0432\u044f\u0437\u043a\u0438 \u043a\u0430\u0440\u0442\u044b", Toast.LENGTH_SHORT).show();
                }
            }

            // Only shows a toast; the payment row is not redrawn here.
            @Override
            public void onUnbindSuccess(Card card) {
                Toast.makeText(mContext, "\u041a\u0430\u0440\u0442\u0430 \u043e\u0442\u0432\u044f\u0437\u0430\u043d\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String message) {
                Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u0432\u044f\u0437\u043a\u0438 \u043a\u0430\u0440\u0442\u044b", Toast.LENGTH_SHORT).show();
            }

            // Same three-way split by error class as the bind network error, with no analytics
            // event.
            @Override
            public void onUnbindNetworkError(VolleyError error) {
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f \u043e\u0442\u0432\u0435\u0442\u0430", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043e\u043c", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u0432\u044f\u0437\u043a\u0438 \u043a\u0430\u0440\u0442\u044b", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a new adapter over the order's items, gifts and order gifts on every call; a null
     * order gives an adapter built from nulls. Swipe-to-dismiss removes the matching entry from
     * the order, and the plus and gift buttons open the menu screen.
     */
    private void setUpOrderList(View rootView) {
        if (currentOrder == null) {
            orderAdapter = new OrderAdapter(mContext, null, null, null, priceLayout);
            Helper.logError("count of adapter: null");
        } else {
            orderAdapter = new OrderAdapter(mContext, currentOrder.getItems(), currentOrder.getGifts(), currentOrder.getOrderGifts(), priceLayout);
            Helper.logError("count of adapter: " + currentOrder.getItems().size());
        }

        ordersListView.enableSwipeToDismiss(
                new OnDismissCallback() {
                    // Callback triggered upon completion of dismissal animation.
                    @Override
                    public void onDismiss(final ViewGroup listView, final int[] reverseSortedPositions) {
                        // Adapter rows are items first, then gifts, then order gifts at the tail,
                        // and tail rows are never removed. Example with 2 items, 1 gift and 1
                        // order gift (4 rows): position 3 is skipped, position 2 removes gift 0,
                        // and position 1 removes item 1. Handling positions from highest to lowest
                        // keeps lower indices valid during removal.
                        for (int position : reverseSortedPositions) {
                            if (currentOrder != null && position < orderAdapter.getCount() - currentOrder.getOrderGifts().size()) {
                                if (position < currentOrder.getItems().size()) {
                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_removed", currentOrder.getItems().get(position).getItemID() + ", " + currentOrder.getItems().get(position).getQuantity());
                                    currentOrder.getItems().remove(position);
                                } else if (position < currentOrder.getItems().size() + currentOrder.getGifts().size()) {

                                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "gifts_removed", currentOrder.getGifts().get(position - currentOrder.getItems().size()).getItemID() + ", " + currentOrder.getGifts().get(position - currentOrder.getItems().size()).getQuantity());
                                    currentOrder.getGifts().remove(position - currentOrder.getItems().size());
                                    // Removing a gift changes the points it used, so the stored
                                    // current gift balance is recomputed from the order.
                                    GiftsData.setGiftsCurrentBalance(mContext, currentOrder.getGiftsBalance());
                                }
                                // After each removed row, the order is persisted, the sum redrawn,
                                // the list notified, the price revalidated, the button updated and
                                // the list height reset to its content.
                                OrderData.setCurrentOrder(mContext, currentOrder);
                                setUpSum();
                                orderAdapter.notifyDataSetChanged();
                                requestValidate(rootView);
                                updateOrderButtonState(rootView);
                                Helper.setListViewHeightBasedOnChildren(ordersListView, true);
                            }
                        }
                        checkOrderAndHideIfNecessary();
                    }
                }
        );
        ordersListView.setAdapter(orderAdapter);
        // Opens the menu screen with CATEGORY_ARG false and no system animation, then applies the
        // custom slide-in transition.
        plusButton.setOnClickListener(new CardView.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "plus_click", "");
                Intent intent = new Intent(mContext, MenuActivity.class);
                intent.putExtra(MenuActivity.CATEGORY_ARG, false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });

        // Opens the same menu screen in gift mode, passing the loaded gifts as a parcelable
        // ArrayList.
        giftButton.setOnClickListener(new CardView.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("gifts", true);
                intent.putParcelableArrayListExtra("GIFTS_ARG", new ArrayList<>(LoadedData.getGifts(mContext)));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        checkOrderAndHideIfNecessary();
        Helper.setListViewHeightBasedOnChildren(ordersListView, true);
    }

    /**
     * Hides the list only when there is no order object at all; an empty order still shows it.
     */
    private void checkOrderAndHideIfNecessary() {
        if (currentOrder == null) {
            ordersListView.setVisibility(View.GONE);
        } else {
            ordersListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whole sums are shown without decimals, so 250.0 becomes "250" plus the currency string.
     * Fractional sums go through %f, which prints six decimals: 250.5 becomes "250.500000". A null
     * order shows 0.
     */
    private void setUpSum() {
        if (currentOrder != null) {
            double sum = currentOrder.getFullPrice();

            if ((sum - (int) sum) == 0) {
                sumLabel.setText(String.format("%d %s", (int) sum, getString(R.string.rubles)));
            } else {
                sumLabel.setText(String.format("%f %s", sum, getString(R.string.rubles)));
            }
        } else {
            sumLabel.setText(String.format("0 %s", getString(R.string.rubles)));
        }
    }

    /**
     * Runs an automatic venue pick once, then fills the row with the delivery address (delivery id
     * 2) or the venue title. Every call ends in a validation request, so changing the venue or
     * address re-prices the order.
     */
    private void setUpVenue(final View rootView) {
        if (!first) {
            first = true;
            // Counts venues with distance below 0.1. More than one such venue clears the shop id
            // and title so the user must pick one. Otherwise the first list entry is chosen.
            // Example: distances [0.05, 0.08, 3] give k = 2 and a cleared shop; [0.05, 2] give k =
            // 1 and venueList.get(0).
            int k = 0;
            for (Venue venue : venueList) {
                if (venue.distance < 0.1) {
                    k++;
                }
            }
            if (k > 1) {
                UserData.setShopId(mContext, "");
                UserData.setVenueTitle(mContext, "");
            } else {
                if(!venueList.isEmpty()){
                    UserData.setShopId(mContext, venueList.get(0).getId());
                    UserData.setVenueTitle(mContext, venueList.get(0).getTitle());
                }
            }
        }

        // For delivery, a stored street whose street and home parts are both non-empty is added to
        // the user's saved addresses each time this runs.
        Street street = UserData.getDeliveryStreet(mContext);
        if (UserData.getDeliveryId(mContext) == 2) {
            venueTitle.setHint(getString(R.string.inputAddress));
            if (street != null) {
                venueTitle.setText(street.toString());
                if (!street.address.getStreet().isEmpty() && !street.address.getHome().isEmpty()) {
                    UserData.addUserAddress(mContext, street);
                }
            } else {
                venueTitle.setText("");
            }
        } else {
            venueTitle.setHint(getString(R.string.inputPlace));
            venueTitle.setText(UserData.getVenueTitle(mContext));
        }
        requestValidate(rootView);
    }

    /**
     * Reloads the order from the cache, because the menu and other screens change it while this
     * fragment is paused, then redraws everything. The geo_push extra is removed after use so its
     * analytics event is sent only once per intent.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentOrder = OrderData.getCurrentOrder(mContext);

        updateStateOfButtons(rootView);
        updateGiftsBalanceTextView();

        if (getActivity().getIntent().getBooleanExtra("geo_push", false)) {
            getActivity().getIntent().removeExtra("geo_push");
            try {
                AnalyticsTracker.sendEvent(mContext, R.string.geoPushScreen, "geo_push_opened", LoganSquare.serialize(currentOrder));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both time controls are hidden first, and at most one is shown again. Types with timeRequired
     * get a tappable text that opens a date picker; the others get a spinner of slots. If the
     * stored delivery id matches no type, both stay hidden.
     */
    private void setUpSpinnerChooseTime(View rootView) {
        spinner.setVisibility(View.INVISIBLE);
        delivery.setVisibility(View.INVISIBLE);

        delivery.setText("");
        DeliveryType type = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes);
        if (type != null) {
            if (type.getTimeRequired()) {
                delivery.setVisibility(View.VISIBLE);
                // The stored timestamp is in seconds, hence the ×1000, and 0 means no time has
                // been chosen. Without slots the text shows date and time; with slots it shows the
                // date followed by the slot name.
                long t = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                if (t != 0) {
                    if (type.getSlots().size() == 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
                        Date deliveryTime = new Date(t * 1000);

                        delivery.setText(sdf.format(deliveryTime));
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, ");
                        Date deliveryTime = new Date(t * 1000);
                        long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);

                        Slot currentSlot = null;

                        List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();

                        // Keeps the last slot whose id equals the stored one; with no match the
                        // text stays empty.
                        for (Slot slot: slots) {
                            if (slot.getId() == slotId) {
                                currentSlot = slot;
                            }
                        }

                        if (currentSlot != null) {
                            delivery.setText(sdf.format(deliveryTime) + currentSlot.getName());
                        }
                    }
                }
                delivery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment newFragment = new DatePickerDialogFragment();
                        newFragment.show(getFragmentManager(), "datePicker");
                    }
                });
            } else {
                // Spinner mode: choosing a slot stores timestamp -1 with the slot id for the
                // current type, and timeSet treats -1 as "use the stored slot". Each selection
                // also requests validation.
                spinner.setVisibility(View.VISIBLE);
                final List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();


                ArrayAdapter<Slot> adapter = new ArrayAdapter<Slot>(mContext, R.layout.time_chooser_order, slots);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_show", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_click", "");
                        Slot timeOrder = slots.get(position);
                        UserData.setTimestamp(mContext, UserData.getDeliveryId(mContext), -1);
                        UserData.setSlot(mContext, UserData.getDeliveryId(mContext), timeOrder.getId());

                        requestValidate(rootView);

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_time_selected", String.valueOf(UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext))));
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_closed", "");
                    }
                });
                // Restores the stored slot in the spinner. setSelection can itself trigger
                // onItemSelected, which writes the slot back and requests validation.
                long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                for (int i = 0; i < slots.size(); i++) {
                    if (slots.get(i).getId() == slotId) {
                        spinner.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * Shows the name in black only when a name exists and the phone has at least one digit;
     * otherwise the row is orange. Submission needs two digits, so a phone of "5" is black here
     * but still rejected by checkOrderAndSendIfOk.
     */
    private void setUpProfile() {
        String name = UserData.getUserName(mContext);
        String phone = UserData.getUserPhone(mContext);

        if (TextUtils.isEmpty(name)) {
            userTitle.setText(getString(R.string.yourData));
            userTitle.setTextColor(getResources().getColor(R.color.orange));
        } else {
            userTitle.setText(UserData.getUserName(mContext));
            if (TextUtils.isEmpty(phone) || !phone.matches(".*[0-9].*")) {
                userTitle.setTextColor(getResources().getColor(R.color.orange));
            } else {
                userTitle.setTextColor(getResources().getColor(R.color.black));
            }
        }

    }

    /**
     * A comment equal to the string resource named empty is replaced by the comment placeholder
     * text.
     */
    private void setUpComment(View rootView) {
        String comment = UserData.getComment(mContext);
        if (comment.equals(getString(R.string.empty))) {
            commentTextView.setText(getString(R.string.comment));
        } else {
            commentTextView.setText(comment);
        }
    }

    /**
     * Used only when the confidence policy flag is set; otherwise the licence row is hidden.
     * Tapping the row opens the agreement screen for a result. Changing the box recolors the
     * title, updates the button and stores the inverse of the checked state as the flag, so
     * checking the box clears the flag.
     */
    private void setUpLicence(View rootView) {
        if (UserData.getConfidencePolicyFlag(mContext)) {
            licence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LicenceAgreementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, LICENCE_ACTIVITY_CODE);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);

                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "confidence_show", "");
                }
            });
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        licenceTitle.setTextColor(getResources().getColor(R.color.orange));

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "decline_policy", "");
                    } else {
                        licenceTitle.setTextColor(getResources().getColor(R.color.black));

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "accept_policy", "");
                    }
                    updateOrderButtonState(rootView);
                    UserData.setConfidencePolicyFlag(mContext, !b);
                }
            });
            // The title starts orange on each setup, before any check change recolors it.
            licenceTitle.setTextColor(getResources().getColor(R.color.orange));
        } else {
            licence.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the extra-field rows first, because their restrictions depend on the payment id,
     * then shows the icon and title for the current payment. A card payment shows the card type
     * with the last four digits of the stored PAN; for example a PAN ending 1234 shows as the card
     * type followed by "...1234".
     */
    private void setUpPayment(View rootView) {
        applyExtraOrderFieldRestrictions();

        paymentTitle.setTextColor(getResources().getColor(R.color.black));
        int currentPaymentType = PaymentTypesData.getPayment(mContext);
        if (currentPaymentType == PaymentTypesData.CASH_TYPE) {

            paymentImage.setImageResource(R.drawable.nal_card);
            paymentTitle.setText(getString(R.string.cash_type));
        } else {
            if (currentPaymentType == PaymentTypesData.CARD_TYPE) {
                String currentCardPan = PaymentTypesData.getLastCard(mContext);
                List<Card> cards = PaymentManager.getCards(mContext);
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).getPan().equals(currentCardPan)) {
                        // The stored PAN must have at least four characters for this substring.
                        String result = cards.get(i).getCardType() + " ..." + currentCardPan.substring(currentCardPan.length() - 4, currentCardPan.length());
                        paymentImage.setImageResource(R.drawable.card_card);
                        paymentTitle.setText(result);
                        return;
                    }
                }
            }
            // A card payment whose PAN matches no stored card falls through to here and, not being
            // PayPal, shows the orange "unselected" state, although the stored payment id is still
            // the card type.
            if (currentPaymentType == PaymentTypesData.PAYPAL_TYPE) {
                paymentImage.setImageResource(R.drawable.paypal);

                paymentTitle.setText(getString(R.string.paypal));
            } else {
                paymentTitle.setTextColor(getResources().getColor(R.color.orange));
                paymentImage.setImageResource(R.drawable.pay_order);
                paymentTitle.setText(getString(R.string.payment_unselected));
                requestValidate(rootView);
            }
        }
    }

    /**
     * Changes only the button background; clicks are never disabled, and checkOrderAndSendIfOk
     * repeats the checks. The button is grey when any of these holds: no payment chosen while
     * cards exist; no items, gifts or order gifts; no name; delivery without a street or time; no
     * phone; or an unaccepted licence while the policy flag is set.
     */
    private void updateOrderButtonState(final View rootView) {
        Button button = ((Button) rootView.findViewById(R.id.continueButton));
        CheckBox checkBox = ((CheckBox) rootView.findViewById(R.id.licenceCheckBox));
        Street street = UserData.getDeliveryStreet(mContext);

        // A negative payment id with no stored cards does not grey the button by this test; such
        // an order reaches the payment checks at submission.
        if (PaymentTypesData.getPayment(mContext) < 0 && (PaymentManager.getCards(mContext) != null && PaymentManager.getCards(mContext).size() > 0))
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_button_order_gray));
        else if (currentOrder == null
                || ((currentOrder.getItems().isEmpty() && (currentOrder.getGifts() == null
                || currentOrder.getGifts().isEmpty())) && (currentOrder.getOrderGifts() == null || currentOrder.getOrderGifts().isEmpty()))
                || TextUtils.isEmpty(UserData.getUserName(mContext)) || (UserData.getDeliveryId(mContext) == 2
                && (street == null || TextUtils.isEmpty(street.toString()) || UserData.getTimestamp(mContext, 2) == 0))
                || TextUtils.isEmpty(UserData.getUserPhone(mContext)) || (!checkBox.isChecked() && UserData.getConfidencePolicyFlag(mContext))) {
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_button_order_gray));
        } else {

            // In demo builds a flat action color replaces the selector drawable.
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_button_order));

            if (BuildConfig.FLAVOR.contains("demo")) {
                int color = Color.parseColor(CompanyData.getActionColor(mContext));
                button.setBackgroundColor(color);
            }
        }
    }

    /**
     * The shop row opens the venue dialog for pickup types. For delivery (id 2) it opens the
     * address flow, but only while the delivery radio is checked.
     */
    private void setUpOnClickListeners(final View rootView) {
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserData.getDeliveryId(mContext) != 2) {
                    dialogChooseShop(rootView);
                } else {
                    if (deliveryAheadRadioButton.isChecked()) {
                        dialogAddress();
                    }
                }
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_click", "");

                dialogComment(rootView);
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_click", "");
                dialogPayment(rootView);
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "user_info_click", "");
                dialogUser(rootView);
            }
        });
        // All order checks happen at click time in checkOrderAndSendIfOk, whatever color the
        // button has.
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOrderAndSendIfOk();
            }
        });
    }

    /**
     * Keeps the configuration in a field because the future-payment intent in
     * checkOrderAndSendIfOk must carry the same config given to the service here.
     */
    private void setUpPayPal() {
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(getString(R.string.paypal_key))
                .merchantName(getString(R.string.appName))
                .merchantPrivacyPolicyUri(
                        Uri.parse(Constants.PAYPAL_PRIVACY_POLICY))
                .merchantUserAgreementUri(
                        Uri.parse(Constants.PAYPAL_USER_AGREEMENT));

        Intent intent = new Intent(getActivity(), PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        getActivity().startService(intent);
    }

    /**
     * Cancels queued requests tagged with this fragment; validation requests carry that tag. The
     * PayPal service is stopped even if onCreate never started it, which stopService tolerates.
     */
    @Override
    public void onDestroy() {
        queue.cancelAll(this);

        getActivity().stopService(new Intent(getActivity(), PayPalService.class));

        super.onDestroy();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, with a toast and an
     * analytics event. The pay-immediately flag is cleared on entry and set again only when this
     * call starts PayPal or card binding, so a completed binding resumes submission once.
     */
    private void checkOrderAndSendIfOk() {
        PaymentTypesData.setPayImmediately(mContext, false);
        if (currentOrder != null && (!currentOrder.getItems().isEmpty() || (currentOrder.getGifts() != null && !currentOrder.getGifts().isEmpty())
                || (currentOrder.getOrderGifts() != null && !currentOrder.getOrderGifts().isEmpty()))) {
            String userName = UserData.getUserName(mContext);
            String userPhone = UserData.getUserPhone(mContext);

            // Name and phone are checked together first, so the user gets one combined message
            // when both are missing.
            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPhone)) {
                Helper.toast(mContext, getString(R.string.needNameAndPhone));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.needNameAndPhone));
            } else if (TextUtils.isEmpty(userName)) {
                Helper.toast(mContext, getString(R.string.needName));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.needName));
            } else if (TextUtils.isEmpty(userPhone) || !userPhone.replaceAll("\\D+", "").matches(".*[0-9]{2,}+.*")) {
                Helper.toast(mContext, getString(R.string.needPhone));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.needPhone));
            } else {
                // Delivery (id 2) needs a non-empty street and a non-zero type 2 timestamp. Slot
                // mode stores -1, which counts as set.
                if (UserData.getDeliveryId(mContext) == 2) {
                    Street street = UserData.getDeliveryStreet(mContext);
                    if (street == null || TextUtils.isEmpty(street.toString())) {
                        Helper.toast(mContext, getString(R.string.addressNotInput));

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.addressNotInput));
                        return;
                    } else if (UserData.getTimestamp(mContext, 2) == 0) {
                        Helper.toast(mContext, getString(R.string.timestampNotInput));

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.timestampNotInput));
                        return;
                    }
                }
                if (UserData.getConfidencePolicyFlag(mContext) && !checkBox.isChecked()) {
                    Helper.toast(mContext, getString(R.string.licenceFailed));
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.licenceFailed));
                } else {
                    // With no payment chosen (-1), PayPal authorization takes precedence over card
                    // binding, and the order continues from their callbacks through the
                    // pay-immediately flag. With neither enabled, only a toast is shown.
                    int currentPaymentType = PaymentTypesData.getPayment(mContext);
                    if (PaymentTypesData.getPayPalFlag(mContext) && currentPaymentType == -1) {
                        PaymentTypesData.setPayImmediately(mContext, true);
                        Intent intent = new Intent(mContext,
                                PayPalFuturePaymentActivity.class);

                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

                        getActivity().startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_paypal_submit", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.paymentNotInput));
                    } else if (PaymentTypesData.getCardFlag(mContext) && currentPaymentType == -1) {
                        PaymentTypesData.setPayImmediately(mContext, true);
                        manager.bindCard(UserData.getClientID(mContext));

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_pressed", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.paymentNotInput));
                    } else if (currentPaymentType == -1) {
                        Helper.toast(mContext, getString(R.string.paymentNotInput));

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.paymentNotInput));
                    } else {
                        // Non-cancelable so the user cannot act during the post; errorResponse and
                        // successResponse(JSONObject) dismiss it.
                        progressDialog = new ProgressDialog(mContext);
                        progressDialog.setMessage("\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0437\u0430\u043a\u0430\u0437\u0430...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // Coordinates are sent as "latitude,longitude".
                        currentOrder.setCoordinates(UserData.getCurrentLatitude(mContext) + "," + UserData.getCurrentLongitude(mContext));
                        Helper.logError("walletvalue: " + maxWalletPayment);
                        Helper.logError("switcher: " + switcher.isChecked());
                        // The wallet amount from the last validation is sent only while the bonus
                        // switch is checked; otherwise 0 goes in its place.
                        if (switcher.isChecked()) {
                            queue.add(new OrderPostRequest(getActivity(), this, currentOrder, UserData.getShopId(mContext),
                                    PaymentTypesData.getPayment(mContext), UserData.getDeliveryId(mContext), UserData.getDeliveryStreet(mContext),
                                    UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)), CompanyData.getDeliveryTypes(mContext), maxWalletPayment, extraOrderField));
                        } else {
                            queue.add(new OrderPostRequest(getActivity(), this, currentOrder, UserData.getShopId(mContext),
                                    PaymentTypesData.getPayment(mContext), UserData.getDeliveryId(mContext), UserData.getDeliveryStreet(mContext),
                                    UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)), CompanyData.getDeliveryTypes(mContext), 0, extraOrderField));
                        }
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", "true");
                    }
                }
            }
        } else {
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", getString(R.string.choose_smth));

            Helper.toast(mContext, getString(R.string.choose_smth));
        }
    }

    /**
     * Opens a comment dialog prefilled with the saved text, with the cursor at its end. OK saves
     * the text and redraws the row; cancel and the negative button only log.
     */
    private void dialogComment(final View rootView) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_show", "");
        View commentView = getActivity().getLayoutInflater().inflate(R.layout.comment, null);
        final EditText commentEditText = (EditText) commentView.findViewById(R.id.editTextComment);
        String comment = UserData.getComment(mContext);
        commentEditText.setText(comment);
        commentEditText.setSelection(comment.length());
        dialog.setView(commentView);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_closed", "" + commentEditText.getText().toString());
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelOrderButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_canceled", "" + commentEditText.getText().toString());
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String comment = commentEditText.getText().toString();
                UserData.setComment(mContext, comment);
                setUpComment(rootView);
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_ok", "" + comment);
            }
        });
        dialog.show();

        // Button colors are set after show(), because AlertDialog.getButton returns null until the
        // dialog has been shown.
        if (BuildConfig.FLAVOR.contains("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(mContext));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.main));
        }
        commentEditText.requestFocus();
    }

    /**
     * Lists the shared venueList with VenuesAdapter. A tap stores that venue's id and title by row
     * index, redraws the row (which triggers validation) and closes the dialog. The click listener
     * is attached after show() because it needs the shown dialog to dismiss it.
     */
    private void dialogChooseShop(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_click", "");

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_show", "");

        View viewShops = getActivity().getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        ListView listViewShops = (ListView) viewShops.findViewById(R.id.listView);
        listViewShops.setDrawSelectorOnTop(true);
        VenuesAdapter adapter = new VenuesAdapter(mContext, venueList, true);
        listViewShops.setAdapter(adapter);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_closed", "");
            }
        });

        dialog.setCancelable(true).setView(viewShops);

        final AlertDialog alertDialog = dialog.show();
        listViewShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserData.setShopId(mContext, venueList.get(i).getId());
                UserData.setVenueTitle(mContext, venueList.get(i).getTitle());
                setUpVenue(rootView);
                alertDialog.dismiss();

                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_selected", "" + venueList.get(i).getId());
            }
        });
    }

    /**
     * Removes any user-info dialog already under the same tag in the same transaction, so only one
     * is shown. The new dialog reports back through this fragment's listener methods.
     */
    private void dialogUser(View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "profile_click", "");
        AnalyticsTracker.sendScreen(mContext, R.string.userInfoScreen);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(UserInfoDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        UserInfoDialogFragment userInfoDialog = UserInfoDialogFragment.newInstance();
        userInfoDialog.setCallback(this);
        userInfoDialog.show(ft, UserInfoDialogFragment.TAG);
    }

    /**
     * Same replace-then-show pattern for the payment chooser. The target fragment lets the dialog
     * reach this fragment, and requestValidateDialog and getPaymentManager serve it.
     */
    private void dialogPayment(View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_popup_show", "");

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        PaymentChooseDialogFragment paymentChooseFragment = PaymentChooseDialogFragment.newInstance();
        paymentChooseFragment.setCallback(this);
        paymentChooseFragment.setTargetFragment(this, 0);
        paymentChooseFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
    }

    /**
     * With no saved addresses, opens the address entry screen for a result. Otherwise it shows a
     * saved-address dialog that answers through setUserAddress.
     */
    private void dialogAddress() {
        List<Street> streets = UserData.getUserAddresses(mContext);
        if (streets == null || streets.isEmpty()) {
            Intent intent = new Intent(mContext, DeliveryAddressActivity.class);
            startActivityForResult(intent, ACTIVITY_DELIVERY_ADDRESS);

            getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("UserAddressDialogFragment-tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            UserAddressDialogFragment userAddressDialogFragment = UserAddressDialogFragment.newInstance();
            userAddressDialogFragment.setCallback(this);
            userAddressDialogFragment.setTargetFragment(this, 0);
            userAddressDialogFragment.show(ft, "UserAddressDialogFragment-tag");
        }
    }

    /**
     * Resets the price display, creates and persists an empty order if there is none, shows the
     * progress bar and, when a delivery type is set, sends the validation request. The reply goes
     * to successResponse(Validation); an error only hides the progress bar.
     */
    private void requestValidate(final View rootView) {
        applyExtraOrderFieldRestrictions();

        preValidate(rootView);
        if (currentOrder == null) {
            currentOrder = new CurrentOrder();
            currentOrder.setGifts(new ArrayList<>());
            currentOrder.setItems(new ArrayList<CurrentOrderItem>());
            currentOrder.setOrderGifts(new ArrayList<>());
            OrderData.setCurrentOrder(mContext, currentOrder);
        }
        progressBar.setVisibility(View.VISIBLE);
        if (UserData.getDeliveryId(mContext) != -1) {
            // The stop list is emptied before each request; successResponse(Validation) stores the
            // new one from the reply.
            OrderData.setStopListIds(mContext, new ArrayList<String>());
            ValidateOrderNewRequest request = new ValidateOrderNewRequest(UserData.getClientID(mContext), currentOrder,
                    CompanyData.getDeliveryTypes(mContext),
                    UserData.getDeliveryId(mContext), PaymentTypesData.getPayment(mContext), UserData.getDeliveryStreet(mContext), UserData.getShopId(mContext),
                    UserData.getSlot(UserData.getDeliveryId(mContext), mContext),
                    UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)),
                    LoadedData.getAdditionalFields(getActivity()),
                    extraOrderField,
                    getActivity(), new Response.Listener<Validation>() {
                @Override
                public void onResponse(Validation response) {
                    Helper.logError("response: " + response.toString());
                    successResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    errorHideProgressBar();
                }
            });
            // The tag lets onDestroy cancel pending validations through cancelAll(this).
            request.setTag(this);
            queue.add(request);
        }
    }

    /**
     * Puts the price area back in its unvalidated state. Copying priceAfter's paint flags clears
     * the strike-through that setUpSumElements adds to sumLabel, since priceAfter never gets that
     * flag. The last validation, the wallet amount and the stop list are cleared, the total reset
     * to the full price, and the stored gift balance recomputed.
     */
    private void preValidate(final View v) {
        //setting old state
        sumLabel.setPaintFlags(priceAfter.getPaintFlags());
        sumLabel.setTextColor(mContext.getResources().getColor(R.color.black));
        setUpSum();
        priceAfter.setText("");
        validation = null;
        maxWalletPayment = 0;
        if (currentOrder != null) {
            currentOrder.setTotal(currentOrder.getFullPrice());
        }

        layoutBonus.setVisibility(View.GONE);


        OrderData.setStopListIds(mContext, new ArrayList<String>());

        if (currentOrder != null) {
            GiftsData.setGiftsCurrentBalance(mContext, currentOrder.getGiftsBalance());
        }
    }

    /**
     * Offers a substitute product for an item the server reported. Replace removes the first order
     * item with that id and appends a new item copied from the product at the end of the list,
     * without the old item's quantity or modifiers. Validation is requested even if no item
     * matched.
     */
    private void replaceProductDialog(final Product newProduct, String description, final String id) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_inactivity_view_click", "" + id);

        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View replaceDialogView = getActivity().getLayoutInflater().inflate(R.layout.replace_dialog, null);

        TextView descriptionTextView = (TextView) replaceDialogView.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(description);

        // Loads the product picture center-cropped and drawn as a circle.
        Picasso.with(replaceDialogView.findViewById(R.id.productImageView).getContext()).load(newProduct.getPic()).fit().centerCrop().
                transform(new CircleTransform()).into((ImageView) replaceDialogView.findViewById(R.id.productImageView));

        dialog.setCancelable(true);
        dialog.setView(replaceDialogView);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.replace), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_inactivity_view_replace_click", "" + id);
                List<CurrentOrderItem> items = currentOrder.getItems();
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).getItemID().equals(id)) {
                        items.remove(j);
                        CurrentOrderItem newItem = new CurrentOrderItem();
                        newItem.copyFromProduct(newProduct);
                        items.add(newItem);
                        currentOrder.setItems(items);
                        OrderData.setCurrentOrder(mContext, currentOrder);
                        orderAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                requestValidate(rootView);
                dialogInterface.dismiss();
            }
        });
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main));
    }

    /**
     * Scans every category's items and returns the first product whose id equals the argument, or
     * null when none does.
     */
    private Product findProduct(String id) {
        List<Category> menu = LoadedData.getMenu(mContext).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Category currentCategory = menu.get(i);
            for (int j = 0; j < menu.size(); j++) {
                List<Product> categoryProducts = currentCategory.getItems();
                for (int k = 0; k < categoryProducts.size(); k++) {
                    Product product = categoryProducts.get(k);
                    if (product.getId().equals(id)) {
                        return product;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Handles PayPal authorization, the licence result and the address result. Every result,
     * whatever its code, is also forwarded to the payment manager so card-binding screens can
     * finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("requestCode", "request code: " + requestCode);

        if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The authorization code is sent with PayPalBindRequest, whose callbacks dismiss
                // the progress dialog; validation is requested right away with the current
                // payment.
                PayPalAuthorization auth = data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
                if (auth != null) {
                    try {
                        String authorization_code = auth.getAuthorizationCode();
                        progressDialogPayPal = new ProgressDialog(mContext);
                        progressDialogPayPal.setMessage("\u041f\u0440\u0438\u0432\u044f\u0437\u043a\u0430 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430 PayPal");
                        progressDialogPayPal.setCancelable(false);
                        progressDialogPayPal.show();
                        Log.e("ex", "er");
                        queue.add(new PayPalBindRequest(mContext, this, authorization_code));
                        requestValidate(rootView);
                    } catch (Exception e) {
                        Log.e("ex", "er " + e.getLocalizedMessage());
                        Helper.toast(mContext, getString(R.string.paypalUnknown));
                        progressDialogPayPal.dismiss();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Helper.toast(mContext, getString(R.string.paypalCanceled));
            } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
                Helper.toast(mContext, getString(R.string.paypalUnknown));
            } else {
                Log.e("result", "result: " + resultCode);
            }
        }
        // Only OK and CANCELED change the box; other result codes leave it as it is.
        if (requestCode == LICENCE_ACTIVITY_CODE && checkBox != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    checkBox.setChecked(true);
                    break;
                case Activity.RESULT_CANCELED:
                    checkBox.setChecked(false);
                    break;
            }
        }
        manager.onActivityResult(requestCode, resultCode, data);

        // data is read only on RESULT_OK, when the address screen supplies the street.
        if (requestCode == ACTIVITY_DELIVERY_ADDRESS && (resultCode == Activity.RESULT_OK)) {
            Street street = data.getParcelableExtra("street");
            UserData.setDeliveryStreet(mContext, street);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a failed order post. A timeout with no response shows the timeout message. Otherwise
     * the response body is parsed as JSON and its "description", if present, is shown. If parsing
     * fails, the description is missing, or there is no response, the generic internet message is
     * shown. Card payments log an extra analytics event.
     */
    @Override
    public void errorResponse(VolleyError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
            if (currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", \u041e\u0448\u0438\u0431\u043a\u0430 \u0442\u0430\u0439\u043c\u0430\u0443\u0442\u0430");
            }

            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", \u041e\u0448\u0438\u0431\u043a\u0430 \u0442\u0430\u0439\u043c\u0430\u0443\u0442\u0430");
            Helper.toast(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0442\u0430\u0439\u043c\u0430\u0443\u0442\u0430");
        } else {
            try {
                // When networkResponse is null for a non-timeout error, reading data throws inside
                // this try; the catch swallows it and flow reaches the generic message.
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                if (jsonObject.has("description")) {
                    Helper.toast(mContext, jsonObject.optString("description"));
                    if (currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", " + jsonObject.optString("description"));
                    }

                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", " + jsonObject.optString("description"));
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", " + error.getMessage());
            }

            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", " + error.getMessage());
            Helper.toast(mContext, getString(R.string.internetFailed));
        }
    }

    /**
     * Treats a reply as a placed order only if it has "order_id". The method then saves the order
     * to history, resets the policy flag, gifts, gift balance and every delivery time, opens the
     * history screen and starts a new empty order. Any other reply shows a failure toast.
     */
    @Override
    public void successResponse(JSONObject response) {
        if (response != null && response.has("order_id")) {
            Log.d("ORDER_RESPONSE", response.toString());
            String orderID = response.optString("order_id");

            // The push order template is used as a format string, with the order id filling its
            // placeholder.
            ParsePush.subscribeInBackground(String.format(PushesData.getPushOrder(mContext), orderID));
            currentOrder.setOrderID(orderID);
            //Updating balance of Fall
            queue.add(new WalletBalanceRequest(mContext));

            // Must run before currentOrder is replaced below, since the history entry reads its
            // items, totals and payment.
            OrderHistory orderHistory = addOrderHistoryToDatabase(response);
            ActivitiesCommunicationData.setChosenOrder(mContext, 0);
            UserData.setConfidencePolicyFlag(mContext, false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_success", orderID + ", " + UserData.getClientID(mContext));
            }

            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_success", orderID + ", " + UserData.getClientID(mContext) + ", " + currentOrder.getPayment().getTypeID());

            currentOrder.setGifts(new ArrayList<>());

            OrderData.setCurrentOrder(mContext, currentOrder);
            GiftsData.setGiftsCurrentBalance(mContext, 0);

            // Timestamps are zeroed for every delivery type so the next order needs a new time,
            // and the time row is redrawn to match.
            List<DeliveryType> deliveryTypes = CompanyData.getDeliveryTypes(mContext);
            for (DeliveryType deliveryType: deliveryTypes) {
                UserData.setTimestamp(mContext, deliveryType.getId(), 0);
            }
            setUpSpinnerChooseTime(rootView);
            Intent intent = new Intent(mContext, HistoryOrderActivity.class);
            intent.putExtra("notification", false);
            intent.putExtra("new_order", true);
            try {
                intent.putExtra("order", LoganSquare.serialize(orderHistory));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            intent.putExtra("show_share", response.optBoolean("show_share"));
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.left, R.anim.stay);

            // The fresh empty order is persisted so onResume and the other screens read an empty
            // basket.
            currentOrder = new CurrentOrder();
            currentOrder.setGifts(new ArrayList<>());
            currentOrder.setItems(new ArrayList<CurrentOrderItem>());
            currentOrder.setOrderGifts(new ArrayList<>());
            OrderData.setCurrentOrder(mContext, currentOrder);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", response=null");
            }

            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", response=null");
            Helper.toast(mContext, "\u0417\u0430\u043a\u0430\u0437 \u043d\u0435 \u0440\u0430\u0437\u043c\u0435\u0449\u0435\u043d, \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430");
        }
    }

    /**
     * Builds a history record from the current order with status 0, the server's order number and
     * the delivery time, stores it in the orders database and sends an analytics transaction. The
     * same record is returned for the history screen intent.
     */
    private OrderHistory addOrderHistoryToDatabase(JSONObject response) {
        OrderHistory orderHistory = new OrderHistory();
        orderHistory.setStatus(0);
        orderHistory.setTotal(currentOrder.getTotal());
        orderHistory.setDeliveryPrice(currentOrder.getDelivery());
        orderHistory.setOrderID(currentOrder.getOrderID());
        orderHistory.setPaymentType(currentOrder.getPayment().getTypeID());
        orderHistory.setVenueID(currentOrder.getVenueID());
        Helper.logError("return request: " + response.toString());
        orderHistory.setNumber(response.optString("number"));
        int deliveryType = UserData.getDeliveryId(mContext);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // optString gives "" when "delivery_time" is missing, parse then throws, and the record
        // keeps the current time.
        try {
            date = sdf.parse(response.optString("delivery_time"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        orderHistory.setDeliveryTime(date.getTime());
        orderHistory.setDeliveryType(deliveryType);
        // Only delivery orders record an address; submission required a non-null street before the
        // post.
        if (deliveryType == 2) {
            orderHistory.setAddress(UserData.getDeliveryStreet(mContext).toString());
        }
        List<CurrentOrderItem> currentItems = currentOrder.getItems();
        List<OrderHistoryItem> historyItems = new ArrayList<>();

        for (int i = 0; i < currentItems.size(); i++) {
            CurrentOrderItem itemCurrent = currentItems.get(i);
            OrderHistoryItem itemHistory = new OrderHistoryItem();

            itemHistory.setId(itemCurrent.getItemID());
            itemHistory.setPrice(itemCurrent.unitPrice());
            itemHistory.setQuantity(itemCurrent.getQuantity());
            itemHistory.setTitle(itemCurrent.getTitle());
            itemHistory.setPic(itemCurrent.getPic());

            List<OrderHistoryModifier> groupModifiersList = new ArrayList<>();

            List<GroupModifier> groupModifiers = itemCurrent.getGroupModifiers();

            // Each group modifier is saved with quantity 1 and the id of its selected choice, with
            // getSelectedChoice used as an index into its choices.
            if (groupModifiers != null) {
                for (int j = 0; j < groupModifiers.size(); j++) {
                    OrderHistoryModifier modifier = new OrderHistoryModifier();
                    modifier.setId(groupModifiers.get(j).getModifierId());
                    modifier.setQuantity(1);
                    modifier.setChoice(groupModifiers.get(j).getChoices().get(groupModifiers.get(j).getSelectedChoice()).getId());
                    groupModifiersList.add(modifier);
                }
                itemHistory.setGroupModifiers(groupModifiersList);
            }

            List<OrderHistoryModifier> singleModifiersList = new ArrayList<>();

            List<SingleModifier> singleModifiers = itemCurrent.getSingleModifiers();

            // Single modifiers keep their own counts as quantities.
            if (singleModifiers != null) {
                for (int j = 0; j < singleModifiers.size(); j++) {
                    OrderHistoryModifier modifier = new OrderHistoryModifier();
                    modifier.setId(singleModifiers.get(j).getModifier_id());
                    modifier.setQuantity(singleModifiers.get(j).getCount());
                    singleModifiersList.add(modifier);
                }
                itemHistory.setSingleModifiers(singleModifiersList);
            }
            historyItems.add(itemHistory);
        }
        orderHistory.setItems(historyItems);

        OrdersHistoryDataBase.addOrderToHistoryDataBase(orderHistory, mContext);

        AnalyticsTracker.sendTransaction(mContext, currentOrder);

        return orderHistory;
    }

    /**
     * Applies a validation reply: it builds the message text, handles stop-listed items and
     * substitutes, prices, wallet bonus and order gifts, then rebuilds the list. A substitute ends
     * handling early, so a reply with one applies none of the price or message updates.
     */
    @Override
    public void successResponse(Validation validation) {
        this.validation = validation;
        String text = "";
        // Promo texts appear only for a valid order, separated by blank lines, with a single
        // newline after the last one; promos A and B give "A\n\nB\n".
        if (validation.isValid()) {
            List<ValidatePromo> promos = validation.getPromos();
            for (int i = 0; i < promos.size(); i++) {
                ValidatePromo promo = promos.get(i);
                if (i != (promos.size() - 1)) {

                    text += promo.getText() + "\n\n";
                } else {
                    text += promo.getText() + "\n";
                }
            }
        }
        List<String> stopList = new ArrayList<>();
        List<ValidateItem> itemsList = validation.getItems();
        boolean needToInvalidate = false;
        // Items with errors go on the stop list and mark the list for invalidation so the adapter
        // redraws them.
        for (int i = 0; i < itemsList.size(); i++) {
            final ValidateItem item = itemsList.get(i);
            if (item.getErrors().size() != 0) {
                stopList.add(item.getId());
                needToInvalidate = true;
            }
            final List<Substitute> substitutes = item.getSubstitutes();
            // Only the first item with substitutes is handled, using its first substitute. An
            // auto-replace swaps the item and revalidates at once; otherwise the user is asked and
            // the progress bar hidden. Both paths return before the stop list is stored.
            if (substitutes != null && substitutes.size() != 0) {
                // Only the first substitute is handled
                Substitute substitute = substitutes.get(0);
                if (substitute.isAutoReplace()) {
                    Product product = findProduct(substitute.getItemID());
                    List<CurrentOrderItem> items = currentOrder.getItems();
                    for (int k = 0; k < items.size(); k++) {
                        if (items.get(k).getItemID().equals(item.getId())) {
                            items.remove(k);
                            CurrentOrderItem newItem = new CurrentOrderItem();
                            newItem.copyFromProduct(product);
                            items.add(newItem);
                            currentOrder.setItems(items);
                            OrderData.setCurrentOrder(mContext, currentOrder);
                            orderAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_autoreplace", "" + substitute.getItemID());
                    requestValidate(rootView);
                    return;
                } else {
                    replaceProductDialog(findProduct(substitute.getItemID()), substitute.getDescription(), item.getId());
                    progressBar.setVisibility(View.GONE);
                }
                return;
            }
        }

        OrderData.setStopListIds(mContext, stopList);

        if (needToInvalidate) {
            if (orderAdapter != null)
                orderAdapter.notifyDataSetInvalidated();
        }

        // Errors are appended after promos with the same blank-line separation.
        for (int i = 0; i < validation.getErrors().size(); i++) {
            if (i != (validation.getErrors().size() - 1)) {
                text += validation.getErrors().get(i) + "\n\n";
            } else {
                text += validation.getErrors().get(i) + "\n";
            }
        }

        // The delivery note is added only when the order has items, after a blank line if other
        // text is already present.
        if (!TextUtils.isEmpty(validation.getDeliveryString())
                && !currentOrder.getItems().isEmpty()) {
            if (TextUtils.isEmpty(text)) {
                text += validation.getDeliveryString() + "\n";
            } else {
                text += "\n" + validation.getDeliveryString() + "\n";
            }
        }

        if (promoTextView != null) {
            promoTextView.setText(text);
        }

        OrderData.setCurrentOrder(mContext, currentOrder);

        //check for textView is empty
        if (TextUtils.isEmpty(text)) {
            // The reply is kept in the field only when it produced some text to show.
            this.validation = null;
        }

        GiftsData.setGiftsBalance(mContext, validation.getFullPoints());

        updateGiftsBalanceTextView();

        currentOrder.setDelivery(validation.getDeliverySum());

        maxWalletPayment = validation.getMaxWalletPayment();
        double totalSumFromValidation = validation.getSum();

        double deliverySum = validation.getDeliverySum();
        // Example: sum 300, delivery 100 and wallet 50 with the switch on give 350. With a full
        // price of 420, sumLabel shows 420 struck through and priceAfter shows 350 plus the
        // currency.
        double finishedTotal = totalSumFromValidation + deliverySum - (switcher.isChecked() ? maxWalletPayment : 0);
        double finishedFullPrice = currentOrder.getFullPrice();
        // setting price and price for view
        if (validation.isValid() && !currentOrder.getItems().isEmpty()) {
            currentOrder.setTotal(totalSumFromValidation);
            setUpSumElements(sumLabel, priceAfter, finishedFullPrice, finishedTotal, true);
        } else if (!TextUtils.isEmpty(text)) {
            priceAfter.setText("*");
        }


        // The label shows the usable wallet amount and what would remain, both cut to int: balance
        // 120 with a maximum of 50 shows 50 and 70.
        if (maxWalletPayment > 0) {
            layoutBonus.setVisibility(View.VISIBLE);
            switcher.setText(getString(R.string.youHaveSomeBonus) + " " + (int) maxWalletPayment + "\n(\u043e\u0441\u0442\u0430\u043d\u0435\u0442\u0441\u044f: " + (int) (validation.getWalletBalance() - validation.getMaxWalletPayment()) + ")");
            // Recomputes from the order's stored total and delivery. With the switch on, the
            // wallet amount is subtracted and a star is added only when the total differs from the
            // full price; with it off, the plain total plus delivery is shown with a star.
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Some resetting
                    sumLabel.setPaintFlags(priceAfter.getPaintFlags());
                    sumLabel.setTextColor(mContext.getResources().getColor(R.color.black));
                    priceAfter.setText("");
                    if (b) {
                        setUpSumElements(sumLabel, priceAfter, currentOrder.getFullPrice(), currentOrder.getTotal() + currentOrder.getDelivery() - maxWalletPayment, currentOrder.getFullPrice() != currentOrder.getTotal());
                    } else {
                        setUpSumElements(sumLabel, priceAfter, currentOrder.getFullPrice(), currentOrder.getTotal() + currentOrder.getDelivery(), true);
                    }
                }
            });
        } else {
            // With no wallet amount available the switch is turned off, so the order post sends 0.
            if (switcher != null) {
                switcher.setChecked(false);
            }
        }

        if (TextUtils.isEmpty(text)) {
            if (promoLayout != null) {
                promoLayout.setVisibility(View.GONE);
            }
        } else {
            if (promoLayout != null) {
                promoLayout.setVisibility(View.VISIBLE);
            }
        }

        // Server-supplied order gifts replace the current ones, and setUpOrderList then rebuilds
        // the adapter to include them.
        if (validation.getNewOrderGifts() != null) {
            currentOrder.setOrderGifts(validation.getNewOrderGifts());
        }

        setUpOrderList(rootView);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * When the prices differ, the old price is struck through in orange without currency and the
     * new one gets the currency and an optional star. When they are equal, only the first view is
     * written, with the currency, and priceAfter keeps the text preValidate gave it.
     */
    private void setUpSumElements(TextView priceBefore, TextView priceAfter, double priceBeforeNumber, double priceAfterNumber, boolean showStar) {
        if (priceAfterNumber != priceBeforeNumber) {
            priceBefore.setPaintFlags(priceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceBefore.setTextColor(mContext.getResources().getColor(R.color.priceOrange));

            setUpSumToTextViewDependsOnType(priceBefore, priceBeforeNumber, "");
            setUpSumToTextViewDependsOnType(priceAfter, priceAfterNumber, mContext.getString(R.string.rubles) + (showStar ? "*" : ""));
        } else {
            setUpSumToTextViewDependsOnType(priceBefore, priceBeforeNumber, mContext.getString(R.string.rubles));
        }
    }

    /**
     * Whole values print as integers; others use "#.00", which keeps two decimals but drops a
     * leading zero: 12.5 gives "12.50", 0.5 gives ".50".
     */
    private void setUpSumToTextViewDependsOnType(TextView sumTextView, double sum, String additionalString) {
        if ((sum - (int) sum) == 0) {
            sumTextView.setText((int) sum + " " + additionalString);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            sumTextView.setText(decimalFormat.format(sum) + " " + additionalString);
        }
    }

    /**
     * Validation failure path: hides the spinner without changing any price text.
     */
    @Override
    public void errorHideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the date picker. A real time arrives in milliseconds and is shown as date and
     * time. The value -1 means a slot was chosen, so the text is rebuilt from the stored timestamp
     * in seconds plus the slot name. In both cases validation and button state are refreshed.
     */
    @Override
    public void timeSet(long timeInMillis) {
        if (delivery != null) {
            if (timeInMillis != -1) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
                Date deliveryTime = new Date(timeInMillis);

                delivery.setText(sdf.format(deliveryTime));
            } else {
                long t = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, ");
                Date deliveryTime = new Date(t * 1000);
                long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);

                Slot currentSlot = null;

                // The stored delivery id must match an offered type here; getById returning null
                // would fail on getSlots.
                List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();

                for (Slot slot: slots) {
                    if (slot.getId() == slotId) {
                        currentSlot = slot;
                    }
                }

                if (currentSlot != null) {
                    delivery.setText(sdf.format(deliveryTime) + currentSlot.getName());
                }
            }
        }
        requestValidate(rootView);
        updateOrderButtonState(rootView);
    }

    /**
     * Shows a push message with the app icon, heading and body; the OK button and cancel only
     * close the dialog.
     */
    public void pushDialog(String head, String body) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        View popup = getActivity().getLayoutInflater().inflate(R.layout.push_dialog, null);

        // Builds an android.resource URI of the form package/type/entry so Picasso can load the
        // launcher icon like any other image.
        Uri imageUri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.ic_launcher)
                + '/' + getResources().getResourceTypeName(R.drawable.ic_launcher) + '/' + getResources().getResourceEntryName(R.drawable.ic_launcher));
        Picasso.with(popup.findViewById(R.id.app_logo).getContext()).load(imageUri).into((ImageView) popup.findViewById(R.id.app_logo));
        TextView headTextView = (TextView) popup.findViewById(R.id.head);
        TextView bodyTextView = (TextView) popup.findViewById(R.id.body);
        headTextView.setText(head);
        bodyTextView.setText(body);

        adb.setCancelable(true).setView(popup).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        adb.show();
    }

    /**
     * Binding failed: only the progress dialog closes, and the payment choice stays as it was.
     */
    @Override
    public void errorResponse(boolean bind, VolleyError error) {
        progressDialogPayPal.dismiss();
    }

    /**
     * A successful bind selects PayPal, redraws the payment row and resumes the order if the
     * binding came from the order button. An unbind resets the payment to none, with a toast, only
     * if PayPal was the current payment.
     */
    @Override
    public void successResponse(boolean bind, JSONObject response) {
        progressDialogPayPal.dismiss();
        PaymentTypesData.setHavePayPal(mContext, bind);

        if (bind) {
            PaymentTypesData.setPayment(mContext, PaymentTypesData.PAYPAL_TYPE);
            setUpPayment(paymentLayout);

            boolean payImmediately = PaymentTypesData.getPayImmediately(mContext);
            if (payImmediately) {
                checkOrderAndSendIfOk();
            }
        } else {
            if (PaymentTypesData.PAYPAL_TYPE == PaymentTypesData.getPayment(mContext)) {
                PaymentTypesData.setPayment(mContext, -1);
                Helper.toast(mContext, getString(R.string.paypalAccountUnbinded));
            }
        }
    }

    /**
     * Called by the payment dialog after a choice. The dialog's view is passed along, but the
     * called methods work through this fragment's fields and need it only as a parameter.
     */
    @Override
    public void requestValidateDialog(View view) {
        requestValidate(view);
        setUpPayment(view);
    }

    /**
     * Gives the payment dialog the same manager whose listener updates this screen after binding.
     */
    @Override
    public PaymentManager getPaymentManager() {
        return manager;
    }

    /**
     * Shows the message in a long snackbar over rootView; its action does nothing.
     */
    @Override
    public void bindError(String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
    }

    /**
     * Called by the user-info dialog after a save: redraws the name row, revalidates and updates
     * the button.
     */
    @Override
    public void updateOrderButtonStateDialog() {
        setUpProfile();
        requestValidate(rootView);
        updateOrderButtonState(rootView);
    }

    /**
     * Shows points still free: the total balance minus points used by gifts in the basket. The
     * suffix follows the last digits: 0 or 5 to 9, and 10 to 20 mod 100, get the points resource;
     * 1 gets the literal word; 2 to 4 get the point resource. For example 11 and 25 take the first
     * branch, 21 the second, 3 the third.
     */
    private void updateGiftsBalanceTextView(){
        int restPoints = GiftsData.getGiftsBalance(mContext)- GiftsData.getGiftsCurrentBalance(mContext);

        if (bonusBalanceTextView != null) {
            bonusBalanceTextView.setVisibility(View.VISIBLE);
            if (restPoints % 10 == 0 || restPoints % 10 >= 5 || (restPoints % 100 >= 10 && restPoints % 100 <= 20)) {
                bonusBalanceTextView.setText(restPoints + " " + getString(R.string.points));
            } else if (restPoints % 10 == 1) {
                bonusBalanceTextView.setText(restPoints + " \u0431\u0430\u043b\u043b");
            } else {
                bonusBalanceTextView.setText(restPoints + " " + getString(R.string.point));
            }
        }
    }

    /**
     * Recursively attaches a touch listener to every view except EditText that hides the keyboard.
     * It returns false so the touch is still handled normally, but it replaces any touch listener
     * a view already had.
     */
    public void setUpUI(final View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    OrderFragment.hideSoftKeyboard(getActivity());

                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setUpUI(innerView);
            }
        }
    }

    /**
     * Needs the focused view's window token, so nothing happens when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }
    }

    /**
     * The address dialog's choice is stored, and the venue row redraws it and requests validation.
     */
    @Override
    public void setUserAddress(Street street) {
        UserData.setDeliveryStreet(mContext, street);
        setUpVenue(rootView);
    }
}
