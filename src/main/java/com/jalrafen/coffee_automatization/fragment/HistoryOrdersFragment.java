/*
 * Lists the orders stored in the local history database and opens one order in
 * HistoryOrderActivity when it is tapped. The history is read once in onCreate, and that same list
 * object is handed to the adapter, to the pull-to-refresh OrdersHistoryRequest and to the click
 * handler. A label is shown when the history is empty. A tap records the chosen position and
 * passes the order to the next screen as LoganSquare JSON.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.adapter.HistoryOrdersAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.OrdersHistoryRequest;

import java.io.IOException;
import java.util.List;

public class HistoryOrdersFragment extends Fragment{

    private ListView historyListView;
    private Context mContext;
    private HistoryOrdersAdapter historyAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<OrderHistory> ordersHistory;
    private TextView historyEmptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // Runs a full database read on each creation. An empty table yields an empty list, which
        // makes the empty label appear.
        ordersHistory = OrdersHistoryDataBase.readHistoryFromDataBase(mContext);
        historyAdapter = new HistoryOrdersAdapter(mContext, ordersHistory, LoadedData.getVenues(mContext));
        AnalyticsTracker.sendScreen(mContext, R.string.historyScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.orders_history_swipe_refresh_layout, null);

        historyListView = (ListView) rootView.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.orders_history_swipe_layout);
        historyEmptyTextView = (TextView) rootView.findViewById(R.id.orders_history_empty);

        // The shadow view belongs to the activity's layout, not to this fragment's view.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Visibility is decided only here, from the list as it was loaded in onCreate.
        if (ordersHistory != null && ordersHistory.isEmpty()) {
            historyEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            historyEmptyTextView.setVisibility(View.GONE);
        }

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        AnalyticsTracker.sendEvent(mContext, R.string.historyScreen, "history_update", "");
                        // The request receives the shared list and the views, so whatever it does
                        // with the result happens inside OrdersHistoryRequest.
                        VolleyRequestQueue.getInstance(mContext).add(
                                new OrdersHistoryRequest(mContext, ordersHistory, historyListView, swipeRefreshLayout));
                    }
                }
        );
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The position indexes the reversed, newest-first list returned by
                        // readHistoryFromDataBase.
                        ActivitiesCommunicationData.setChosenOrder(mContext, position);
                        Intent intent = new Intent(mContext, HistoryOrderActivity.class);
                        intent.putExtra("notification", false);
                        intent.putExtra("frommenu", true);
                        AnalyticsTracker.sendEvent(mContext, R.string.historyScreen, "order_selected", ordersHistory.get(position).getOrderID() + ", " + position);
                        try {
                            // If serialization fails, the "order" extra is left out but the
                            // activity is still started.
                            intent.putExtra("order", LoganSquare.serialize(ordersHistory.get(position)));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        // NO_HISTORY keeps the detail screen off the back stack once the user
                        // leaves it. NO_ANIMATION suppresses the default transition so that only
                        // the custom one set below plays.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);

                    }
                }
        );
    }
}
