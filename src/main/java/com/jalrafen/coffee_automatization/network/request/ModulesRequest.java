/*
 * Fetches the company's enabled modules and caches them in ModulesData. All storing happens inside
 * parseNetworkResponse on Volley's worker thread. The cache is cleared first, then each entry of
 * the "modules" array is stored by its type, and SplashActivity.modulesLoaded is set before the
 * result is delivered. The listeners only log, and the delivered string carries no data.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModulesRequest extends PrettyBaseRequest<String> {

    public ModulesRequest(final Context mContext) {
        super(mContext, Method.GET,
                Constants.COMPANY_MODULES_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("proxy", "splash modules loaded");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("proxy", "splash modules error");
                    }
                });
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // Clearing first drops modules the server no longer sends; because it runs before
            // parsing, a failed parse leaves the cache empty.
            ModulesData.clearModules(mContext);

            JSONArray jsonArray = new JSONObject(new String(response.data)).optJSONArray("modules");

            // Store each known module type; unknown types are skipped
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject module = jsonArray.optJSONObject(i);
                // A module without an integer type reads as -1 and falls to default. The named
                // case constants differ from 4 and from each other, since Java rejects duplicate
                // case labels.
                switch (module.optInt("type", -1)) {
                    case ModulesData.SUBSCRIPTION: {
                        ModulesData.setModule(mContext, ModulesData.SUBSCRIPTION,
                                module.toString());
                        break;
                    }
                    case ModulesData.ADDITIONAL_ORDER_FIELDS: {
                        ModulesData.setModule(mContext,
                                ModulesData.ADDITIONAL_ORDER_FIELDS,
                                module.toString());
                        break;
                    }
                    case 4: {
                        // Type 4 goes to the additional-fields cache that ClientRequest reads,
                        // and to ModulesData like the other types, for getModule/hasModule.
                        LoadedData.setAdditionalFields(
                                mContext, module.toString());
                        ModulesData.setModule(mContext, 4, module.toString());
                        break;
                    }
                    case ModulesData.GEOPUSH_INFO: {
                        ModulesData.setModule(mContext,
                                ModulesData.GEOPUSH_INFO, module.optJSONObject("info").toString());
                        break;
                    }
                    case ModulesData.MIVAKO_GIFT: {
                        ModulesData.setModule(mContext,
                                ModulesData.MIVAKO_GIFT,
                                module.toString());
                        break;
                    }
                    case ModulesData.REMAINDERS: {
                        ModulesData.setModule(mContext,
                                ModulesData.REMAINDERS,
                                "");
                        break;
                    }
                    default:
                        break;
                }
            }
            SplashActivity.modulesLoaded = true;
            // The payload is a fixed placeholder that the listener does not read.
            result = Response.success("hello", null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any exception, including a missing "modules" array or a non-object entry, becomes a
            // VolleyError for the error listener, and modulesLoaded stays unset.
            result = Response.error(new VolleyError(ex));
        }

        return result;
    }

}
