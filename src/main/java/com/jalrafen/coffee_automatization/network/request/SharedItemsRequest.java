package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Product;

import java.util.List;

import org.json.JSONObject;

/**
 * Fetches the products that can be sent to a friend as a gift. The Context comes last here.
 */
public class SharedItemsRequest extends PrettyBaseRequest<List<Product>> {

    public SharedItemsRequest(Response.Listener<List<Product>> listener,
                              Response.ErrorListener errorListener, Context mContext) {
        super(mContext, Method.GET, Constants.SHARED_ITEMS_URL, listener, errorListener);
    }

    @Override
    protected Response<List<Product>> parseNetworkResponse(NetworkResponse response) {
        try {
            String items = new JSONObject(new String(response.data)).optJSONArray("items").toString();
            List<Product> products = LoganSquare.parseList(items, Product.class);
            // Same defaults as the menu: each group modifier starts on its default choice.
            MenuRequest.setDefaultChoices(products);
            return Response.success(products, null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
