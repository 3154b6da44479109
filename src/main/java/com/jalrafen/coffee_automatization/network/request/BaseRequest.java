/*
 * Holds header names and values shared by requests, plus one lazily built Volley queue. Each
 * construction refreshes the static namespace from ProxyData and the locale from the context's
 * configuration, so these globals reflect the most recently built request.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalrafen.coffee_automatization.cache.ProxyData;

public class BaseRequest {
    public static final String LANGUAGE = "Language";
    public static final String VERSION = "Version";
    public static final String CLIENT_ID = "Client-Id";
    public static final String NAMESPACE = "Namespace";
    public static final String USER_AGENT = "User-agent";
    /**
     * The SDK level is appended at class load, so on API 23 the string ends in "(Android; 23)".
     */
    public static final String VERSION_USER_AGENT = "pirogeriagata/1.9 (Android; " + Build.VERSION.SDK_INT + ")";

    public static int CURRENT_VERSION = 0;
    public static String CURRENT_LOCALE;
    public static String NAMESPACE_AGENT;

    protected static RequestQueue queue;

    protected BaseRequest(Context mContext) {
        NAMESPACE_AGENT = ProxyData.getSelectedCompany(mContext);
        CURRENT_LOCALE = mContext.getResources().getConfiguration().locale.toString();
        Log.e("locale", CURRENT_LOCALE);
        // Only the first instance creates and starts the shared queue; later ones reuse it.
        if (queue == null) queue = Volley.newRequestQueue(mContext);
    }
}
