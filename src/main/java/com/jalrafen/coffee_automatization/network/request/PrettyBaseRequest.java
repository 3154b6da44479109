/*
 * Base class for the app's Volley requests. It keeps the context and success listener, chooses a
 * retry policy by HTTP method, and attaches a fixed set of headers to each request. Locale and
 * namespace are static fields that are refreshed from the context whenever any subclass is
 * constructed, so a queued request sends the values read by the most recently constructed request.
 * The client id is read from UserData only while the static field is still null.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

public abstract class PrettyBaseRequest<T> extends Request<T> {
    protected Response.Listener<T> listener;
    public final static String USER_AGENT = "User-agent";
    public final static String CLIENT_ID = "Client-Id";
    public final static String VERSION = "Version";
    public final static String LANGUAGE = "Language";
    public final static String NAMESPACE = "Namespace";
    public  static String NAMESPACE_AGENT;
    public static String CURRENT_LOCALE;
    public static String CLIENT_ID_VALUE;
    protected Context mContext;
    /**
     * Sent as the Version header.
     */
    public static int CURRENT_VERSION = 4;
    /**
     * Built once when the class loads and includes the device's SDK level, for example
     * shopalpha/1.9 (Android; 30).
     */
    public final static String VERSION_USER_AGENT =
            "shopalpha"+"/1.9"+" (Android; " + Build.VERSION.SDK_INT + ")";



    public PrettyBaseRequest(Context context, int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mContext = context;
        this.listener = listener;
        CURRENT_LOCALE = this.mContext.getResources().getConfiguration().locale.toString();
        NAMESPACE_AGENT = ProxyData.getSelectedCompany(mContext);

        // Cached for the life of the process, so a later change to the client id in UserData is
        // not picked up here.
        if(CLIENT_ID_VALUE==null) {
            CLIENT_ID_VALUE = UserData.getClientID(mContext);
        }

          // Subclasses can replace this policy afterwards, as OrderPostRequest does.
          setRetryPolicy(method);
    }

    private void setRetryPolicy(int method){

        // GET uses a 15-second timeout with up to 2 retries and the default backoff. POST uses 15
        // seconds with no retries. Other methods keep Volley's default policy.
        switch (method) {

            case Method.GET:
                setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));
                break;

            case Method.POST:
                setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                        0,
                        0.0f
                ));
                break;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(USER_AGENT, VERSION_USER_AGENT);
        headers.put(NAMESPACE, NAMESPACE_AGENT);
        headers.put(LANGUAGE, CURRENT_LOCALE);
        headers.put(VERSION, String.valueOf(CURRENT_VERSION));
        headers.put(CLIENT_ID, CLIENT_ID_VALUE);

        return headers;
    }
}
