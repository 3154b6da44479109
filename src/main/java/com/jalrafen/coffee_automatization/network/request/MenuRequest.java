/*
 * Loads the full menu as JSON, normalizes it and caches it in LoadedData for the splash screen.
 * parseNetworkResponse only turns the body into a JSONObject. The listener re-parses it with
 * LoganSquare into a Menu, sets every product's group modifiers to their default choice,
 * serializes the result into LoadedData and sets SplashActivity.menuLoaded. Success and failure
 * both send a start-screen analytics event, and a success carries the load time in milliseconds.
 * CategoryRequest reuses the static helpers for the same normalization.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuRequest extends PrettyBaseRequest<JSONObject> {
    /**
     * Shared by all instances and set at construction, so the reported time counts from when the
     * most recent MenuRequest was built, not from when it was sent. A request built at 1000 and
     * answered at 3500 reports "2500".
     */
    private static long timeStart;

    public MenuRequest(final Context mContext) {
        super(mContext, Method.GET,
                Constants.MENU_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Menu menu = LoganSquare
                                    .parse(response.toString(), Menu.class);
                            for (Category category : menu.getMenu())
                                setDefaultGroupModifier(category);
                            // Stores the normalized menu, not the raw response text.
                            LoadedData.setMenu(mContext, LoganSquare.serialize(menu));
                        } catch (IOException e) {
                            // A menu that fails to parse is not stored and counts as a failed load.
                            e.printStackTrace();
                            SplashActivity.errorInMenuShopsInfoLoading = true;
                            AnalyticsTracker.sendEvent(mContext, R.string.startScreen,
                                    "menu_load_failed", e.getLocalizedMessage());
                            return;
                        }

                        // Reached only after storing succeeded; the label is the elapsed
                        // milliseconds as a string.
                        AnalyticsTracker.sendEvent(mContext,
                                R.string.startScreen, "menu_load_success",
                                "" + (System.currentTimeMillis() - timeStart));
                        SplashActivity.menuLoaded = true;

                        Helper.logError(response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SplashActivity.errorInMenuShopsInfoLoading = true;

                        // The null check gives the failure event a fixed "error" label when there
                        // is no error object.
                        if (error != null) {
                            error.printStackTrace();
                            AnalyticsTracker.sendEvent(mContext,
                                    R.string.startScreen,
                                    "menu_load_failed",
                                    error.getLocalizedMessage());
                        } else {
                            AnalyticsTracker.sendEvent(mContext,
                                    R.string.startScreen,
                                    "menu_load_failed",
                                    "error");
                        }
                    }
                });
        timeStart = System.currentTimeMillis();
        // The timeout starts at 15 s, with 2 retries and a backoff multiplier of 1.0.
        // DefaultRetryPolicy adds timeout times multiplier on each retry, so the attempts wait 15
        // s, 30 s and 60 s, for at most three tries.
        setRetryPolicy(new DefaultRetryPolicy(15000,
                2,
                1.0f));
    }

    /**
     * Depth-first: nested categories are handled before this category's own items, so every level
     * of the tree is covered.
     */
    public static void setDefaultGroupModifier(Category category) {
        if (category.getCategories().size() > 0)
            for (Category insertedCategory : category.getCategories())
                setDefaultGroupModifier(insertedCategory);
        setDefaultChoices(category.getItems());
    }

    /**
     * Sets every group modifier of the products on its default choice.
     */
    public static void setDefaultChoices(List<Product> products) {
        for (Product product : products)
            for (GroupModifier modifier : product.getGroupModifiers())
                modifier.setDefaultChoice();
    }

    /**
     * The menu JSON with every group modifier on its default choice, as the start stores it.
     */
    public static String withDefaultChoices(String json) throws IOException {
        Menu menu = LoganSquare.parse(json, Menu.class);
        for (Category category : menu.getMenu())
            setDefaultGroupModifier(category);
        return LoganSquare.serialize(menu);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            result = Response.success(new JSONObject(new String(response.data)),
                    null);
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
