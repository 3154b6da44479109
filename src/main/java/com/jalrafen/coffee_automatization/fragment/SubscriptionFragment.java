/*
 * Runs the subscription purchase screen: it fills the title and description from the cached
 * subscription module, loads the tariffs from the server into a selectable list, and buys the
 * selected tariff. The buy button first checks that a user name and phone are stored. If either is
 * missing, it opens the user-info dialog, whose callback updateOrderButtonStateDialog opens the
 * payment-choice dialog once both are set. That dialog calls back requestValidateDialog to send
 * the purchase, and a successful card bind in the PaymentManager calls it too. tariffList and
 * tariffsAdapter stay null until the tariff response arrives, and the purchase is skipped until
 * then.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.TariffsAdapter;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.Tariff;
import com.jalrafen.coffee_automatization.model.type0.ModuleType0;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AbonementBuyRequest;
import com.jalrafen.coffee_automatization.network.request.AbonementTariffsRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * Фрагмент экрана abonementFragment
 */
public class SubscriptionFragment extends Fragment implements PaymentChooseDialogFragment.RequestValidateListener, UserInfoDialogFragment.UserInfoSetUpListener{
    /**
     * Log tag, used only by the card-bind callbacks.
     */
    private static final String TAG = "Subscription";

    /**
     * Set in onCreateView to the host activity and used by analytics, UserData, toasts and
     * dialogs, including in network callbacks that run later.
     */
    private Context mContext;
    private View rootView;

    /**
     * Null until the first successful tariff response and replaced on each later success, for
     * example after a retry.
     */
    private List<Tariff> tariffList;
    private TariffsAdapter tariffsAdapter;

    /**
     * Created in setUpPayment from onViewCreated. It is null before the view exists, and both
     * onActivityResult and getPaymentManager hand it out.
     */
    private PaymentManager manager;

    //Вью
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ListView tariffsListView;
    private Button buyButton;
    /**
     * Kept in a field because it is shown with LENGTH_INDEFINITE and must be dismissed in
     * onDestroyView.
     */
    private Snackbar tariffsSnackBar;
    private ProgressBar progressBar;

    //Данные для отображения
    private ModuleType0 module;




