/*
 * POSTs the client id, the PayPal authorization code and PayPal's client metadata id to the bind
 * endpoint as request parameters, then passes the parsed JSON reply to PayPalCallback. Both
 * listeners pass true as their first argument, so the callback can tell a bind result from its
 * other calls. Error replies become a VolleyError whose message is the server's description when
 * it can be parsed, or they stay as they are.
 */
package com.jalrafen.coffee_automatization.network.paypal;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.paypal.android.sdk.payments.PayPalConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the client's PayPal account with the authorization code from the PayPal future payment
 * screen; the result goes to the callback with bind = true.
 */
public class PayPalBindRequest extends PrettyBaseRequest<JSONObject> {
    private String authorizationCode;

    public PayPalBindRequest(Context mContext, final PayPalCallback callback, String authorizationCode) {
        super(mContext, Method.POST, Constants.BIND_PAYPAL_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.successResponse(true, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.errorResponse(true, error);
                    }
                });
        // The code is stored so that getParams can add it when the parameter map is built, which
        // happens after the constructor has returned.
        this.authorizationCode = authorizationCode;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", UserData.getClientID(mContext));
        params.put("code", authorizationCode);
        // The metadata id comes from the PayPal SDK for this context and goes with the code as
        // metadata_id.
        params.put("metadata_id", PayPalConfiguration.getClientMetadataId(mContext));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded with the platform default charset, and response headers are
            // ignored. The null cache entry means the reply is never cached, and a body that is
            // not a JSON object produces a ParseError.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * A refusal's description becomes the error message the callbacks show.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // With no network response, for example after a timeout or with no connection, the
        // original error passes through unchanged.
        if (error.networkResponse == null) return error;
        try {
            // Example: the body {"description":"Card declined"} yields a VolleyError with the
            // message Card declined. A body that is not JSON, or has no description key, throws
            // JSONException and keeps the original error.
            return new VolleyError(new JSONObject(new String(error.networkResponse.data)).getString("description"));
        } catch (JSONException e) {
            return error;
        }
    }
}
