/*
 * Fetches one menu category by id with a GET and turns the body into a Category model. The body's
 * "category" object is re-serialized and handed to LoganSquare. Every product's group modifiers
 * are then set to their defaults through MenuRequest's recursive helper, before the result reaches
 * the caller's listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Category;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest extends PrettyBaseRequest<Category> {

    public CategoryRequest(Context mContext, String id, Response.Listener<Category> listener,
                           Response.ErrorListener errorListener) {
        // The id fills the format slot of CATEGORY_URL.
        super(mContext, Method.GET, String.format(Constants.CATEGORY_URL, id), listener, errorListener);
    }

    @Override
    protected Response<Category> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String responseString = new JSONObject(new String(response.data)).optJSONObject("category").toString();
            Category category = LoganSquare.parse(responseString, Category.class);
            MenuRequest.setDefaultGroupModifier(category);

            result = Response.success(category, null);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }

        return result;
    }

}
