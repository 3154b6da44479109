/*
 * Shows one product with its modifier choices and a live price, then either adds it to the stored
 * basket or rewrites one basket line. onCreate reads the intent to pick the mode; when editing, it
 * builds a Product from the order line. setUpViews then builds one list per group modifier and one
 * for single modifiers. Every choice change, quantity tap and touch release re-runs showPrice. The
 * add button leads to addToBasket or saveOrderItem; each reads the CurrentOrder from OrderData,
 * changes it, writes it back and closes the page. With the stock module, loadRemainders fills the
 * stock list when its response arrives, and onDestroy cancels requests added with this activity.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.GroupModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.RemaindersAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierAdapter;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.type10.Remainder;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.RemaindersRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Product page: picture, description, modifier choices with the resulting price and, with module
 * 10, the stock per venue. Opened from the menu ("from_fragment") it adds the product to the
 * basket; opened from the basket it edits that line, found by its flat position, in place.
 */
public class ProductActivity extends BaseAppCompatActivity {

    private Context mContext;
    private VolleyRequestQueue queue;
    private Product product;
    /**
     * Chooses between adding and editing, and whether the quantity controls are shown.
     */
    private boolean fromMenu;
    /**
     * Read only in menu mode; the value "1" turns on the subscription gate in addToBasket.
     */
    private String categoryId;

    // Set only when the page edits a basket line.
    private CurrentOrderItem orderItem;
    /**
     * Flat basket position: items first, then gifts. saveOrderItem turns it into an index in the
     * right list.
     */
    private int orderPosition;
    private boolean gifts;
    /**
     * Stays at 1 in menu mode, because the plus and minus handlers are only set when editing;
     * showPrice multiplies by it.
     */
    private int quantity = 1;

    private TextView priceView;
    /**
     * Null in menu mode, which is why showPrice checks it before use.
     */
    private TextView countView;

