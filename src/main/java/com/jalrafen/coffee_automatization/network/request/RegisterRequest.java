/*
 * Registers the device with the server through a POST to the register URL. It sends the shared
 * client id, the SIM line number when there is one, the Android ID and the saved branch data. On
 * success the listener stores the returned client id, queues a promo request and a share-info
 * request, subscribes to a Parse push channel for that id, and updates the shared CLIENT_ID_VALUE
 * that other requests read. It then copies the name, email and phone into the profile once, pulls
 * data from the IIKO app when IIKOConnector reports an update, and logs an analytics event on
 * success or failure.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.parse.ParsePush;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.IIKOConnector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Static, so it is shared by every instance and by the listener; each constructor overwrites
     * it with the current line number, which may be null or empty.
     */
    protected static String phone;

    public RegisterRequest(final Context mContext) {
        // The listener is built before the instance exists, so it can only use the captured
        // Context and static fields such as phone and CLIENT_ID_VALUE.
        super(mContext, Method.POST, Constants.REGISTER_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("REGISTER: " + response.toString());
                final String clientID = response.optString("client_id");
                // A missing or empty client_id (optString gives "" for an absent key) skips
                // storing the id, both follow-up requests and the push subscription, but the
                // profile and analytics steps below still run.
                if (!TextUtils.isEmpty(clientID)) {
                    UserData.setClientID(mContext, clientID);
                    VolleyRequestQueue.getInstance(mContext).add(new PromoRequest(mContext));
                    // The channel name is the id with a prefix, so client id 42 subscribes to
                    // client_42.
                    ParsePush.subscribeInBackground("client_" + clientID);
                    CLIENT_ID_VALUE = clientID;
                    // The invitation carries the client's own link and code, so it is asked for
                    // with the new id.
                    VolleyRequestQueue.getInstance(mContext).add(new JsonGetRequest(mContext, Constants.SHARE_INFO, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            CompanyData.setShareTitle(mContext, response.optString("title"));
                            CompanyData.setShareDescription(mContext, response.optString("description"));
                            CompanyData.setShareInfo(mContext, response.optJSONObject("share_info").toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }));
                }
                // Fill in profile fields from the server only once
                if (!UserData.getPhoneSent(mContext)) {
                    // Each field is written only when the server sent a non-empty value and the
                    // local value is still empty, so values already entered are kept.
                    String name = response.optString("client_name");
                    if (!TextUtils.isEmpty(name))
                        if (TextUtils.isEmpty(UserData.getUserName(mContext)))
                            UserData.setUserName(mContext, name);
                    String email = response.optString("client_email");
                    if (!TextUtils.isEmpty(email))
                        if (TextUtils.isEmpty(UserData.getUserMail(mContext)))
                            UserData.setUserMail(mContext, email);
                    // phone here is the device line number read in the constructor, not a value
                    // from the response.
                    if (!TextUtils.isEmpty(phone))
                        if (TextUtils.isEmpty(UserData.getUserPhone(mContext)))
                            UserData.setUserPhone(mContext, phone);
                    // Set even when nothing was copied, so later registrations never fill the
                    // profile again.
                    UserData.setPhoneSent(mContext, true);
                }
                if (IIKOConnector.isIIKOUpdate(mContext)) {
                    IIKOConnector.getUserDataFromIIKOApp(mContext);
                    IIKOConnector.getAddressFromIIKOApp(mContext);
                    IIKOConnector.getCardsFromIIKOApp(mContext);
                }
                // When client_id was absent the event label is the empty string.
                AnalyticsTracker.sendEvent(mContext,R.string.startScreen, "user_register_success",
                        "" + clientID);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            AnalyticsTracker.sendEvent(mContext,R.string.startScreen,"user_register_failed",
                        error.getLocalizedMessage());
            }
        });
        // Runs after super, so phone is already set by the time the request is queued and
        // getParams reads it.
        TelephonyManager tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phone = tMgr.getLine1Number();
    }

    @Override
    public Map<String, String> getParams() {
        String branchJSON = UserData.getBranchInfo(mContext);
        Map<String, String> params = new HashMap<String, String>();
        // Sends whichever id is shared at send time, either from an earlier registration or the
        // initial value.
        params.put("client_id", CLIENT_ID_VALUE);
        // device_phone is left out only for a null line number; an empty string is still sent.
        if (phone != null) {
            params.put("device_phone", phone);
        }
        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("android_id", android_id);
        params.put("share_data", branchJSON);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the platform default charset, not the one named in the response
            // headers.
            String jsonString = new String(response.data);
            return Response.success(new JSONObject(jsonString), null);
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
