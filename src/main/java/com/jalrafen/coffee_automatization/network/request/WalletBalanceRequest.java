/*
 * Fetches the current client's wallet balance with a GET request and stores the balance field in
 * UserData as a float; errors are only logged.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletBalanceRequest extends PrettyBaseRequest<JSONObject> {

    public WalletBalanceRequest(final Context mContext) {
        // CLIENT_ID_VALUE is read when the request is built, so the URL uses the id from the
        // latest registration at that moment.
        super(mContext, Method.GET, String.format(Constants.WALLET_BALANCE_URL, CLIENT_ID_VALUE),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing balance gives NaN from optDouble, which is stored as Float.NaN.
                UserData.setWalletBalance(mContext, (float) response.optDouble("balance"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    error.printStackTrace();
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data);
            return Response.success(new JSONObject(jsonString), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
