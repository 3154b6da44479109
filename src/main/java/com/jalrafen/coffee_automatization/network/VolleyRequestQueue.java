/*
 * Lazily creates one process-wide Volley queue built on OkHttpStack, and lets callers add
 * requests, optionally tagged, and cancel them by tag. getInstance must be called first, and only
 * the Context passed on that first call builds the queue; later contexts are ignored.
 */
package com.jalrafen.coffee_automatization.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestQueue {
    private static final String TAG = "queue_tag";
    private static VolleyRequestQueue instance;
    private RequestQueue queue;

    private VolleyRequestQueue(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context, new OkHttpStack());
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances.
     */
    public static synchronized VolleyRequestQueue getInstance(final Context context) {
        if (instance == null) {
            instance = new VolleyRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public <T> void add(Request<T> req) {
        queue.add(req);
    }

    public <T> void add(Request<T> req, Object tag) {
        req.setTag(tag);
        queue.add(req);
    }

    public void cancelAll() {
        queue.cancelAll(TAG);
    }

    public void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }

}
