/*
 * Sends a cancellation of one order with a reason id, typed text and the client id, and updates
 * the order screen from the answer. On success the order's status is set in memory, saved to the
 * local history, the cancel button is hidden and the activity reloads its data. On failure the
 * server's description is toasted, or a generic connection message when there is none. Both
 * listeners dismiss the progress dialog.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels an order with a reason (3 carries the typed text). On success the order is marked as
 * cancelled by the client (status 2), locally and on the screen; the progress dialog is dismissed
 * on every outcome.
 */
public class ReturnRequest extends PrettyBaseRequest<JSONObject> {
    /**
     * Kept with reason and comment for getParams, which Volley calls when it builds the POST body,
     * after the constructor has stored them.
     */
    private OrderHistory order;
    private int reason;
    private String comment;

    public ReturnRequest(final Context mContext, final OrderHistory order, final ProgressDialog progressDialog,
                         final Button cancelButton, final HistoryOrderActivity activity,
                         int reason, String comment) {
        super(mContext, Method.POST, Constants.RETURN_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Set before the database write, so the stored row gets the new status
                        // too.
                        order.setStatus(2);
                        OrdersHistoryDataBase.updateStatusHistoryDataBase(order, mContext);
                        cancelButton.setVisibility(View.GONE);
                        progressDialog.dismiss();
                        // Runs last, after the dialog is gone and the button hidden, so the reload
                        // sees the updated order.
                        activity.updateData();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first, so the dialog closes even when building the message
                        // throws.
                        progressDialog.dismiss();
                        try {
                            // With no response at all, networkResponse is null and this line
                            // throws. That, a non-JSON body or a missing description all land in
                            // the catch and show the generic message.
                            JSONObject json = new JSONObject(new String(error.networkResponse.data));
                            Helper.toast(mContext, json.getString("description"));
                        } catch (Exception ex) {
                            Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                        }
                    }
                });
        this.order = order;
        this.reason = reason;
        this.comment = comment;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order.getOrderID());
        // Sent as decimal text, e.g. reason 3 becomes "3".
        params.put("reason_id", String.valueOf(reason));
        params.put("reason_text", comment);
        params.put("client_id", UserData.getClientID(mContext));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
