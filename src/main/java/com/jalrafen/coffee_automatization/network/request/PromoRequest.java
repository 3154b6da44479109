/*
 * Downloads the news list and turns each item whose id has not been seen before into the promo to
 * show. Known ids come from PromoData, and each new id is added to the local list and also saved
 * persistently. The promo text, image URL and show flag are overwritten for every new item, so
 * when several arrive, the last new one in the array is the one kept for display. Errors are only
 * printed.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PromoData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoRequest extends PrettyBaseRequest<JSONObject> {
    private static final String NEWS = "news";
    private static final String TEXT = "text";
    private static final String IMAGE_URL = "image_url";
    private static final String PROMO_ID = "id";

    public PromoRequest(final Context mContext) {
        super(mContext,
                Method.GET,
                Constants.PROMO_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                      // The local list is updated alongside PromoData, so an id repeated within
                      // one response is handled only once.
                      ArrayList<Long> ids = PromoData.getPromoIds(mContext);
                        long currentId;

                        JSONArray news = response.optJSONArray(NEWS);

                        for (int i = 0; news != null && i < news.length(); i++)
                        {
                            JSONObject newsObject = news.optJSONObject(i);
                            // An element that is not an object is skipped.
                            if (newsObject == null)
                                continue;

                            // An item without an id reads as 0 and is treated like any other id.
                            currentId = newsObject.optLong(PROMO_ID);
                            if(!ids.contains(currentId))
                            {
                                ids.add(currentId);
                                PromoData.addPromoId(mContext,currentId);
                                PromoData.setPromoText(mContext, newsObject.optString(TEXT));
                                PromoData.setPromoPic(mContext, newsObject.optString(IMAGE_URL));
                                PromoData.setShowPromo(mContext, true);

                            }

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure is only printed and leaves the promo state unchanged.
                        error.printStackTrace();
                    }
                }
        );
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is parsed with the platform default charset, and Volley does not cache the
            // result; malformed JSON becomes a ParseError.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
