/*
 * Posts device-derived identity to the client endpoint: the Android ID, the line number, the first
 * Google account name, and the device owner's profile name and photo. getParams gathers these each
 * time it is called. It also seeds UserData with any phone, email, name or picture not yet stored
 * there, and never overwrites existing values. A parseable reply only marks the data as sent in
 * UserData; failures are just logged.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientEmailRequest extends PrettyBaseRequest<JSONObject> {

    public ClientEmailRequest(final Context mContext) {
        super(mContext, Method.POST,
                Constants.CLIENT_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any parseable reply counts as success; its content is not read.
                        UserData.setDataSend(mContext, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) error.printStackTrace();
                    }
                });
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        String android_id = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("android_id", android_id);

        TelephonyManager tMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = tMgr.getLine1Number();
        // A missing line number is sent as an empty string, so the client_phone key is always
        // present.
        if(phone == null) {
            params.put("client_phone", "");
        } else params.put("client_phone", phone);

        // The phone is cached only when non-empty and when UserData holds none yet.
        if(phone != null && !phone.equals("") && TextUtils.isEmpty(UserData.getUserPhone(mContext))) {
            UserData.setUserPhone(mContext, phone);
        }
        AccountManager manager = AccountManager.get(mContext);
        // Only accounts of type com.google are considered. With several, the first in the returned
        // order is used; with none, no client_email key is sent.
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String email = possibleEmails.get(0);
            params.put("client_email", email);
            if(TextUtils.isEmpty(UserData.getUserMail(mContext))) {
                UserData.setUserMail(mContext, email);
            }
        }
        String[] projection = new String[] {
                ContactsContract.Profile._ID,
                ContactsContract.Profile.DISPLAY_NAME_PRIMARY,
                ContactsContract.Profile.LOOKUP_KEY,
                ContactsContract.Profile.PHOTO_URI
        };
        Cursor profileCursor =
                mContext.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, projection, null, null, null);
        // With several profile rows, the params keep the last row's values, while UserData is
        // written only while its stored value is empty. An empty cursor adds neither key.
        if(profileCursor.moveToFirst()) {
            do {
                String name = profileCursor.getString(profileCursor.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME_PRIMARY));
                String picture = profileCursor.getString(profileCursor.getColumnIndex(ContactsContract.Profile.PHOTO_URI));

                // Like the phone, a missing name or picture is sent as an empty string.
                params.put("client_name", name == null ? "" : name);
                params.put("client_pic", picture == null ? "" : picture);
                if(TextUtils.isEmpty(UserData.getUserName(mContext))) {
                    UserData.setUserName(mContext, name);
                }
                if(TextUtils.isEmpty(UserData.getUserPic(mContext))) {
                    UserData.setUserPic(mContext, picture);
                }
            } while (profileCursor.moveToNext());
        }

        // Closed after the loop so the cursor is released before the params are returned.
        profileCursor.close();
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // Same parsing as the other JSON requests: the body is decoded with the default
            // charset, and there is no cache entry.
            result = Response.success(new JSONObject(new String(response.data)),
                    null);
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
