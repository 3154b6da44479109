/*
 * Loads the venue list with a GET request, from the coordinates URL when both latitude and
 * longitude are non-zero and from the plain venues URL otherwise. On success each venue's schedule
 * array is replaced with the result of Helper.parsingSchedule, and the list and its size are
 * cached in LoadedData. On success or error SplashActivity.shopsLoaded is set and an analytics
 * event is sent, recording either the load time or the error.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenuesRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Shared by all instances; each constructor resets it, and the success event reports the time
     * since the latest construction.
     */
    private static long timeStart;
    private static final String VENUES = "venues";

    public VenuesRequest(final Context mContext, double latitude, double longitude) {
        // A 0 in either coordinate counts as no location, so latitude 55.75 with longitude 0 loads
        // the plain list.
        super(mContext, Method.GET, (latitude != 0 && longitude != 0) ? String.format(Constants.VENUES_WITH_COORDINATES_URL,
                Double.toString(latitude), Double.toString(longitude)) : Constants.VENUES_URL,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray venuesJSON = response.optJSONArray(VENUES);

                Log.e("venues request", venuesJSON.toString());
                // Set on both success and error, so it marks that loading finished, not that it
                // succeeded.
                SplashActivity.shopsLoaded = true;

                for (int i = 0; i < venuesJSON.length(); i++) {
                    JSONObject jsonObject = venuesJSON.optJSONObject(i);
                    try {
                        // Replaces the schedule in place inside venuesJSON, so the cached string
                        // holds the parsed form.
                        jsonObject.put("schedule", Helper.parsingSchedule(jsonObject.optJSONArray("schedule")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                LoadedData.setVenues(mContext, venuesJSON.toString());
                LoadedData.setVenuesSize(mContext, venuesJSON.length());
                Helper.logError(venuesJSON.toString());
                AnalyticsTracker.sendEvent(mContext,R.string.startScreen, "venues_load_success",
                        "" + (System.currentTimeMillis() - timeStart));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("venues request", "shop loading false");
                SplashActivity.shopsLoaded = true;
                error.printStackTrace();
                AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "venues_load_failed",
                        error.getLocalizedMessage());
            }
        });
        timeStart = System.currentTimeMillis();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data);
            return Response.success(new JSONObject(jsonString), null);
        } catch (JSONException e) {
            // A body that cannot be parsed reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
