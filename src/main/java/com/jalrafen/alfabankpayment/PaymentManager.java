package com.jalrafen.alfabankpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds and unbinds bank cards through the bank gateway and keeps the bound cards.
 * Binding: register (client_id, return_url) gives orderId and formUrl; PaymentFormActivity shows
 * the bank form until the gateway sends it to the return URL; status (orderId) gives the card;
 * reverse (orderId) releases the test charge. Cards are kept as a Gson list in SharedPreferences,
 * newest last.
 */
public class PaymentManager {
    static final int REQUEST_CODE = 7001;
    private static final String FILE = "alfabank_cards.emp";
    private static final String CARDS = "cards";

    private final String registerUrl, statusUrl, reverseUrl, unbindUrl, userAgentHeader;
    private final String returnUrl;
    private final Activity mActivity;
    private AlfaBankListener listener;
    private String orderId;
    private String clientId;

    public interface AlfaBankListener {
        void onBindSuccess(Card card);

        void onBindError(String message);

        void onBindNetworkError(VolleyError error);

        void onUnbindSuccess(Card card);

        void onUnbindError(String message);

        void onUnbindNetworkError(VolleyError error);
    }

    private PaymentManager(String registerUrl, String statusUrl, String reverseUrl, String unbindUrl,
                           String userAgentHeader, Activity activity) {
        this.registerUrl = registerUrl;
        this.statusUrl = statusUrl;
        this.reverseUrl = reverseUrl;
        this.unbindUrl = unbindUrl;
        this.userAgentHeader = userAgentHeader;
        this.returnUrl = registerUrl.substring(0, registerUrl.lastIndexOf('/')) + "/finish";
        this.mActivity = activity;
    }

    /**
     * A new manager for each caller; userAgentHeader is the name of the header that carries the
     * app's user agent.
     */
    public static PaymentManager getInstance(String registerUrl, String statusUrl, String reverseUrl,
                                             String unbindUrl, String userAgentHeader, Activity activity) {
        return new PaymentManager(registerUrl, statusUrl, reverseUrl, unbindUrl, userAgentHeader, activity);
    }

    public void setAlfaBankListener(AlfaBankListener listener) {
        this.listener = listener;
    }

    public void bindCard(String clientId) {
        this.clientId = clientId;
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("return_url", returnUrl);
        send(registerUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String formUrl = response.optString("formUrl");
                if (formUrl.isEmpty()) {
                    listener.onBindError(response.optString("errorMessage"));
                    return;
                }
                orderId = response.optString("orderId");
                Intent intent = new Intent(mActivity, PaymentFormActivity.class);
                intent.putExtra(PaymentFormActivity.FORM_URL, formUrl);
                intent.putExtra(PaymentFormActivity.RETURN_URL, returnUrl);
                mActivity.startActivityForResult(intent, REQUEST_CODE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onBindNetworkError(error);
            }
        });
    }

    /**
     * Handles only the result of the bank form started by this manager's bindCard.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || orderId == null) return;
        final String id = orderId;
        orderId = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onBindError("Card binding cancelled");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("orderId", id);
        send(statusUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("errorCode", -1) != 0) {
                    listener.onBindError(response.optString("errorMessage"));
                    return;
                }
                Card card = new Card(response.optString("cardholderName"), response.optString("pan"),
                        response.optString("expiration"), response.optString("bindingId"), clientId);
                addCard(card, mActivity);
                Map<String, String> reverse = new HashMap<>();
                reverse.put("orderId", id);
                send(reverseUrl, reverse, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                listener.onBindSuccess(card);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onBindNetworkError(error);
            }
        });
    }

    public void unbindCard(final Card card) {
        Map<String, String> params = new HashMap<>();
        params.put("bindingId", card.getBindingId());
        send(unbindUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("errorCode", -1) != 0) {
                    listener.onUnbindError(response.optString("errorMessage"));
                    return;
                }
                List<Card> cards = getCards(mActivity);
                cards.remove(card);
                saveCards(cards, mActivity);
                listener.onUnbindSuccess(card);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onUnbindNetworkError(error);
            }
        });
    }

    /**
     * Drops the requests still running for this manager, so no callback reaches a closed screen.
     */
    public void onDestroy() {
        VolleyRequestQueue.getInstance(mActivity).cancelAll(this);
    }

    /**
     * Bound cards in the order they were added; never null.
     */
    public static List<Card> getCards(Context context) {
        String json = prefs(context).getString(CARDS, null);
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<Card>>() {}.getType());
    }

    /**
     * Appends the card unless an equal one is already kept.
     */
    public static void addCard(Card card, Context context) {
        List<Card> cards = getCards(context);
        if (!cards.contains(card)) {
            cards.add(card);
            saveCards(cards, context);
        }
    }

    private static void saveCards(List<Card> cards, Context context) {
        prefs(context).edit().putString(CARDS, new Gson().toJson(cards)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private void send(String url, final Map<String, String> params, final Response.Listener<JSONObject> onResponse,
                      Response.ErrorListener onError) {
        Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, url, onError) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap(userAgentHeader, PrettyBaseRequest.VERSION_USER_AGENT);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new JSONObject(new String(response.data)), null);
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                onResponse.onResponse(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 0f));
        VolleyRequestQueue.getInstance(mActivity).add(request, this);
    }
}
