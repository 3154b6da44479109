/*
 * Shows and edits the user's profile: name, phone, email and photo cached in UserData, link icons
 * for VK, Facebook and Instagram, a bonus balance, and a pager of bound payment cards. onCreate
 * sets up the Facebook and VK SDKs and their listeners before any view exists. onCreateView binds
 * the widgets, and onViewCreated fills them from cached data, wires the social icons and creates
 * the PaymentManager before building the card pager. VK and Facebook logins report back through
 * the VK listener, the profile tracker and onActivityResult; each writes to UserData and
 * SocialNetworksData, then calls loadUserInfo to repaint. Card bind and unbind outcomes arrive
 * through the AlfaBankListener, which rebuilds the pager on success.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.PaymentCardsPagerAdapter;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.SocialNetworksData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

/**
 * Implements View.OnClickListener so the name, email and phone views share one handler, which
 * opens the profile edit dialog.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    private ImageView photo;
    private TextView cardType;
    private TextView pan;
    private TextView bonus;
    private TextView cardholderName;
    private ImageView fb;
    private ImageView vk;
    private ImageView insta;
    private TextView name;
    private TextView email;
    private TextView phone;
    private ProgressBar progressBar;
    private ViewPager mPager;

    private AnalyticsTracker tracker;

    private PaymentManager manager;

    /**
     * Shared-preferences key for the VK access token. onReceiveNewToken saves the token under it
     * and onCreate reads it back, so both must use the same key or a saved login is not restored.
     */
    private static String sTokenKey = "RwI9svFx1zBvLb0HDUOw";

    /**
     * Permission scope sent with every VK authorize call, both from the icon click and when a
     * token expires.
     */
    private static String[] sMyScope = new String[]{
            "friends",
            "wall",
            "photos",
            "nohttps",
    };

    private ProgressDialog progressDialog;

    private VolleyRequestQueue queue;

    /**
     * Receives VK SDK auth events. It is registered through VKSdk.initialize in onCreate, so these
     * callbacks can only run after that call.
     */
    private VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
            Log.v("vksdk", "onCaptchaDialog");

        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            // An expired token starts a fresh authorization with the same scope rather than
            // clearing the VK link.
            VKSdk.authorize(sMyScope);
            Log.v("vksdk", "onTokenExpired");
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            Log.v("vksdk", "onAccessDenied");
            new AlertDialog.Builder(getActivity())
                    .setMessage(authorizationError.errorMessage)
                    .show();
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            Log.v("vksdk", "newToken");
            // The token is persisted before anything else so the next onCreate can restore it
            // through tokenFromSharedPreferences.
            newToken.saveTokenToSharedPreferences(getActivity(), sTokenKey);
            SocialNetworksData.setDefaulthNetwork(SocialNetworksData.Network.VK, getActivity());
            addSocialNetwork("vk", newToken.userId);
            // setAlpha takes 0 to 255, so 255 makes the VK icon fully opaque. This undoes the 127
            // dimming that setNetworkIcons applies to unlinked networks.
            vk.setAlpha(255);

            loadUserVK();

        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            // A token accepted by the SDK reloads the profile only if SocialNetworksData already
            // records VK as linked; otherwise the profile is left unchanged.
            if (SocialNetworksData.isAuth(SocialNetworksData.Network.VK, getActivity()))
                loadUserVK();

        }
    };

    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Collects Facebook login results. It only sees them because onActivityResult forwards every
     * result to it.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the AccessTokenTracker and ProfileTracker below
        // are created, because those trackers need an initialised SDK.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        VKUIHelper.onCreate(getActivity());
        // Passes the token stored under sTokenKey so an earlier VK login is picked up again at
        // start.
        VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID", VKAccessToken.tokenFromSharedPreferences(getActivity(), sTokenKey));
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
            }
        };

        // Fires when the Facebook profile changes. It records FB as linked and default and stores
        // the 500x500 profile picture URI as the user photo. The full name is written only when no
        // name is stored yet, so a name entered in the edit dialog is kept.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
                SocialNetworksData.auth(SocialNetworksData.Network.FB, currentProfile.getFirstName(), currentProfile.getLastName(), currentProfile.getProfilePictureUri(500, 500).toString(),getActivity());
                SocialNetworksData.setDefaulthNetwork(SocialNetworksData.Network.FB,getActivity());
                UserData.setUserPic(getActivity(), currentProfile.getProfilePictureUri(500, 500).toString());
                if (TextUtils.isEmpty(UserData.getUserName(getActivity())))
                    UserData.setUserName(getActivity(), currentProfile.getFirstName() + " " + currentProfile.getLastName());
                loadUserInfo();

                setNetworkIcons();
                addSocialNetwork("fb", currentProfile.getId());

            }
        };
        queue = VolleyRequestQueue.getInstance(getActivity());
        progressDialog = new ProgressDialog(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_profile, container, false);

        photo = (ImageView) rootView.findViewById(R.id.photo);
        name = (TextView) rootView.findViewById(R.id.name);
        email = (TextView) rootView.findViewById(R.id.email);
        phone = (TextView) rootView.findViewById(R.id.phone);
        bonus = (TextView) rootView.findViewById(R.id.bonus);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        vk = (ImageView) rootView.findViewById(R.id.vk);
        fb = (ImageView) rootView.findViewById(R.id.fb);
        insta = (ImageView) rootView.findViewById(R.id.insta);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The photo loads only when a URL is cached; an empty string means there is no picture and
        // Picasso is not called.
        if (!UserData.getUserPic(getActivity()).isEmpty())
            Picasso.with(photo.getContext()).load(UserData.getUserPic(getActivity())).into(photo);

        name.setOnClickListener(this);
        email.setOnClickListener(this);
        phone.setOnClickListener(this);

        // Registers the Facebook callback before setNetworkIcons makes the fb icon able to start a
        // login.
        setUpFb();
        setNetworkIcons();
        loadUserInfo();
        // The balance the last WalletBalanceRequest stored; there is none before the first.
        if (!Float.isNaN(UserData.getWalletBalance(getActivity())))
            setUpBonusBalance(UserData.getWalletBalance(getActivity()));
        // setUpPayment must run before setUpCards, because the pager's add-card click calls
        // manager.bindCard.
        setUpPayment();
        setUpCards();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setUpFb() {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });
    }

    /**
     * Dims each network that SocialNetworksData does not show as linked to alpha 127, about half
     * of 255. It only lowers alpha; making an icon opaque again happens elsewhere, as
     * onReceiveNewToken does for VK. Login click handlers are attached for VK and Facebook here,
     * and none for Instagram.
     */
    private void setNetworkIcons() {
        if (!SocialNetworksData.isAuth(SocialNetworksData.Network.VK, getActivity())) {
            vk.setAlpha(127);
        }
        if (!SocialNetworksData.isAuth(SocialNetworksData.Network.FB, getActivity())) {
            fb.setAlpha(127);
        }
        if (!SocialNetworksData.isAuth(SocialNetworksData.Network.INSTA, getActivity())) {
            insta.setAlpha(127);
        }

        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VKSdk.authorize(sMyScope);
            }
        });
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks only for public_profile. The login result returns through onActivityResult
                // to callbackManager, and the profile details arrive through profileTracker.
                LoginManager.getInstance()
                        .logInWithReadPermissions(getActivity(), Arrays.asList("public_profile"));
            }
        });
    }

    /**
     * Copies the cached name, phone and email into the three views and reloads the photo if a URL
     * is stored. Each flow that writes UserData calls this afterwards so the screen stays in step
     * with the cache.
     */
    private void loadUserInfo() {
        name.setText(UserData.getUserName(getActivity()));
        phone.setText(UserData.getUserPhone(getActivity()));
        email.setText(UserData.getUserMail(getActivity()));
        if (!UserData.getUserPic(getActivity()).isEmpty())
            Picasso.with(photo.getContext()).load(UserData.getUserPic(getActivity())).into(photo);
    }


    /**
     * Whichever of the three views is tapped, this opens one dialog with all three fields
     * prefilled from UserData and logs analytics. The fields are saved only on OK; cancelling
     * keeps the stored values and logs a close event.
     */
    @Override
    public void onClick(View v) {
        AnalyticsTracker.sendEvent(getActivity(), R.string.orderScreen, "profile_click", "");
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();

        AnalyticsTracker.sendScreen(getActivity(), R.string.userInfoScreen);

        // empty_layout's root is cast to LinearLayout just below, so that layout must have a
        // LinearLayout root or the cast throws.
        View layoutProfileEdits = getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null);
        View layoutName = getActivity().getLayoutInflater().inflate(R.layout.profile_item_name, null);
        View layoutPhone = getActivity().getLayoutInflater().inflate(R.layout.profile_item_phone, null);
        View layoutMail = getActivity().getLayoutInflater().inflate(R.layout.profile_item_email, null);

        LinearLayout contentView = (LinearLayout) layoutProfileEdits;
        contentView.addView(layoutName);
        contentView.addView(layoutPhone);
        contentView.addView(layoutMail);

        final EditText etName = (EditText) layoutName.findViewById(R.id.editText);
        final EditText etPhone = (EditText) layoutPhone.findViewById(R.id.editText);
        final EditText etEmail = (EditText) layoutMail.findViewById(R.id.editText);

        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        String firstname = UserData.getUserName(getActivity());
        etName.setText(firstname);
        // Puts the cursor after the existing text. The string's length is the last valid cursor
        // index, so an empty name gives 0.
        etName.setSelection(firstname.length());

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        String telephone = UserData.getUserPhone(getActivity());

        etPhone.setText(telephone);
        etPhone.setSelection(telephone.length());

        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);

            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });

        String email = UserData.getUserMail(getActivity());

        etEmail.setText(email);
        etEmail.setSelection(email.length());

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        dialog.setView(layoutProfileEdits);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.userInfoScreen, "popup_closed", "");
            }
        });
        // OK writes whatever the fields hold to UserData, empty strings included, then repaints
        // the profile views. Nothing here checks the phone or email format.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = etPhone.getText().toString();
                String name = etName.getText().toString();
                String email = etEmail.getText().toString();

                UserData.setUserName(getActivity(), name);
                UserData.setUserPhone(getActivity(), phone);
                UserData.setUserMail(getActivity(), email);
                dialog.dismiss();
                loadUserInfo();
            }
        });
        dialog.show();
        // AlertDialog.getButton returns the button only after show(), so the colour is set after
        // showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main));
        // Focuses the first empty field in name, phone, email order. For example, with a name set
        // and no phone, the phone field gets focus. When all three are filled, focus goes to the
        // name field.
        if (TextUtils.isEmpty(firstname))
            etName.requestFocus();
        else if (TextUtils.isEmpty(telephone))
            etPhone.requestFocus();
        else if (TextUtils.isEmpty(email))
            etEmail.requestFocus();
        else etName.requestFocus();


    }


    @Override
    public void onResume() {
        super.onResume();

        // Keeps the VK SDK's UI helper in step with the activity lifecycle, matching the
        // VKUIHelper.onCreate call in onCreate.
        VKUIHelper.onResume(getActivity());
    }

    /**
     * Public hook for a caller to refresh the fields; it only re-reads UserData.
     */
    public void onDismiss() {
        loadUserInfo();
    }

    /**
     * Requests a VK user with photo_200 added to the fields and parses the first entry of the
     * response array. It stores the photo URL, and the VK full name only if no name is stored yet.
     * It then records VK as linked and repaints.
     */
    private void loadUserVK() {
        VKRequest request = VKApi.users().get(VKParameters
                .from("owner_id", "1,2"));
        //request for additional fields
        request.addExtraParameter("fields", "photo_200");

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                Log.v("user", response.json.toString());
                VKApiUser user = new VKApiUser();
                user = user.parse(response.json.optJSONArray("response").optJSONObject(0));
                if (TextUtils.isEmpty(UserData.getUserName(getActivity())))
                    UserData.setUserName(getActivity(), user.first_name + " " + user.last_name);
                Picasso.with(photo.getContext()).load(user.photo_200).into(photo);
                UserData.setUserPic(getActivity(), user.photo_200);

                SocialNetworksData.auth(SocialNetworksData.Network.VK, user.first_name, user.last_name, user.photo_200,getActivity());
                loadUserInfo();
            }
        });

        request.start();
    }

    private void addSocialNetwork(final String provider, final String social_id) {
    }

    /**
     * Formats with at least one integer digit and exactly two decimals: 5 shows as 5.00 and 0.5 as
     * 0.50, with the decimal separator of the default locale. The view becomes visible only once a
     * balance is passed in.
     */
    private void setUpBonusBalance(double bonusBalance) {
        NumberFormat formatter = new DecimalFormat("#0.00");
        bonus.setText(formatter.format(bonusBalance));
        bonus.setVisibility(View.VISIBLE);
    }

    /**
     * The same result is handed to the VK helper, the payment manager and the Facebook callback
     * manager, since any of them may have started the activity that returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("profile fragment", "on activity result");
        VKUIHelper.onActivityResult(getActivity(), requestCode, resultCode, data);

        manager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Gets the PaymentManager configured with the register, status, reverse and unbind request
     * constants and attaches a listener. Every bind or unbind outcome logs an analytics event and
     * shows a toast, and successes rebuild the card pager.
     */
    private void setUpPayment() {
        manager = PaymentManager.getInstance(Constants.REQUEST_REGISTER,
                Constants.REQUEST_STATUS,
                Constants.REQUEST_REVERSE,
                Constants.REQUEST_UNBIND,
                "User-agent",
                getActivity());
        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                setUpCards();
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "add_card_success", card.getCardType() + "");
                Toast.makeText(getActivity().getApplicationContext(), "Карта привязана успешно", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindError(String s) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "add_card_failed", s + "");
                Toast.makeText(getActivity(), "Ошибка привязки карты", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindNetworkError(VolleyError volleyError) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "add_card_failed", volleyError.toString() + "");
                // Network failures are split three ways: timeouts and connection errors get their
                // own messages, and any other VolleyError falls back to the generic bind-error
                // text.
                if (volleyError instanceof TimeoutError)
                    Toast.makeText(getActivity(), "Ошибка ожидания ответа", Toast.LENGTH_SHORT).show();
                else if (volleyError instanceof NetworkError)
                    Toast.makeText(getActivity(), "Ошибка соединения с интернетом", Toast.LENGTH_SHORT).show();
                else Toast.makeText(getActivity(), "Ошибка привязки карты", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindSuccess(Card card) {
                setUpCards();
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "remove_card_success", card.getCardType() + "");
                // After a card is unbound, the stored payment selection is reset to -1.
                PaymentTypesData.setPayment(getActivity(), -1);
                Toast.makeText(getActivity(), "Карта отвязана успешно", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String s) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "remove_card_failed", s + "");
                Toast.makeText(getActivity(), "Ошибка отвязки карты", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError volleyError) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "remove_card_failed", volleyError.toString() + "");
                // Same three-way split as the bind case, with the generic unbind-error text as the
                // fallback.
                if (volleyError instanceof TimeoutError)
                    Toast.makeText(getActivity(), "Ошибка ожидания ответа", Toast.LENGTH_SHORT).show();
                else if (volleyError instanceof NetworkError)
                    Toast.makeText(getActivity(), "Ошибка соединения с интернетом", Toast.LENGTH_SHORT).show();
                else Toast.makeText(getActivity(), "Ошибка отвязки карты", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Lets the payment manager release its state before the fragment goes away. Like
        // onActivityResult, this depends on setUpPayment having set manager.
        manager.onDestroy();
        super.onDestroy();
    }

    /**
     * Builds a new adapter on each call and sets it on the pager, which is how bind and unbind
     * successes refresh the card list. The add-card click asks manager to bind a card for the
     * cached client ID.
     */
    private void setUpCards() {
        PaymentCardsPagerAdapter adapter = new PaymentCardsPagerAdapter(getActivity(), getActivity().getLayoutInflater(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.bindCard(UserData.getClientID(getActivity()));
            }
        }, new PaymentCardsPagerAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(Card card) {

            }
        });
        adapter.notifyDataSetChanged();
        // ViewPager page margin is in pixels, so this leaves a 20px gap between card pages.
        mPager.setPageMargin(20);
        mPager.setAdapter(adapter);

    }
}
