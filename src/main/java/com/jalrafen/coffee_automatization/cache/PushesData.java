package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Parse push channel names from the company info. The client and order channels are patterns
 * with one %s for the id. Each setter commits synchronously.
 */
public class PushesData {

    private static String PUSHES = "pushes_data.emp";
    private static SharedPreferences mSettings;

    private static String COMPANY = "company";
    private static String CLIENT = "client";
    private static String ORDER = "order";

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(PushesData.PUSHES, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = PushesData.getEditor(context);
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
    }

    public static void setPushCompany(Context context, String channel) {
        putString(context, COMPANY, channel);
    }

    public static void setPushClient(Context context, String channel) {
        putString(context, CLIENT, channel);
    }

    public static void setPushOrder(Context context, String channel) {
        putString(context, ORDER, channel);
    }

    /**
     * Reads "" until the company info is loaded.
     */
    public static String getPushOrder(Context context) {
        return getInstance(context).getString(ORDER, "");
    }
}
