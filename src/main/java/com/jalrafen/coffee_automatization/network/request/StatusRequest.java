/*
 * Posts the id of a received order as a form field. The built-in listeners ignore success and
 * print errors, so callers only construct and queue it.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms to the server that the order with the given id was received; the response is not used.
 */
public class StatusRequest extends PrettyBaseRequest<JSONObject> {
    /**
     * Assigned after the super call, which Java requires. getParams reads it only when Volley
     * builds the body, so it is set by then.
     */
    private String orderId;

    public StatusRequest(final Context mContext, String orderId) {
        super(mContext, Method.POST, Constants.CONFIRM_ORDER_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) error.printStackTrace();
                    }
                });
        this.orderId = orderId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The only field: unlike the other posts here, no client id is sent.
        params.put("order_id", orderId);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A reply that is not a JSON object reaches the error listener as a ParseError and is
            // printed there.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
