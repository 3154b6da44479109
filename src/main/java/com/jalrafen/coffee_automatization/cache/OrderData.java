package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.coffee_automatization.model.CurrentOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The basket being built and the results of its last check, kept in their own private preferences
 * file. Each setter commits synchronously.
 */
public class OrderData {

    private static String ORDER = "order_data.emp";
    private static SharedPreferences mSettings;

    private static String CURRENT_ORDER = "current_order";
    /** Ids of the items the server last reported as unavailable. */
    private static String STOP_LIST_IDS = "enable_ids";
    private static String ERROR_FLAG = "error_flag";

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(OrderData.ORDER, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    /**
     * Null when no order is stored or the stored JSON cannot be parsed.
     */
    public static CurrentOrder getCurrentOrder(Context context) {
        String json = getInstance(context).getString(CURRENT_ORDER, "");
        if (json.isEmpty())
            return null;
        try {
            return LoganSquare.parse(json, CurrentOrder.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null clears the stored order. If serialization fails, the previous order stays.
     */
    public static void setCurrentOrder(Context context, CurrentOrder order) {
        try {
            String json = order == null ? "" : LoganSquare.serialize(order);
            SharedPreferences.Editor editor = OrderData.getEditor(context);
            editor.remove(CURRENT_ORDER);
            editor.putString(CURRENT_ORDER, json);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as a Gson JSON array; empty until set.
     */
    public static ArrayList<String> getStopListIds(Context context) {
        String json = getInstance(context).getString(STOP_LIST_IDS, "");
        if (json.isEmpty())
            return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void setStopListIds(Context context, List<String> ids) {
        SharedPreferences.Editor editor = OrderData.getEditor(context);
        editor.remove(STOP_LIST_IDS);
        editor.putString(STOP_LIST_IDS, new Gson().toJson(ids));
        editor.commit();
    }

    /**
     * True after an order request timed out; sent as "after_error" with the next order.
     */
    public static boolean getErrorFlag(Context context) {
        return getInstance(context).getBoolean(ERROR_FLAG, false);
    }

    public static void setErrorFlag(Context context, boolean flag) {
        SharedPreferences.Editor editor = OrderData.getEditor(context);
        editor.remove(ERROR_FLAG);
        editor.putBoolean(ERROR_FLAG, flag);
        editor.commit();
    }
}
