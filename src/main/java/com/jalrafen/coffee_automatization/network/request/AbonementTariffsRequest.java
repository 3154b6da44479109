/*
 * GETs the tariffs on sale and maps the reply's tariffs array to Tariff objects with LoganSquare
 * for the caller's listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Tariff;

import java.util.List;

import org.json.JSONObject;

/**
 * Fetches the subscription tariffs on sale.
 */
public class AbonementTariffsRequest extends PrettyBaseRequest<List<Tariff>> {

    public AbonementTariffsRequest(Context mContext, Response.Listener<List<Tariff>> listener,
                                   Response.ErrorListener errorListener) {
        super(mContext, Method.GET, Constants.ABONEMENT_TARIFFS_URL, listener, errorListener);
    }

    @Override
    protected Response<List<Tariff>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The array is turned back into text because LoganSquare parses a JSON string. If
            // tariffs is absent, optJSONArray returns null and the toString call throws, which the
            // broad catch below reports as a ParseError.
            String tariffs = new JSONObject(new String(response.data)).optJSONArray("tariffs").toString();
            return Response.success(LoganSquare.parseList(tariffs, Tariff.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
