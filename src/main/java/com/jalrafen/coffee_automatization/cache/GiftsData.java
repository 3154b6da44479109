package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Bonus points: the balance from the last order check and the points held by gifts in the basket.
 * Both read 0 until set. Each setter commits synchronously.
 */
public class GiftsData {

    private static String GIFTS = "gifts_data.emp";
    private static SharedPreferences mSettings;

    private static String BALANCE = "balance";
    private static String CURRENT_BALANCE = "current_balance";

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(GiftsData.GIFTS, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    public static int getGiftsBalance(Context context) {
        return getInstance(context).getInt(BALANCE, 0);
    }

    public static void setGiftsBalance(Context context, int balance) {
        SharedPreferences.Editor editor = GiftsData.getEditor(context);
        editor.remove(BALANCE);
        editor.putInt(BALANCE, balance);
        editor.commit();
    }

    public static int getGiftsCurrentBalance(Context context) {
        return getInstance(context).getInt(CURRENT_BALANCE, 0);
    }

    public static void setGiftsCurrentBalance(Context context, int balance) {
        SharedPreferences.Editor editor = GiftsData.getEditor(context);
        editor.remove(CURRENT_BALANCE);
        editor.putInt(CURRENT_BALANCE, balance);
        editor.commit();
    }
}
