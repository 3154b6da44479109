package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.model.Proxy;

import java.io.IOException;
import java.util.List;

/**
 * The companies of the unified app and the one chosen, whose namespace every request sends in its
 * Namespace header. Each setter commits synchronously.
 */
public class ProxyData {

    private static String PROXY = "proxy_data.emp";
    private static SharedPreferences mSettings;

    private static String PROXY_LIST = "proxy_list";
    private static String SELECTED_COMPANY = "selected_company";

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(ProxyData.PROXY, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    /**
     * Null if the stored JSON cannot be parsed.
     */
    public static List<Proxy> getProxyList(Context context) {
        try {
            return LoganSquare.parseList(getInstance(context).getString(PROXY_LIST, ""), Proxy.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the raw JSON array of companies.
     */
    public static void setProxyList(Context context, String companiesJSON) {
        SharedPreferences.Editor editor = ProxyData.getEditor(context);
        editor.remove(PROXY_LIST);
        editor.putString(PROXY_LIST, companiesJSON);
        editor.commit();
    }

    /**
     * The chosen company's namespace; this build's own company (its flavour) until one is chosen.
     */
    public static String getSelectedCompany(Context context) {
        return getInstance(context).getString(SELECTED_COMPANY, BuildConfig.FLAVOR);
    }

    public static void setSelectedCompany(Context context, String namespace) {
        SharedPreferences.Editor editor = ProxyData.getEditor(context);
        editor.remove(SELECTED_COMPANY);
        editor.putString(SELECTED_COMPANY, namespace);
        editor.commit();
    }
}
