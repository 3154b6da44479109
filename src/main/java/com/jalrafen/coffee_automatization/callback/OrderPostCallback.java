/*
 * Receives the outcome of sending an order: the server's JSON reply, or the Volley error.
 */
package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of sending an order.
 */
public interface OrderPostCallback {
    void successResponse(JSONObject response);
    void errorResponse(VolleyError error);
}
