/*
 * Posts a subscription purchase for the current client and the chosen tariff, sending the binding
 * of the saved card whose number equals the last used one. Volley asks getParams for the form
 * body, then parseNetworkResponse turns the reply into the listener's value. The new balance is
 * written to PromoData before that value is delivered.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys a subscription tariff with the binding of the last chosen card. A response without
 * "success" is delivered as null; on success the new days and cups are stored in PromoData.
 */
public class AbonementBuyRequest extends PrettyBaseRequest<JSONObject> {
    /**
     * Kept until Volley asks for the body in getParams.
     */
    private String tariffId;

    public AbonementBuyRequest(String tariffId, Context mContext, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(mContext, Method.POST, Constants.ABONEMENT_BUY_URL, listener, errorListener);
        this.tariffId = tariffId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Stays empty when no saved card matches the last card. The loop has no break, so with
        // several matches the last one's binding is sent.
        String bindingId = "";
        for (Card card : PaymentManager.getCards(mContext)) {
            if (card.getPan().equals(PaymentTypesData.getLastCard(mContext))) {
                bindingId = card.getBindingId();
            }
        }
        params.put("client_id", UserData.getClientID(mContext));
        params.put("tariff_id", tariffId);
        params.put("binding_id", bindingId);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject json = new JSONObject(new String(response.data));
            if (!json.optBoolean("success")) {
                // A reply whose success is false or absent is delivered to the listener as null,
                // not as an error, and PromoData is left as it was.
                return Response.success(null, null);
            }
            // optInt yields 0 for a missing field, so a success reply without days or amount sets
            // the stored counts to 0.
            PromoData.setDaysNumber(mContext, json.optInt("days"));
            PromoData.setCupsNumber(mContext, json.optInt("amount"));
            return Response.success(json, null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