    /**
     * One shared instance, posted by dispatchTouchEvent after each touch release.
     */
    private final Runnable priceUpdater = new Runnable() {
        @Override
        public void run() {
            showPrice();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        queue = VolleyRequestQueue.getInstance(mContext);
        AnalyticsTracker.sendScreen(mContext, R.string.productScreen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_product);

        Intent intent = getIntent();
        fromMenu = intent.getBooleanExtra("from_fragment", false);
        if (fromMenu) {
            product = intent.getParcelableExtra("PRODUCT_FROM_MENU");
            categoryId = intent.getStringExtra("CATEGORY_ID");
        } else {
            orderItem = intent.getParcelableExtra("PRODUCT_FROM_ORDER");
            orderPosition = intent.getIntExtra("PRODUCT_FROM_ORDER_POS", 0);
            // Falls back to 1 when the basket passes no quantity.
            quantity = intent.getIntExtra("PRODUCT_FROM_ORDER_QUA", 1);
            gifts = intent.getBooleanExtra("gifts", false);
            // The page works on a product sharing the line's modifier lists, so the choices made
            // here are the line's own.
            product = new Product();
            // Description, weight and volume are not copied, so setUpViews shows whatever the new
            // Product holds for them.
            product.setId(orderItem.getItemID());
            product.setTitle(orderItem.getTitle());
            product.setPic(orderItem.getPic());
            product.setPrice(orderItem.getPrice());
            product.setPoints(orderItem.getPoints());
            product.setGroupModifiers(orderItem.getGroupModifiers());
            product.setSingleModifiers(orderItem.getSingleModifiers());
        }
        setTitle(product.getTitle());
        setUpViews();
        // Stock is requested only when the module is on; otherwise its views are never made
        // visible.
        if (ModulesData.hasModule(mContext, ModulesData.REMAINDERS)) {
            loadRemainders();
        }
    }

    private void setUpViews() {
        ((TextView) findViewById(R.id.product_title)).setText(product.getTitle());
        TextView description = (TextView) findViewById(R.id.product_description);
        description.setText(product.getDescription());
        description.setVisibility(TextUtils.isEmpty(product.getDescription()) ? View.GONE : View.VISIBLE);

        // Weight takes precedence over volume, as in the menu rows.
        TextView weight = (TextView) findViewById(R.id.product_weight);
        if (product.getWeight() != 0) {
            // The int cast drops the fraction, so a weight of 250.0 shows as "250 г".
            weight.setText(String.format("%s г", (int) product.getWeight()));
        } else if (product.getVolume() != 0) {
            weight.setText(String.format("%s мл", (int) product.getVolume()));
        } else {
            weight.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(product.getPic())) {
            ImageView imageView = (ImageView) findViewById(R.id.productImageView);
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(product.getPic()).fit().centerCrop().into(imageView);
        }

        // Each addList call appends below the earlier ones, so the groups appear in their list
        // order, followed by the single modifiers.
        LinearLayout modifiersLayout = (LinearLayout) findViewById(R.id.modifiers_layout);
        // One list per group; the selection is the group's selectedChoice, which the adapter marks.
        for (final GroupModifier group : product.getGroupModifiers()) {
            final GroupModifierAdapter adapter = new GroupModifierAdapter(getLayoutInflater(), group);
            addList(modifiersLayout, group.getTitle(), adapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row position is taken as the index of the choice within the
                    // group.
                    group.setSelectedChoice(position);
                    adapter.notifyDataSetChanged();
                    showPrice();
                    AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "group_modifier_selected",
                            group.getModifierId() + ", " + position);
                }
            });
        }
        // No click listener is set here; the adapter changes counts itself, and dispatchTouchEvent
        // refreshes the price afterwards.
        if (!product.getSingleModifiers().isEmpty()) {
            addList(modifiersLayout, getString(R.string.single_modifiers),
                    new SingleModifierAdapter(mContext, getLayoutInflater(), product.getSingleModifiers()));
        }

        Button addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromMenu) {
                    addToBasket();
                } else {
                    saveOrderItem();
                }
            }
        });
        // Edit mode renames the button and shows the quantity stepper.
        if (!fromMenu) {
            addButton.setText(R.string.product_save);
            findViewById(R.id.quantity_layout).setVisibility(View.VISIBLE);
            countView = (TextView) findViewById(R.id.count_text_view);
            findViewById(R.id.minus_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the quantity at 1 or more.
                    if (quantity > 1) {
                        quantity--;
                        showPrice();
                    }
                }
            });
            findViewById(R.id.plus_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no upper limit.
                    quantity++;
                    showPrice();
                }
            });
        }
        // A price-button tap that needed this page draws the eye to the add button.
        if (getIntent().getBooleanExtra("animate", false)) {
            addButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        }
        // priceView must be assigned before the first showPrice call, or that call would fail on a
        // null view.
        priceView = (TextView) findViewById(R.id.priceTextView);
        showPrice();
    }

    /**
     * Adds a padded title and a full-width list to the given layout, sets the list height through
     * Helper, and returns the list so callers can attach a click listener.
     */
    private ListView addList(LinearLayout layout, String title, BaseAdapter adapter) {
        TextView header = new TextView(mContext);
        header.setText(title);
        header.setPadding(0, 24, 0, 0);
        layout.addView(header);
        ListView listView = new ListView(mContext);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adapter);
        Helper.setListViewHeightBasedOnChildren(listView, false);
        return listView;
    }

    /**
     * Shows points for a gift product, otherwise the price with the chosen modifiers; whole prices
     * drop the fraction.
     */
    private void showPrice() {
        if (countView != null) {
            countView.setText(String.valueOf(quantity));
        }
        // A non-zero points value marks a gift, priced in points times quantity.
        if (product.getPoints() != 0) {
            priceView.setText(product.getPoints() * quantity + " " + getString(R.string.points));
        } else {
            double sum = product.getPriceWithModifiers() * quantity;
            // For example, 150.0 × 2 gives 300.0 and shows "300 руб.", while 75.25 × 1 shows
            // "75.25 руб.".
            priceView.setText(sum - (int) sum == 0 ? String.format("%s руб.", (int) sum) : String.format("%s руб.", sum));
        }
    }

    /**
     * Single modifier rows change their counts in their own button handlers, which run after the
     * touch ends, so the price is refreshed once they have run.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The super call comes first, so the views get the event before the refresh is queued
        // behind it.
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            getWindow().getDecorView().post(priceUpdater);
        }
        return handled;
    }

    private void loadRemainders() {
        // The request is added with this activity, which lets onDestroy cancel it.
        queue.add(new RemaindersRequest(mContext, product.getId(), new Response.Listener<List<Remainder>>() {
            @Override
            public void onResponse(List<Remainder> response) {
                ListView listView = (ListView) findViewById(R.id.remainders_list);
                // Each stock row pairs the cached venues with the server's remainders.
                listView.setAdapter(new RemaindersAdapter(mContext, LoadedData.getVenues(mContext), response));
                Helper.setListViewHeightBasedOnChildren(listView, false);
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.remainders_title).setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The stock block stays hidden.
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_failed", "" + error);
            }
        }), this);
    }

    /**
     * Puts the product with its choices into the basket the way the menu's quick add does, then
     * keeps the choices for the menu and closes the page.
     */
    private void addToBasket() {
        // The subscription category is gated as in the menu.
        if ("1".equals(categoryId) && (PromoData.getDaysNumber(mContext) <= 0 || PromoData.getCupsNumber(mContext) == 0)) {
            if (!UserData.hasSubscription(mContext)) {
                startActivity(new Intent(mContext, SubscriptionBuyActivity.class));
                overridePendingTransition(R.anim.left, R.anim.stay);
            } else {
                SubscriptionDialogFragment.newInstance().show(getSupportFragmentManager(), SubscriptionDialogFragment.TAG);
            }
            return;
        }
        CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product);
        CurrentOrder order = OrderData.getCurrentOrder(mContext);
        // An empty basket starts as a new order.
        if (order == null) {
            order = new CurrentOrder();
        }
        if (product.getPoints() == 0) {
            order.addItem(item);
        } else {
            // Worked example: a balance of 100 with 70 already spent on basket gifts leaves 30
            // free, so a 40-point gift is refused.
            if (freePoints() < item.getPoints()) {
                pointsTooSmall();
                return;
            }
            order.addGifts(item);
            // Stores the basket's new gift total, which freePoints subtracts next time.
            GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
        }
        OrderData.setCurrentOrder(mContext, order);
        // Stores the chosen modifiers so the menu can offer them again.
        ModifiersChoiceDataBase.saveProduct(product, mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "product_added", product.getId());
        close();
    }

    /**
     * Replaces the basket line at the flat position (items, then gifts) with the edited one.
     */
    private void saveOrderItem() {
        CurrentOrder order = OrderData.getCurrentOrder(mContext);
        List<CurrentOrderItem> list = gifts ? order.getGifts() : order.getItems();
        // Worked example: with 3 items, flat position 4 is the gift at index 1.
        int index = gifts ? orderPosition - order.getItems().size() : orderPosition;
        if (gifts) {
            // The points of the line being replaced are free again.
            CurrentOrderItem old = list.get(index);
            // Worked example: with 10 free points and an old line of 20 × 1, there are 30 to
            // spend, so 15 × 2 passes and 15 × 3 is refused.
            if (freePoints() + old.getPoints() * old.getQuantity() < orderItem.getPoints() * quantity) {
                pointsTooSmall();
                return;
            }
        }
        // The whole line is replaced. Its modifier choices were already edited through the lists
        // it shares with product.
        orderItem.setQuantity(quantity);
        list.set(index, orderItem);
        if (gifts) {
            // The gift total is recomputed after the replacement, so the new cost is reserved.
            GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
        }
        OrderData.setCurrentOrder(mContext, order);
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "product_changed", orderItem.getItemID());
        close();
    }

    private int freePoints() {
        // Total gift balance minus the points already taken by gifts in the basket.
        return GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext);
    }

    private void pointsTooSmall() {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG).show();
    }

    private void close() {
        finish();
        // Uses the same slide-out transition as the back button.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "back_pressed", "");
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back, including its analytics event and transition.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the stock request so its listener cannot touch views after the page is gone.
        queue.cancelAll(this);
        super.onDestroy();
    }
}
