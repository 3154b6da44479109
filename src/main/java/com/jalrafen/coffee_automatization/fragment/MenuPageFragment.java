/*
 * Shows one menu category as a list, loads its content when needed and adds tapped products to the
 * stored current order. newInstance puts the category into the arguments, and onCreate reads it
 * back and obtains the shared Volley queue. onCreateView builds the views, reads the current
 * order, fills the toolbar summary and calls loadCategory, which binds the adapter through
 * setUpMenu once content is present. Pull-to-refresh fetches the whole menu, stores it according
 * to the build flavor and reruns loadCategory. Taps go through onClick and addProductToBasket,
 * which write the order back through OrderData and refresh the toolbar.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.ProductActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.adapter.MenuRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderAdapterCallback;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.CategoryRequest;
import com.jalrafen.coffee_automatization.network.request.MenuRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuPageFragment extends Fragment implements OrderAdapterCallback,
        Response.Listener<JSONObject>, Response.ErrorListener, MenuRecyclerViewAdapter.OnItemButtonCLickListener,
        MenuRecyclerViewAdapter.OnItemClickListener {

    /**
     * Bundle key under which newInstance stores the category and onCreate reads it back.
     */
    private static final String CATEGORY_KEY = "CATEGORY_KEY";

    private View rootView;
    private Context mContext;
    private Category category;

    private RecyclerView menuListView;

    /**
     * Static, so one queue reference is shared by every instance of this fragment; requests tagged
     * with a fragment let each instance cancel only its own.
     */
    private static VolleyRequestQueue queue = null;
    /**
     * Snapshot of the stored order, reread from OrderData after each change so updateToolbar shows
     * the saved state.
     */
    private CurrentOrder currentOrder;

    private TextView orderSumToolbar;
    private TextView bonusBalance;
    private RelativeLayout orderLayout;
    private ContentLoadingProgressBar progressBar;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The category travels as a Parcelable argument, so it comes back with the fragment when the
     * system recreates it.
     */
    public static MenuPageFragment newInstance(Category category) {
        Bundle args = new Bundle();
        args.putParcelable(CATEGORY_KEY, category);
        MenuPageFragment fragment = new MenuPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance: without arguments getArguments() returns null.
        category = getArguments().getParcelable(CATEGORY_KEY);
        mContext = getActivity();
        // Only the first instance to get here asks for the queue; later ones reuse the static
        // reference.
        if (queue == null) {
            queue = VolleyRequestQueue.getInstance(getActivity());
        }
        AnalyticsTracker.sendScreen(mContext, R.string.menuScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);
        // Read before updateToolbar, which draws from this field.
        currentOrder = OrderData.getCurrentOrder(mContext);
        updateToolbar();
        loadCategory();

        setUpSwipeToRefresh();
        return rootView;
    }

    /**
     * Writes the order summary into toolbar views owned by the host activity; when the activity
     * has no order_items view nothing happens. Price wins over count: full price 350.7 with 2
     * items shows "350 руб. | 2" because the cast truncates, price 0 with 2 items shows "2", and
     * no order or both zero shows empty text.
     */
    private void updateToolbar() {
        if (orderSumToolbar != null) {
            // Assumes a host layout that has order_items also has order_layout.
            orderLayout.setVisibility(View.VISIBLE);
            if (currentOrder != null && (currentOrder.getFullPrice() != 0)) {
                orderSumToolbar.setText((int) currentOrder.getFullPrice() + " руб. | " + currentOrder.getCount());
            } else if (currentOrder != null && (currentOrder.getCount() != 0)) {
                orderSumToolbar.setText("" + (currentOrder.getCount()));
            } else {
                orderSumToolbar.setText("");
            }
        }
    }

    /**
     * The toolbar views are looked up in the activity, not in the fragment's own layout, so they
     * are null when the activity lacks them. The progress bar shown here is hidden by setUpMenu or
     * by a failed category request.
     */
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_page_test, container, false);
        bonusBalance = (TextView) rootView.findViewById(R.id.fragment_page_bonus);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_page_swipe);
        menuListView = (RecyclerView) rootView.findViewById(R.id.fragment_page_list);
        menuListView.setHasFixedSize(true);
        progressBar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progress_bar_menu);
        progressBar.show();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        menuListView.setLayoutManager(mLayoutManager);

        orderSumToolbar = (TextView) getActivity().findViewById(R.id.order_items);
        orderLayout = (RelativeLayout) getActivity().findViewById(R.id.order_layout);

        if (orderLayout != null) {
            orderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Available bonus is the total gifts balance minus the points already reserved for gifts in
     * the current order; e.g. 100 total and 30 reserved shows 70.
     */
    private void showBonusBalance() {
        bonusBalance
                .setText(getString(R.string.bonusesAvailable) + " " +
                        (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)));
        bonusBalance.setVisibility(View.VISIBLE);
    }

    /**
     * A refresh first cancels requests tagged with this fragment, so an older refresh cannot
     * answer after the new one. Both flavor branches parse the body the same way and differ only
     * in the extra query parameter for the coffeeshopb flavor; a body that is not valid JSON
     * becomes a ParseError and reaches onErrorResponse.
     */
    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update", "");
                queue.cancelAll(MenuPageFragment.this);
                PrettyBaseRequest<JSONObject> jsObjRequest;
                // build flavor check
                if (BuildConfig.FLAVOR.contains("coffeeshopb")) {
                    jsObjRequest = new PrettyBaseRequest<JSONObject>
                            (mContext, Request.Method.GET, Constants.MENU_URL + "&request_menu_frame=true",
                                    MenuPageFragment.this, MenuPageFragment.this) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            Response<JSONObject> parsedResponse;
                            try {
                                // A null cache entry means Volley keeps no cached copy of this
                                // response.
                                parsedResponse = Response.success(new JSONObject(new String(response.data)), null);
                            } catch (JSONException e) {
                                parsedResponse = Response.error(new ParseError(e));
                            }
                            return parsedResponse;
                        }
                    };
                } else {
                    jsObjRequest = new PrettyBaseRequest<JSONObject>
                            (mContext, Request.Method.GET, Constants.MENU_URL,
                                    MenuPageFragment.this, MenuPageFragment.this) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            Response<JSONObject> parsedResponse;
                            try {
                                parsedResponse = Response.success(new JSONObject(new String(response.data)), null);
                            } catch (JSONException e) {
                                parsedResponse = Response.error(new ParseError(e));
                            }
                            return parsedResponse;
                        }
                    };
                }
                // The tag lets onDestroy and the next refresh cancel this request through
                // cancelAll.
                jsObjRequest.setTag(MenuPageFragment.this);
                queue.add(jsObjRequest);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bonus line appears only on the page whose title equals the localized gifts string;
        // it is recomputed on every resume, so balances changed on other screens show up.
        if (category != null && getString(R.string.gifts).equals(category.getInfo().getTitle())) {
            showBonusBalance();
        }
    }

    /**
     * Runs only once category holds its content; this fragment serves the adapter both as order
     * callback and as click listener.
     */
    private void setUpMenu() {
        progressBar.hide();
        MenuRecyclerViewAdapter adapter = new MenuRecyclerViewAdapter(category.getItems(), category.getCategories(), this, mContext);
        adapter.setOnItemClickListener(this);
        menuListView.setAdapter(adapter);
    }

    /**
     * A category with neither subcategories nor items is treated as a header that still needs its
     * content; one that already has content is bound straight away.
     */
    private void loadCategory() {
        if (category.getCategories().isEmpty() && category.getItems().isEmpty()) {
            final String id = category.getInfo().getId();
            // On a cache miss the header stays in category until the request answers, so a
            // refresh can ask for its content again.
            Category cached = MenuStoring.getInstance().getCategory(id);
            if (cached == null) {
                Log.d("MenuStoring", "from request");
                queue.add(new CategoryRequest(mContext, id, new Response.Listener<Category>() {
                    @Override
                    public void onResponse(Category response) {
                        category = response;
                        // Cached under the header's id, so later pages built from the same header
                        // skip the request.
                        MenuStoring.getInstance().addCategory(id, response);
                        setUpMenu();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mContext,
                                "Произошла ошибка. Проверьте интернет подключение", Toast.LENGTH_LONG).show();
                        // On failure the list stays empty; only the spinner is removed.
                        progressBar.hide();
                    }
                }));
            } else {
                Log.d("MenuStoring", "from cache");
                category = cached;
                setUpMenu();
            }
        } else {
            setUpMenu();
        }

    }

    /**
     * Opens the product page with the category id and the product; fromPrice becomes the "animate"
     * extra, true from onClick and false from onItemClick. The no-animation flag plus
     * overridePendingTransition replaces the default transition with the left slide.
     */
    public void startProductActivity(Product product, boolean fromPrice) {
        Intent intent = new Intent(mContext, ProductActivity.class);
        intent.putExtra("CATEGORY_ID", category.getInfo().getId());
        intent.putExtra("from_fragment", true);
        intent.putExtra("PRODUCT_FROM_MENU", product);
        intent.putExtra("animate", fromPrice);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
    }

    /**
     * Redraws and shows the bonus line on whichever page calls it, gifts page or not.
     */
    @Override
    public void productAdded() {
        showBonusBalance();
    }

    /**
     * Refresh failure: toast, stop the swipe spinner and send the error text to analytics; stored
     * menu data is left as it was.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Helper.toast(mContext, getString(R.string.internetFailed));
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_failed", "" + error.toString());
    }

    /**
     * After storing, loadCategory redraws this page: a page still holding an empty header looks
     * its content up again, while one that already has content is rebound as it is.
     */
    @Override
    public void onResponse(JSONObject response) {
        // build flavor check
        if (BuildConfig.FLAVOR.contains("coffeeshopb")) {
            // This branch resets the category map and stores the parsed menu in MenuStoring; the
            // other stores it in LoadedData.
            try {
                MenuStoring.getInstance().newCategoryMap();
                MenuStoring.getInstance().setMenu(LoganSquare.parse(response.toString(), Menu.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                LoadedData.setMenu(mContext, MenuRequest.withDefaultChoices(response.toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadCategory();
        Helper.toast(mContext, getString(R.string.menuUpdated));
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_success", "");
    }

    @Override
    public void onDestroy() {
        // Cancelling before super stops requests tagged with this instance from calling back into
        // a destroyed fragment; other instances' requests on the shared queue keep running.
        queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Item-button tap. In the category with id "1", when PromoData reports days at or below zero
     * or zero cups, nothing is added: users without a subscription go to SubscriptionBuyActivity
     * and the rest get the subscription dialog. Otherwise a product with a saved modifier choice
     * is added directly, one flagged as needing its page opens it, and any other is added.
     */
    @Override
    public void onClick(Product product, View rootView) {
        if (category != null && category.getInfo() != null && category.getInfo().getId() != null &&
                category.getInfo().getId().equals("1") &&
                (PromoData.getDaysNumber(mContext) <= 0 || PromoData.getCupsNumber(mContext) == 0)) {
            if (!UserData.hasSubscription(mContext)) {
                Intent intent = new Intent(getActivity(), SubscriptionBuyActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            } else {
                subscriptionDialog();
            }
        } else {
            if (ModifiersChoiceDataBase.readProduct(product.getId(), mContext) != null) {
                addProductToBasket(product, rootView);
            } else if (product.isNeedToOpenProductPage()) {
                startProductActivity(product, true);
            } else {
                addProductToBasket(product, rootView);
            }
        }
    }

    /**
     * Same category "1" gate as onClick, then copies the product into an order item. Zero points
     * makes an ordinary item; any other value makes a gift paid with points, refused with a
     * snackbar when the available balance is below its cost, e.g. 40 available and 50 needed.
     */
    private void addProductToBasket(Product product, View rootView) {
        if (category != null && category.getInfo() != null && category.getInfo().getId() != null && category.getInfo().getId().equals("1") &&
                (PromoData.getDaysNumber(mContext) <= 0 || PromoData.getCupsNumber(mContext) == 0)) {
            if (!UserData.hasSubscription(mContext)) {
                Intent intent = new Intent(getActivity(), SubscriptionBuyActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            } else {
                subscriptionDialog();
            }
        } else {
            try {
                Helper.logError("product: " + LoganSquare.serialize(product));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            CurrentOrderItem item = new CurrentOrderItem();
            item.copyFromProduct(product);
            try {
                Helper.logError("product: " + LoganSquare.serialize(item));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A missing stored order starts as a new one; the items and gifts lists are also
            // created lazily before the first add.
            CurrentOrder order = OrderData.getCurrentOrder(mContext);
            if (order == null) {
                order = new CurrentOrder();
            }
            if (product.getPoints() == 0) {
                if (order.getItems() == null)
                    order.setItems(new ArrayList<CurrentOrderItem>());
                order.addItem(item);
            } else {
                if (order.getGifts() == null)
                    order.setGifts(new ArrayList<CurrentOrderItem>());
                if ((GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)) < item.getPoints()) {
                    Snackbar
                            .make(rootView, mContext.getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
                    // Returning here skips setCurrentOrder, so the stored order and reserved
                    // balance stay unchanged.
                    return;
                }
                order.addGifts(item);
                // The order's gift total becomes the reserved balance that showBonusBalance
                // subtracts.
                GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
                productAdded();
            }
            OrderData.setCurrentOrder(mContext, order);
            // Reread from storage instead of kept from the local variable, so the toolbar shows
            // what was saved.
            currentOrder = OrderData.getCurrentOrder(mContext);
            updateToolbar();
        }
    }

    /**
     * Row tap: analytics records the product id and its index in the category items, -1 when it is
     * not in the list, then opens the product page without the animate flag.
     */
    @Override
    public void onItemClick(Product product) {
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "product_selected",
                product.getId() + ", " + category.getItems().indexOf(product));
        startProductActivity(product, false);
    }

    /**
     * Subcategory tap opens MenuActivity with a copy of the list, the tapped index and
     * CATEGORY_ARG set to true.
     */
    @Override
    public void onItemClick(List<Category> categories, int position) {
        Intent intent = new Intent(rootView.getContext(), MenuActivity.class);
        intent.putParcelableArrayListExtra(MenuActivity.CATEGORIES_ARG, new ArrayList<Category>(categories));
        intent.putExtra(MenuActivity.SELECTED_CATEGORY_ARG, position);
        intent.putExtra(MenuActivity.CATEGORY_ARG, true);
        rootView.getContext().startActivity(intent);
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * is on screen; the back-stack entry lets Back dismiss it, and show() commits the transaction.
     */
    private void subscriptionDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SubscriptionDialogFragment fragment = SubscriptionDialogFragment.newInstance();
        fragment.show(ft, SubscriptionDialogFragment.TAG);
    }


}
