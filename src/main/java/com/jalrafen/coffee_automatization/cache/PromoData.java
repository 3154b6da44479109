package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The latest news item and the ids of news already received, plus the subscription's remaining
 * days and cups. Each setter commits synchronously.
 */
public class PromoData {

    private static String PROMO = "promo_data.emp";
    private static SharedPreferences mSettings;

    private static String IDS = "ids";
    private static String TEXT = "text";
    private static String PIC = "pic";
    private static String SHOW = "show";
    private static String DAYS = "days";
    private static String CUPS = "cups";

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(PromoData.PROMO, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = PromoData.getEditor(context);
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = PromoData.getEditor(context);
        editor.remove(key);
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Stored as a Gson JSON array; a new, empty list until an id is added.
     */
    public static ArrayList<Long> getPromoIds(Context context) {
        String json = getInstance(context).getString(IDS, "");
        if (json.isEmpty())
            return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<Long>>() {
        }.getType());
    }

    /**
     * Adds one id to the stored list.
     */
    public static void addPromoId(Context context, long id) {
        ArrayList<Long> ids = getPromoIds(context);
        ids.add(id);
        putString(context, IDS, new Gson().toJson(ids));
    }

    public static String getPromoText(Context context) {
        return getInstance(context).getString(TEXT, "");
    }

    public static void setPromoText(Context context, String text) {
        putString(context, TEXT, text);
    }

    public static String getPromoPic(Context context) {
        return getInstance(context).getString(PIC, "");
    }

    public static void setPromoPic(Context context, String url) {
        putString(context, PIC, url);
    }

    /**
     * True while a new news item waits to be shown.
     */
    public static boolean getShowPromo(Context context) {
        return getInstance(context).getBoolean(SHOW, false);
    }

    public static void setShowPromo(Context context, boolean show) {
        SharedPreferences.Editor editor = PromoData.getEditor(context);
        editor.remove(SHOW);
        editor.putBoolean(SHOW, show);
        editor.commit();
    }

    /**
     * Subscription days left; 0 until set.
     */
    public static int getDaysNumber(Context context) {
        return getInstance(context).getInt(DAYS, 0);
    }

    public static void setDaysNumber(Context context, int days) {
        putInt(context, DAYS, days);
    }

    /**
     * Subscription cups left; 0 until set.
     */
    public static int getCupsNumber(Context context) {
        return getInstance(context).getInt(CUPS, 0);
    }

    public static void setCupsNumber(Context context, int cups) {
        putInt(context, CUPS, cups);
    }
}
