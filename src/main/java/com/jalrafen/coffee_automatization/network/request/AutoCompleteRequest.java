/*
 * Builds a street-suggestion GET from a city and a typed fragment, and maps the reply's streets
 * array to Street objects for the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Street;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Looks up streets of a city that match the typed text. City and street are URL-encoded as UTF-8.
 */
public class AutoCompleteRequest extends PrettyBaseRequest<List<Street>> {

    public AutoCompleteRequest(Context mContext, String city, String street,
                               Response.Listener<List<Street>> listener,
                               Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        // String.format fills the URL template with the encoded city first and the encoded street
        // second. URLEncoder turns spaces into plus signs and non-ASCII letters into
        // percent-escaped UTF-8 bytes, so "Red Square" becomes "Red+Square".
        super(mContext, Method.GET, String.format(Constants.AUTO_COMPLETE_URL,
                URLEncoder.encode(city, "UTF-8"), URLEncoder.encode(street, "UTF-8")),
                listener, errorListener);
    }

    @Override
    protected Response<List<Street>> parseNetworkResponse(NetworkResponse response) {
        try {
            // A missing streets array makes toString throw on null, which is reported as a
            // ParseError just like malformed JSON.
            String streets = new JSONObject(new String(response.data)).optJSONArray("streets").toString();
            return Response.success(LoganSquare.parseList(streets, Street.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
