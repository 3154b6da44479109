/*
 * Requests company settings with a GET and caches the reply for the rest of the app. It sends
 * CLIENT_ID_VALUE and, when available, the device's line number. The body is parsed into a
 * JSONObject without a Volley cache entry. The listener then writes flags, back-end type, action
 * colour, contact data, delivery cities, emails and delivery types into CompanyData, saves the
 * three push channel names in PushesData and subscribes to Parse channels. It raises
 * SplashActivity.deliveryTypesLoaded last, while an error raises the shared error flag instead.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.parse.ParsePush;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutCompanyRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Read once in the constructor; null means the device reported no number, and the param is
     * then left out.
     */
    private String phone;

    public AboutCompanyRequest(final Context mContext) {
        super(mContext, Method.GET,
                Constants.ABOUT_COMPANY_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Helper.logError("about company response: " + response.toString());
                        Helper.logError("about company response: " + Constants.ABOUT_COMPANY_URL);
                        String description = response.optString("description"),
                                appName = response.optString("app_name"),
                                phone = response.optString("phone");
                        String site = response.optString("site");
                        // Absent keys fall back to false here and to CompanyData.AUTO_APP for
                        // back_end.
                        Boolean promoCodeActive = response.optBoolean("promo_code_active", false);
                        CompanyData.setPromoCodeActive(mContext, promoCodeActive);
                        CompanyData.setBackEnd(mContext, response.optInt("back_end", CompanyData.AUTO_APP));
                        // If the object has no "enabled" key, optBoolean yields false.
                        Boolean invitationFlag = response
                                .optJSONObject("share_invitation").optBoolean("enabled");
                        CompanyData.setShareInvitationFlag(mContext, invitationFlag);
                        Boolean giftsFlag = response
                                .optJSONObject("share_gift").optBoolean("enabled");
                        CompanyData.setShareGiftFlag(mContext, giftsFlag);
                        Boolean walletFlag = response.optJSONObject("wallet")
                                .optBoolean("enabled");
                        CompanyData.setWalletFlag(mContext, walletFlag);
                        JSONObject pushJSON = response.optJSONObject("push_channels");
                        String color = response.optJSONObject("colors").optString("action");
                        // Drops the first two characters, and the next line prefixes '#', so
                        // "ab12cd34" becomes "#12cd34".
                        color = color.substring(2, color.length());
                        color = "#" + color;
                        Helper.logError("color: " + color);
                        CompanyData.setActionColor(mContext, color);

                        /*
                         * Сохранение push-каналов
                         * **/
                        String pushCompany = pushJSON.optString("company");
                        String pushClient = pushJSON.optString("client");
                        String pushOrder = pushJSON.optString("order");

                        // Channel names are stored even when empty, replacing earlier values.
                        PushesData.setPushCompany(mContext, pushCompany);
                        PushesData.setPushClient(mContext, pushClient);
                        PushesData.setPushOrder(mContext, pushOrder);

                        // The company channel is subscribed on every response, whatever the client
                        // state.
                        ParsePush.subscribeInBackground(pushCompany);

                        // обновляем подписку на канал клиента, если ID клиента уже определен
                        String clientID = UserData.getClientID(mContext);
                        if (!clientID.isEmpty()) {
                            // pushClient is used as a format pattern, so a pattern "client_%s"
                            // with ID "42" subscribes to "client_42".
                            ParsePush.subscribeInBackground(String.format(pushClient, clientID));
                        }

                        /*
                         * Сохранение городов доставки
                         * */
                        JSONArray citiesJson = response.optJSONArray("cities");
                        List<String> cities = new ArrayList<>();
                        // A missing array leaves the list empty, and that empty list is still
                        // stored below, replacing earlier cities; emails follow the same rule.
                        for (int i = 0; citiesJson != null && i < citiesJson.length(); ++i) {
                            cities.add(citiesJson.optString(i));
                        }

                        /*
                         * Сохранение email-адресов
                         * */
                        JSONArray emailsJson = response.optJSONArray("emails");
                        List<String> emails = new ArrayList<>();
                        for (int i = 0; emailsJson != null && i < emailsJson.length(); ++i) {
                            emails.add(emailsJson.optString(i));
                        }

                        // Text fields only overwrite when non-empty, so a blank value keeps
                        // whatever was cached before.
                        if (!TextUtils.isEmpty(description)) {
                            CompanyData.setDescription(mContext, description);
                        }
                        if (!TextUtils.isEmpty(phone)) {
                            CompanyData.setPhone(mContext, phone);
                        }
                        if (!TextUtils.isEmpty(site)) {
                            CompanyData.setSite(mContext, site);
                        }
                        if (!TextUtils.isEmpty(appName)) {
                            CompanyData.setAppName(mContext, appName);
                        }
                        CompanyData.setDeliveryCities(mContext, cities);
                        CompanyData.setEmails(mContext, emails);

                        CompanyData.setDeliveryTypes(mContext, response.optString("delivery_types"));
                        // Set last, so the flag is only raised once every step above has run
                        // without throwing.
                        SplashActivity.deliveryTypesLoaded = true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is cached on failure; only the shared error flag is raised.
                        SplashActivity.errorInMenuShopsInfoLoading = true;
                        error.printStackTrace();
                    }
                }
        );

        TelephonyManager tMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phone = tMgr.getLine1Number();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", CLIENT_ID_VALUE);
        // client_id is always sent, and device_phone only when a number was read.
        if(phone!=null) params.put("device_phone", phone);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // The body is decoded with the platform default charset, and the null cache entry
            // keeps the reply out of Volley's cache.
            result = Response.success(new JSONObject(new String(response.data)),
                    null);
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
