/*
 * Reads the client's subscription balance with a GET whose query carries the client id, fixed when
 * the request is built. The reply parsed in parseNetworkResponse goes to a built-in listener that
 * writes days and amount into PromoData. Failures are only printed, so callers get no callback.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the days and cups left on the client's subscription and stores them in PromoData.
 */
public class AbonementInfoRequest extends PrettyBaseRequest<JSONObject> {

    public AbonementInfoRequest(final Context mContext) {
        super(mContext, Method.GET,
                Constants.ABONEMENT_INFO_URL + "?client_id=" + UserData.getClientID(mContext),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Missing fields are stored as 0 by optInt.
                        PromoData.setDaysNumber(mContext, response.optInt("days"));
                        PromoData.setCupsNumber(mContext, response.optInt("amount"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) error.printStackTrace();
                    }
                });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // No cache entry is passed, so Volley keeps nothing of this reply in its cache. A body
            // that is not a JSON object becomes a ParseError and reaches the error listener.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
