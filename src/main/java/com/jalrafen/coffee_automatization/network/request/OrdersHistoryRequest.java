/*
 * Refreshes the order history screen: a GET for the client's orders, parsed by LoganSquare, whose
 * result is applied on the main thread to the list the screen already shows. The given list is
 * changed in place, each order's status is written to the local database, and the adapter is told
 * to redraw. The pull-to-refresh spinner is stopped on success and on failure alike.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;

import java.util.List;

import org.json.JSONObject;

/**
 * Fetches the client's orders, replaces the contents of the shown list (the adapter's own list
 * instance) and stores the fetched statuses in the local history.
 */
public class OrdersHistoryRequest extends PrettyBaseRequest<List<OrderHistory>> {

    public OrdersHistoryRequest(final Context mContext, final List<OrderHistory> ordersHistory,
                                final ListView listView, final SwipeRefreshLayout swipeRefreshLayout) {
        // The client id is put into the URL template once, when the request is built.
        super(mContext, Method.GET,
                String.format(Constants.ORDERS_HISTORY_URL, UserData.getClientID(mContext)),
                new Response.Listener<List<OrderHistory>>() {
                    @Override
                    public void onResponse(List<OrderHistory> response) {
                        // Clearing and refilling keeps the same list object, so an adapter built
                        // on it sees the new rows. Assigning a new list would leave the adapter on
                        // the old one.
                        ordersHistory.clear();
                        ordersHistory.addAll(response);
                        for (OrderHistory order : response) {
                            // Each fetched order updates its stored status. Orders that are not in
                            // the reply get no update here.
                            OrdersHistoryDataBase.updateStatusHistoryDataBase(order, mContext);
                        }
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) error.printStackTrace();
                        // Without this the spinner would keep turning after a failed refresh; the
                        // list keeps its previous rows.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected Response<List<OrderHistory>> parseNetworkResponse(NetworkResponse response) {
        try {
            String orders = new JSONObject(new String(response.data)).optJSONArray("orders").toString();
            return Response.success(LoganSquare.parseList(orders, OrderHistory.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
