package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Social networks the user linked in the profile, with the name and picture each gave, and the
 * network chosen last. Keys are prefixed by the network name, e.g. "VK_auth". Context comes last
 * here, as the callers pass it. Each setter commits synchronously.
 */
public class SocialNetworksData {

    public enum Network { VK, FB, INSTA }

    private static String NETWORKS = "social_networks.emp";
    private static SharedPreferences mSettings;

    private static String DEFAULT_NETWORK = "default_network";
    private static String AUTH = "_auth";
    private static String FIRST_NAME = "_first_name";
    private static String LAST_NAME = "_last_name";
    private static String PIC = "_pic";

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(SocialNetworksData.NETWORKS, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    public static void setDefaulthNetwork(Network network, Context context) {
        SharedPreferences.Editor editor = SocialNetworksData.getEditor(context);
        editor.remove(DEFAULT_NETWORK);
        editor.putString(DEFAULT_NETWORK, network.name());
        editor.commit();
    }

    /**
     * False until auth is called for the network.
     */
    public static boolean isAuth(Network network, Context context) {
        return getInstance(context).getBoolean(network.name() + AUTH, false);
    }

    /**
     * Marks the network as linked and stores the profile it gave.
     */
    public static void auth(Network network, String firstName, String lastName, String picUrl, Context context) {
        SharedPreferences.Editor editor = SocialNetworksData.getEditor(context);
        editor.putBoolean(network.name() + AUTH, true);
        editor.putString(network.name() + FIRST_NAME, firstName);
        editor.putString(network.name() + LAST_NAME, lastName);
        editor.putString(network.name() + PIC, picUrl);
        editor.commit();
    }
}
