/*
 * Fetches the stock remainders for one item with a GET request, putting the item id into the
 * remainders URL, and uses LoganSquare to parse the response's remainders array into Remainder
 * objects for the caller's listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.type10.Remainder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemaindersRequest extends PrettyBaseRequest<List<Remainder>> {

    public RemaindersRequest(Context mContext, String itemId, Response.Listener<List<Remainder>> listener, Response.ErrorListener errorListener) {
        super(mContext, Method.GET, String.format(Constants.REMAINDERS_URL,itemId), listener, errorListener);
        Log.e("remainders_request", String.format(Constants.REMAINDERS_URL,itemId));
    }

    @Override
    protected Response<List<Remainder>> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data);
            // When the response has no remainders array, optJSONArray returns null; the exception
            // on the next line is caught below and passed on as a VolleyError.
            JSONArray remaindersJSON = new JSONObject(jsonString).optJSONArray("remainders");
            List<Remainder> remainders = LoganSquare.parseList(remaindersJSON.toString(), Remainder.class);
            return Response.success(remainders, null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