    /**
     * Order matters: initViews must run before setUpViews, which writes to those views.
     * loadTariffs comes last, so its callbacks find tariffsListView and progressBar already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        mContext = getActivity();
        initViews(rootView);
        setUpViews();

        loadTariffs();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // Every result is passed on without filtering by requestCode, so the manager decides which
        // results belong to its card flows.
        manager.onActivityResult( requestCode, resultCode, data );
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The payment manager is set up here rather than in onCreateView, so it exists before any
        // dialog or activity result can ask for it.
        setUpPayment();
    }

    /**
     *  инициализируем выодимые вью
     * @param rootView
     */
    private void initViews(View rootView){
        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        tariffsListView = (ListView) rootView.findViewById(R.id.tariffsListView);
        buyButton = (Button) rootView.findViewById(R.id.buyButton);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    /**Заполнение полей данными модуля и инициализация кнопок
     *
     */
    private void setUpViews(){
        //заполенние полей
        module = (ModuleType0) ModulesData.getModule(mContext, ModulesData.SUBSCRIPTION);
        // The module read just above is cast to ModuleType0. Its info and screen must be present,
        // or these calls fail when the screen opens.
        titleTextView.setText(module.getInfo().getScreen().getTitle());
        descriptionTextView.setText(module.getInfo().getScreen().getDescription());
        // The shadow is looked up in the activity's layout, not this fragment's, and is shown only
        // when the activity has one.
        final View shadowView = getActivity().findViewById(R.id.shadow);
        if(shadowView != null){
            shadowView.setVisibility(View.VISIBLE);
        }

        //инициализация кнопок
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is logged before the check, so it is counted even when user data
                // is missing.
                AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_payment_click", "");

                // checkUserData returns true when data is missing and it has already opened the
                // user-info dialog. So the payment dialog opens only when both name and phone are
                // stored.
                if(!checkUserData()) {

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // An existing dialog with the same tag is removed in the same transaction, so
                    // show() does not stack a second copy.
                    Fragment prev = getFragmentManager().findFragmentByTag( "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG" );

                    if (prev != null) {
                        ft.remove(prev);
                    }

                    PaymentChooseDialogFragment paymentChooseFragment = PaymentChooseDialogFragment.newInstance(0, 2);

                    // The dialog calls back through RequestValidateListener:
                    // requestValidateDialog, getPaymentManager and bindError.
                    paymentChooseFragment.setCallback( SubscriptionFragment.this );
                    paymentChooseFragment.setTargetFragment(SubscriptionFragment.this, 0);
                    paymentChooseFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
                }
            }
        });

    }

    //чекаем данные на валидность
    private boolean checkUserData(){
        // Returns true when data is invalid. Example: name "" and phone "123" show needName; name
        // "A" and phone "" show needPhone; both empty fall to needNameAndPhone.
        String userName = UserData.getUserName(mContext);
        String userPhone = UserData.getUserPhone(mContext);
        //проверяем данные пользователя
        if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPhone)){
            final UserInfoDialogFragment fragment = UserInfoDialogFragment.newInstance();

            fragment.setCallback( this);
            // The user-info dialog reports back through updateOrderButtonStateDialog, which
            // reopens the payment flow once both fields are filled.
            fragment.show(getActivity().getSupportFragmentManager(), UserInfoDialogFragment.TAG);

            if(TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPhone)){
                Snackbar.make(tariffsListView, getString(R.string.needName), Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(userPhone) && !TextUtils.isEmpty(userName)){
                Snackbar.make(tariffsListView, getString(R.string.needPhone), Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(tariffsListView, getString(R.string.needNameAndPhone), Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG).show();
            }

            return true;
        }
        return false;
    }


    /**Загрузка тарифов с сервера
     *
     */
    private void loadTariffs(){
        // Each call builds and queues a fresh request. Both listeners hide the progress bar, and
        // the error path offers a retry that calls this method again.
        AbonementTariffsRequest request = new AbonementTariffsRequest( getActivity(), new Response.Listener<List<Tariff>>() {
            @Override
            public void onResponse(List<Tariff> response) {
                // A null activity means the fragment was detached before the reply, so the views
                // are left untouched.
                if(getActivity() != null){ //на случай смены фрагмента
                    tariffList = response;
                    // A new adapter is built for each successful load, so any earlier selection is
                    // dropped.
                    tariffsAdapter = new TariffsAdapter(getActivity(), tariffList);
                    tariffsListView.setAdapter(tariffsAdapter);
                    tariffsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The selection lives in the adapter. requestValidateDialog reads
                            // getSelectedPosition to choose the tariff to buy.
                            tariffsAdapter.setSelectedPosition(position);
                            tariffsAdapter.notifyDataSetChanged();
                            // The tariff id is turned into a string by appending "" and sent as
                            // the event label.
                            AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_select", tariffList.get(position).getId() + "");
                        }
                    });

                    progressBar.setVisibility(View.GONE);
                    AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_load_success", "");
                }
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() == null){ //на случай смены фрагмента
                    return;
                }
                // LENGTH_INDEFINITE keeps the message until the user taps the retry action or the
                // view is destroyed.
                tariffsSnackBar = Snackbar.make(tariffsListView, "Ошибка при загрузке тарифов абонемента", Snackbar.LENGTH_INDEFINITE);
                tariffsSnackBar.setAction("ЕЩЕ РАЗ", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_load_repeat", "");
                        // Retrying calls loadTariffs again, which builds a new request.
                        loadTariffs();
                    }
                });
                tariffsSnackBar.show();

                progressBar.setVisibility(View.GONE);
                AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_load_fail", "Ошибка при загрузке тарифов абонемента");
            }
        });

        // All requests go through the shared queue obtained from the activity.
        VolleyRequestQueue.getInstance(getActivity()).add( request );
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(tariffsSnackBar != null){
            // Dismissed here because an indefinite snackbar would otherwise stay on screen after
            // this view is gone.
            tariffsSnackBar.dismiss();
        }
    }

    @Override
    public void requestValidateDialog(View view) {
        // Nothing is bought before the tariffs have loaded.
        if (tariffList == null || tariffsAdapter == null) {
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.processing_payment));
        // The dialog cannot be cancelled by the user, so it stays up until a response or error
        // arrives.
        progressDialog.setCancelable(false);
        progressDialog.show();


        // Buys the tariff at the adapter's selected position.
        AbonementBuyRequest abonementBuyRequest = new AbonementBuyRequest(tariffList.get(tariffsAdapter.getSelectedPosition()).getId(), getActivity(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A null response body is treated as a failure and shows the generic
                // internetFailed message.
                if(response == null){
                    progressDialog.dismiss();
                    Snackbar.make(tariffsListView, getActivity().getString(R.string.internetFailed), Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG).show();
                    AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_fail", "" + getActivity().getString(R.string.internetFailed));
                } else {
                    // The subscription flag is stored locally before the confirmation is shown.
                    UserData.setHasSubscription(mContext, true);
                    progressDialog.dismiss();


                    AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_success", "" + UserData.getClientID(mContext));
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setMessage("Вы успешно приобрели абонемент! Для покупки позиции по абонементу - выберите напиток в специальной категории меню.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //диалог просто закрывается
                        }
                    });
                    alertDialog.show();
                    // AlertDialog creates its buttons only in show(), so the colour is set after
                    // the dialog is displayed.
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setTextColor(getResources().getColor(R.color.main));

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A timeout with no server response shows "server not responding". Any other error
                // goes on to read the response body.
                if(error.networkResponse == null && error.getClass().equals(TimeoutError.class)){
                    Snackbar.make(tariffsListView, "Сервер не отвечает", Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG).show();
                    AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_fail", "Сервер не отвечает");
                } else {
                    try {
                        // The body is parsed as JSON, and a "description" field is shown as the
                        // message. If there is no body, for example a connection error with a null
                        // networkResponse, the exception is caught and control falls through to
                        // the generic message.
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        if(jsonObject.has("description")){
                            String description = jsonObject.optString("description");
                            Snackbar.make(tariffsListView, description, Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG).show();
                            AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_fail", "" + jsonObject.optString("description"));
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Snackbar.make(tariffsListView, getActivity().getString(R.string.internetFailed), Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG).show();
                    AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_fail", "" + getActivity().getString(R.string.internetFailed));
                }
            }
        });

        // Zero retries means Volley sends the purchase only once, so a slow reply never triggers a
        // second buy request.
        abonementBuyRequest.setRetryPolicy(new DefaultRetryPolicy( 0 , 0, 0f));

        VolleyRequestQueue.getInstance(getActivity()).add(abonementBuyRequest);
        // Logged right after queueing, before the outcome is known.
        AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_try", "");
    }

    @Override
    public PaymentManager getPaymentManager() {
        // Lets the payment-choice dialog start card binding through this fragment's manager.
        return manager;
    }

    @Override
    public void bindError(String message) {
        // The text shown is always the pointsTooSmall string, and the message argument is not
        // displayed.
        Snackbar.make(rootView, mContext.getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG).setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
    }

    private void setUpPayment(){// setup PaymentManager
        // Called on each onViewCreated, and each call sets a new listener on the manager it gets
        // back.
        manager = PaymentManager.getInstance(Constants.REQUEST_REGISTER,Constants.REQUEST_STATUS,Constants.REQUEST_REVERSE,Constants.REQUEST_UNBIND,"User-agent",getActivity());
        manager.setAlfaBankListener( new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                Log.d(TAG, "onBindSuccess");
                // After a bind, card becomes the chosen payment type. The pan of the last card in
                // the manager's stored list is saved as the last card.
                PaymentTypesData.setPayment(mContext, PaymentTypesData.CARD_TYPE);
                List<Card> cardsArray = PaymentManager.getCards(mContext);
                PaymentTypesData.setLastCard(mContext, cardsArray.get(cardsArray.size() - 1).getPan());
                Toast.makeText( mContext, "Карта привязана успешно", Toast.LENGTH_SHORT ).show();
                AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add", "");
                AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add_success", card.getCardType().toString());

                // The purchase goes ahead right after the card is bound, with no second tap
                // needed.
                requestValidateDialog(rootView);
            }

            @Override
            public void onBindError(String message) {
                Log.d(TAG, "onBindError");
                AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add", "");
                AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add_fail", "Ошибка привязки карты");
                Toast.makeText(  mContext, "Ошибка привязки карты", Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add", "");
                String errorString;
                // TimeoutError is checked first, so a timeout reads "response timeout". Other
                // NetworkError cases read "connection error", and anything else reads "card
                // binding error".
                if(error instanceof TimeoutError){
                    errorString = "Ошибка ожидания ответа";
                } else if(error instanceof NetworkError){
                    errorString = "Ошибка соединения с интернетом";
                } else {
                    errorString = "Ошибка привязки карты";
                }
                Toast.makeText(mContext, errorString, Toast.LENGTH_SHORT).show();
                AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add_fail", errorString);
            }

            @Override
            public void onUnbindSuccess(Card card) {
                Toast.makeText( mContext, "Карта отвязана успешно", Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onUnbindError(String message) {
                Toast.makeText( mContext, "Ошибка отвязки карты", Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError error) {
                // Same mapping from error type to message as in onBindNetworkError, but with the
                // unbind wording.
                if(error instanceof TimeoutError){
                    Toast.makeText( mContext, "Ошибка ожидания ответа", Toast.LENGTH_SHORT ).show();
                } else if(error instanceof NetworkError){
                    Toast.makeText( mContext, "Ошибка соединения с интернетом", Toast.LENGTH_SHORT ).show();
                } else {
                    Toast.makeText( mContext, "Ошибка отвязки карты", Toast.LENGTH_SHORT ).show();
                }
            }
        } );
    }

    @Override
    public void updateOrderButtonStateDialog() {
        String userName = UserData.getUserName(mContext);
        String userPhone = UserData.getUserPhone(mContext);
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPhone)) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag( "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG" );

            if (prev != null) {
                ft.remove(prev);
            }

            PaymentChooseDialogFragment paymentChooseFragment = PaymentChooseDialogFragment.newInstance(0, 2);

            paymentChooseFragment.setCallback( this );
            paymentChooseFragment.setTargetFragment(this, 0);
            paymentChooseFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        }
    }
}
