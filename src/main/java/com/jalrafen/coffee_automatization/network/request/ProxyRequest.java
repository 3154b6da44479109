/*
 * Loads the company list from the proxy endpoint. While parsing, it stores the raw companies array
 * in ProxyData and delivers the number of companies to the caller's listener. Unlike the base
 * class, its headers leave out Namespace.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ProxyData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyRequest extends PrettyBaseRequest<Integer> {

    public ProxyRequest(Context context, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.PROXY_URL, listener, errorListener);

        Log.e("was here",Constants.PROXY_URL);
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        Response respone = null;
        try {
            // The list is saved on Volley's network thread before the listener runs. The delivered
            // result is the count, for example 3 for three companies, and Volley does not cache
            // the response.
            JSONArray json = new JSONObject(new String(response.data)).optJSONArray("companies");
            ProxyData.setProxyList(mContext,json.toString());

            respone = Response.success(json.length(), null);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            // Malformed JSON becomes a VolleyError for the error listener, and ProxyData keeps its
            // previous list.
            respone = Response.error(new VolleyError(ex));
        }
        return respone;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(USER_AGENT, VERSION_USER_AGENT);
        headers.put(LANGUAGE, CURRENT_LOCALE);
        headers.put(VERSION, String.valueOf(CURRENT_VERSION));
        headers.put(CLIENT_ID, CLIENT_ID_VALUE);
        return headers;
    }
}
