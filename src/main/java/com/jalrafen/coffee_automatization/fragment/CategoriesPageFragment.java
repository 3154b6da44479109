/*
 * Shows one level of menu categories as a two-column grid and adds an order summary to the
 * activity's toolbar. The categories arrive through the arguments bundle from newInstance. A
 * pull-to-refresh sends a menu GET through a shared Volley queue, with this fragment acting as
 * listener, error listener and request tag. On success the parsed menu is stored, either in
 * MenuStoring for the "cosmotheca" flavor or in LoadedData otherwise, and the grid adapter is
 * rebuilt. Requests still pending when a new refresh starts or when the fragment is destroyed are
 * cancelled by that tag.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.callback.OrderAdapterCallback;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.MenuRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesPageFragment extends Fragment implements OrderAdapterCallback, Response.Listener<JSONObject>, Response.ErrorListener {


    private static final String FIRST_KEY = "FIRST_KEY";
    private static final String CATEGORY_KEY = "CATEGORY_KEY";

    /**
     * Static, so every instance of this fragment shares one queue, fetched the first time any
     * instance is created.
     */
    private static VolleyRequestQueue queue;

    private Context mContext;
    private View rootView;
    private RelativeLayout orderLayout;

    private TextView bonusBalance;
    private TextView orderSumToolbar;
    private RecyclerView menuListView;
    private CategoryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;


    private List<Category> categories;

    private CurrentOrder currentOrder;


    /**
     * Defaults to a no-op. The real listener is set only through newInstance and is not stored in
     * the bundle, so a fragment the system recreates keeps this no-op.
     */
    private CategoryAdapter.OnItemClickListener onItemClickListener = new CategoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
        }
    };

    /**
     * Copies the list into an ArrayList because putParcelableArrayList requires one, which means
     * Category must be Parcelable.
     */
    public static CategoriesPageFragment newInstance(List<Category> categories, CategoryAdapter.OnItemClickListener onItemClickListener) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(CATEGORY_KEY, new ArrayList<>(categories));
        CategoriesPageFragment fragment = new CategoriesPageFragment();
        fragment.setArguments(args);
        fragment.setOnItemClickListener(onItemClickListener);
        return fragment;
    }

    public void setOnItemClickListener(CategoryAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments.
        categories = getArguments().getParcelableArrayList(CATEGORY_KEY);
        mContext = getActivity();

        if (queue == null) {
            queue = VolleyRequestQueue.getInstance(getActivity());
        }
        AnalyticsTracker.sendScreen(mContext, R.string.menuScreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first, because updateToolbar, setUpMenu and setUpSwipeToRefresh all
        // use the views it assigns.
        initViews(inflater, container);

        currentOrder = OrderData.getCurrentOrder(mContext);
        updateToolbar();

        setUpMenu();
        setUpSwipeToRefresh();

        return rootView;
    }

    /**
     * Has three cases. If the price is nonzero it shows price and count, for example 250.7 and 3
     * give "250 руб. | 3". If only the count is nonzero it shows just the count, "3". Otherwise it
     * shows an empty label. The text view comes from the activity's layout, so nothing happens
     * when that layout lacks it.
     */
    private void updateToolbar(){
        if (orderSumToolbar != null) {
            orderLayout.setVisibility(View.VISIBLE);
            if (currentOrder != null && currentOrder.getFullPrice() != 0) {
                orderSumToolbar.setText((int) currentOrder.getFullPrice() + " руб. | " + currentOrder.getCount());
            } else if (currentOrder != null && currentOrder.getCount() != 0) {
                orderSumToolbar.setText(currentOrder.getCount() + "");
            } else {
                orderSumToolbar.setText("");
            }
        }
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_page_test, container, false);

        bonusBalance = (TextView) rootView.findViewById(R.id.fragment_page_bonus);
        swipeRefreshLayout = ((SwipeRefreshLayout) rootView.findViewById(R.id.fragment_page_swipe));

        menuListView = (RecyclerView) rootView.findViewById(R.id.fragment_page_list);
        menuListView.setHasFixedSize(true);
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progress_bar_menu);
        // The categories are already in the arguments, so there is nothing to wait for and the
        // loading bar is hidden at once.
        progressBar.hide();

        menuListView.addItemDecoration(new CategoryAdapter.SpacesItemDecoration(8, getActivity()));

        menuListView.setHasFixedSize(true);

        menuListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));


        // Looked up in the activity's view tree rather than in rootView, because the order summary
        // belongs to the activity's toolbar.
        orderSumToolbar = (TextView) getActivity().findViewById(R.id.order_items);

        orderLayout = (RelativeLayout) getActivity().findViewById(R.id.order_layout);
        if (orderLayout != null){
            orderLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The available bonus is the total gift balance minus the current balance. For example, 10 and
     * 3 show 7.
     */
    private void showBonusBalance() {
        bonusBalance.setText(getString(R.string.bonusesAvailable) + " " +
                (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)));
        bonusBalance.setVisibility(View.VISIBLE);
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update", "");
                        // Cancels any earlier request tagged with this fragment, so a repeated
                        // pull leaves only the newest request able to deliver a result.
                        queue.cancelAll(CategoriesPageFragment.this);

                        PrettyBaseRequest<JSONObject> jsObjRequest;
                        // The two branches differ only in the extra query parameter. Both parse
                        // the raw bytes as a JSONObject and pass a null cache entry, so Volley
                        // does not cache the response. Malformed JSON becomes a ParseError and
                        // reaches onErrorResponse.
                        if (BuildConfig.FLAVOR.contains("cosmotheca")) {
                            jsObjRequest = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET, Constants.MENU_URL + "&request_menu_frame=true", CategoriesPageFragment.this, CategoriesPageFragment.this) {
                                @Override
                                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                                    Response<JSONObject> parsed;
                                    try {
                                        parsed = Response.success(new JSONObject(new String(response.data)),
                                                null);
                                    } catch (JSONException e) {
                                        parsed = Response.error(new ParseError(e));
                                    }
                                    return parsed;
                                }
                            };
                        } else {
                            jsObjRequest = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET, Constants.MENU_URL, CategoriesPageFragment.this, CategoriesPageFragment.this) {
                                @Override
                                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                                    Response<JSONObject> parsed;
                                    try {
                                        parsed = Response.success(new JSONObject(new String(response.data)),
                                                null);
                                    } catch (JSONException e) {
                                        parsed = Response.error(new ParseError(e));
                                    }
                                    return parsed;
                                }
                            };
                        }
                        // The tag is what lets cancelAll(this) in onRefresh and onDestroy find
                        // this request.
                        jsObjRequest.setTag(CategoriesPageFragment.this);
                        queue.add(jsObjRequest);


                    }
                }

        );
    }

    /**
     * Creates a new adapter on every call, which replaces the previous one. This is how a refresh
     * redraws the grid.
     */
    private void setUpMenu(){
        if (categories != null) {
            adapter = new CategoryAdapter(categories, getActivity());
            adapter.setOnItemClickListener(onItemClickListener);
            menuListView.setAdapter(adapter);
        }
    }

    @Override
    public void productAdded() {
        showBonusBalance();
    }

    /**
     * Stops the refresh spinner so the user can pull again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Helper.toast(mContext, getString(R.string.internetFailed));

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_failed", error.toString() + "");
    }

    @Override
    public void onResponse(JSONObject response) {
        // In this branch the parsed menu goes to MenuStoring but the categories field is left
        // unchanged, so setUpMenu redraws the same list.
        if (BuildConfig.FLAVOR.contains("cosmotheca")) {
            try {
                MenuStoring.getInstance().newCategoryMap();
                MenuStoring.getInstance().setMenu(LoganSquare.parse(response.toString(), Menu.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                LoadedData.setMenu(mContext, MenuRequest.withDefaultChoices(response.toString()));
                // The grid shows the refreshed list that holds its first category.
                List<Category> refreshed = listWith(LoadedData.getMenu(mContext).getMenu(), categories.get(0).getInfo().getId());
                // If the new menu no longer contains the first category's id, listWith returns
                // null and the old list stays on screen.
                if (refreshed != null)
                    categories = refreshed;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setUpMenu();
        Helper.toast(mContext, getString(R.string.menuUpdated));

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_success", "");
    }

    /**
     * The list in menu, or among its subcategories, that holds the category with the given id.
     */
    private static List<Category> listWith(List<Category> menu, String id) {
        // Depth-first search that returns the sibling list containing the id rather than the
        // category itself. For an id found among a subcategory's children, it returns that
        // children list.
        for (Category category : menu) {
            if (id.equals(category.getInfo().getId()))
                return menu;
            List<Category> found = listWith(category.getCategories(), id);
            if (found != null)
                return found;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag stops pending menu responses from being delivered to a destroyed
        // fragment.
        queue.cancelAll(this);
        super.onDestroy();
    }

}
