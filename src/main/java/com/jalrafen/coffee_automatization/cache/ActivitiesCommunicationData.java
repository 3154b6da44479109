package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values handed between screens: the main screen's section to return to (1 order, 2 history,
 * 4 settings) and the position of the history order to open. Each setter commits synchronously.
 */
public class ActivitiesCommunicationData {

    private static String COMMUNICATION = "activities_communication.emp";
    private static SharedPreferences mSettings;

    private static String FROM_FRAGMENT = "from_fragment";
    private static String CHOSEN_ORDER = "chosen_order";

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(ActivitiesCommunicationData.COMMUNICATION, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = ActivitiesCommunicationData.getEditor(context);
        editor.remove(key);
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Reads 0 until set.
     */
    public static int getFromFragment(Context context) {
        return getInstance(context).getInt(FROM_FRAGMENT, 0);
    }

    public static void setFromFragment(Context context, int fragment) {
        putInt(context, FROM_FRAGMENT, fragment);
    }

    /**
     * Index into OrdersHistoryDataBase.readHistoryFromDataBase (0 = newest); 0 until set.
     */
    public static int getChosenOrder(Context context) {
        return getInstance(context).getInt(CHOSEN_ORDER, 0);
    }

    public static void setChosenOrder(Context context, int position) {
        putInt(context, CHOSEN_ORDER, position);
    }
}
