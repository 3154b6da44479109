/*
 * Requests a list of products through SharedItemsRequest and lets the user pick one to add to an
 * order. onCreate binds the views, hides the bonus and order sum widgets and starts the request;
 * the activity itself receives the result or the error, and a pull to refresh sends the request
 * again. A product tap turns the Product into a CurrentOrderItem of quantity one, returns it under
 * the "item" extra with RESULT_OK and closes the screen. The order area, when present, jumps to
 * MainActivity's order section instead.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.MenuRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.SharedItemsRequest;

import java.util.List;

public class SharedItemsActivity extends BaseAppCompatActivity implements Response.ErrorListener,
        Response.Listener<List<Product>>, MenuRecyclerViewAdapter.OnItemButtonCLickListener {

    private ImageView orderIcon;
    private TextView bonusBalance;
    private TextView orderSumToolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView menuListView;
    private ProgressBar progressBar;
    /**
     * Shared Volley queue from VolleyRequestQueue.getInstance; the requests built in loadItems run
     * on it.
     */
    private VolleyRequestQueue queue;

    private Context mContext;
    private Toolbar toolbar;
    private RelativeLayout orderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_items);

        mContext = this;
        queue =  VolleyRequestQueue.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        orderIcon = (ImageView)findViewById(R.id.ic_order);
        bonusBalance = (TextView) findViewById(R.id.fragment_page_bonus);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.fragment_page_swipe);
        menuListView = (RecyclerView) findViewById(R.id.fragment_page_list);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        orderSumToolbar = (TextView)findViewById(R.id.order_items);
        orderLayout = (RelativeLayout)findViewById(R.id.order_layout);

        setUpActionBar();

        bonusBalance.setVisibility(View.GONE);
        orderSumToolbar.setVisibility(View.GONE);
        orderIcon.setVisibility(View.GONE);

        // Tells the RecyclerView that its size does not depend on the adapter contents, which lets
        // it skip a relayout when the items change.
        menuListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        menuListView.setLayoutManager(mLayoutManager);

        // The order area may be missing from the layout, so it is only shown and wired when
        // findViewById found it.
        if(orderLayout != null) {
            orderLayout.setVisibility(View.VISIBLE);
            orderLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SharedItemsActivity.this, MainActivity.class);
                            // Stores MainActivity.ORDER before MainActivity starts, so the value
                            // is already set when that screen reads ActivitiesCommunicationData.
                            ActivitiesCommunicationData.setFromFragment(SharedItemsActivity.this, MainActivity.ORDER);
                            // CLEAR_TOP closes every activity above an existing MainActivity in
                            // the task, this screen included; NO_ANIMATION suppresses the default
                            // transition, and overridePendingTransition below sets the slide in
                            // its place.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                            AnalyticsTracker.sendEvent(SharedItemsActivity.this, R.string.menuScreen, "order_pressed", "");
                            overridePendingTransition(R.anim.left, R.anim.stay);
                        }
                    }
            );
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems(false);
            }
        });

        loadItems(true);
    }

    /**
     * first=true shows the centred progress bar for the initial load; a swipe refresh passes false
     * because SwipeRefreshLayout shows its own spinner.
     */
    private void loadItems(Boolean first){

        if(first)
            progressBar.setVisibility(View.VISIBLE);
        SharedItemsRequest request = new SharedItemsRequest(this, this, mContext);
        // Tagging with this activity lets the requests from this screen be cancelled together
        // through the queue by that tag.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Both callbacks hide both indicators, since either a first load or a refresh may be in
        // progress; an error leaves the current list as it is.
        progressBar.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResponse(List<Product> response) {
        progressBar.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        // A new adapter replaces the old one on every response, so a refresh shows exactly the
        // returned list.
        MenuRecyclerViewAdapter adapter = new MenuRecyclerViewAdapter(response, this, this);
        menuListView.setAdapter(adapter);
    }

    private void setUpActionBar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(Product product, View rootView) {

        AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_card_add", String.valueOf(product.getId()));

        // Copies the fields the order needs from the product, with the quantity fixed at 1.
        CurrentOrderItem currentOrderItem = new CurrentOrderItem();
        currentOrderItem.setPic(product.getPic());
        currentOrderItem.setTitle(product.getTitle());
        currentOrderItem.setQuantity(1);
        currentOrderItem.setItemID(product.getId());
        currentOrderItem.setPrice(product.getPrice());
        currentOrderItem.setPoints(product.getPoints());
        currentOrderItem.setGroupModifiers(product.getGroupModifiers());
        currentOrderItem.setSingleModifiers(product.getSingleModifiers());

        Intent returnIntent = new Intent();
        returnIntent.putExtra("item", currentOrderItem);
        // The result has to be set before onBackPressed finishes the activity, so the caller's
        // onActivityResult gets RESULT_OK and the item; putExtra requires CurrentOrderItem to be
        // Parcelable or Serializable.
        setResult(Activity.RESULT_OK,returnIntent);
        onBackPressed();
    }
}
