package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private preferences file for single values such as the time of the last geo push.
 */
public class SharedPreferencesHelper {

    private static String HELPER = "helper_prefs.emp";
    private static SharedPreferences mSettings;

    /**
     * Created once from the first Context and reused afterwards.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(HELPER, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static void recordPrefs(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(key);
        editor.putLong(key, value);
        editor.commit();
    }
}
