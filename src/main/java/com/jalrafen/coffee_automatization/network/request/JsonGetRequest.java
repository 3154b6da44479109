package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of a JSON object with the common headers, for the lists the screens show as they come
 * (gifts for points, share texts, promotions, promo codes).
 */
public class JsonGetRequest extends PrettyBaseRequest<JSONObject> {

    public JsonGetRequest(Context mContext, String url, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        super(mContext, Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
