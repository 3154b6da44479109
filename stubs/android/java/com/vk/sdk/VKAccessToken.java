// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A user token; saved in the default SharedPreferences under names made from the given key.
 */
public class VKAccessToken {
    public String accessToken;
    public String userId;

    public void saveTokenToSharedPreferences(Context context, String tokenKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(tokenKey + ".access_token", accessToken)
                .putString(tokenKey + ".user_id", userId)
                .commit();
    }

    /**
     * Returns null when no token was saved under the key.
     */
    public static VKAccessToken tokenFromSharedPreferences(Context context, String tokenKey) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (!settings.contains(tokenKey + ".access_token"))
            return null;
        VKAccessToken token = new VKAccessToken();
        token.accessToken = settings.getString(tokenKey + ".access_token", null);
        token.userId = settings.getString(tokenKey + ".user_id", null);
        return token;
    }
}
