/*
 * Sends one form-encoded POST carrying the client id when a geo push has been shown. The listeners
 * are built in, so callers only construct and queue it: success is ignored and errors are printed.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports to the server that a geo push was shown to this client; the response is not used.
 */
public class GeoPushAddRequest extends PrettyBaseRequest<JSONObject> {

    public GeoPushAddRequest(final Context mContext) {
        super(mContext, Method.POST, Constants.GEO_PUSH_ADD_URL,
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
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Read from UserData when Volley builds the body, not when the request is constructed.
        params.put("client_id", UserData.getClientID(mContext));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Parsing still has to succeed for the request to count as delivered. A body that is
            // not a JSON object goes to the error listener, which only prints it.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
