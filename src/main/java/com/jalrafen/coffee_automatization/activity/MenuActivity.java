/*
 * Shows the menu as one pager page per category, with linked tabs and a button that jumps to the
 * current order. onCreate picks the category list from the launching intent: an explicit list, or
 * a gift list wrapped into one made-up category. Failing both, it uses the menu stored for the
 * build flavor. It hands the list to the pager adapter and links the tabs to the pager.
 * setUpActionBar depends on the toolbar field already being set, and updateToolbar refreshes the
 * order total at creation and again on every resume.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.Info;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseAppCompatActivity {
    /**
     * Список категорий меню.
     */
    public static final String CATEGORIES_ARG = "CATEGORIES_ARG";

    /**
     * Список подарков, показывается одной категорией.
     */
    public static final String GIFTS_ARG = "GIFTS_ARG";

    /**
     * Это позиция в {@link #CATEGORIES_ARG}, которую нужно открыть.
     */
    public static final String SELECTED_CATEGORY_ARG = "SELECTED_CATEGORY_ARG";

    public static final String CATEGORY_ARG = "CATEGORY_ARG";
    private ViewPager viewPager;

    private Toolbar toolbar;
    private MenuFragmentStatePagerAdapter adapter;

    /**
     * Categories shown as pages; the category click listener also reads it for analytics labels,
     * so its indices are category indices, not page indices.
     */
    private List<Category> menu;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_test);

        // Kept so the anonymous listeners below can pass the activity as a Context.
        mContext = this;

        // Must be assigned before setUpActionBar, which installs it as the action bar and then
        // looks up the order-total view inside it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setUpActionBar();

        // Only the first matching branch sets menu: an explicit category list wins over a gift
        // list, which wins over the flavor's stored menu.
        if (getIntent().hasExtra(CATEGORIES_ARG)) {
            menu = getIntent().getParcelableArrayListExtra(CATEGORIES_ARG);
        } else if (getIntent().hasExtra(GIFTS_ARG)) {
            // The gifts become a single category titled with the localized gifts string, so the
            // pager shows exactly one page.
            menu = new ArrayList<>();
            Category gifts = new Category();
            gifts.items = getIntent().getParcelableArrayListExtra(GIFTS_ARG);
            gifts.info = new Info();
            gifts.info.title = getString(R.string.gifts);
            menu.add(gifts);
        } else if (BuildConfig.FLAVOR.contains("cosmotheca")) {
            menu = MenuStoring.getInstance().getMenu().getMenu();
        } else {
            menu = LoadedData.getMenu(mContext).getMenu();
        }

        viewPager = (ViewPager) findViewById(R.id.test_viewpager);
        if (adapter == null) {
            adapter = new MenuFragmentStatePagerAdapter(getSupportFragmentManager(), mContext, menu, new CategoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Pages are shifted by one from category indices here: clicking category 2
                    // opens page 3.
                    viewPager.setCurrentItem(position + 1);
                    AnalyticsTracker.sendEvent(mContext, R.string.categoriesScreen, "category_click", menu.get(position).getInfo().getTitle() + "," + position);
                }
            });
        }
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.test_tablayout);
        // With fewer than four categories the tabs are fixed so they share the width; otherwise
        // the mode set in the layout stays.
        if (menu.size() < 4) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.setupWithViewPager(viewPager);

        // A separate boolean "gifts" extra, distinct from GIFTS_ARG, hides the tab strip.
        if (getIntent().getBooleanExtra("gifts", false)) {
            tabLayout.setVisibility(View.GONE);
        }

        if (BuildConfig.FLAVOR.contains("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(this));
            tabLayout.setBackgroundColor(color);
        }


        int intExtra = getIntent().getIntExtra(SELECTED_CATEGORY_ARG, -1);
        // The requested index shifts by one when the adapter adds a leading page, and a missing
        // extra (-1) clamps to 0. With a leading page, no extra gives max(0, -1+1)=0 and index 2
        // gives page 3; without one, no extra gives max(0, -1)=0.
        int pos = Math.max(0, intExtra + (adapter.hasExtraCategoryFragment()?1:0));
        // An index past the last page (category count plus any leading page) falls back to the
        // first page instead of selecting an item that does not exist.
        if (pos >= menu.size() + (adapter.hasExtraCategoryFragment()?1:0)) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(pos);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Matches the tab strip to the action bar's elevation, which setUpActionBar set to 0,
            // so they read as one surface; setElevation exists only from Lollipop.
            tabLayout.setElevation(getSupportActionBar().getElevation());
        }
        AnalyticsTracker.sendScreen(mContext, R.string.menuScreen);
    }


    /**
     * Wires the order button to return to MainActivity. It installs the toolbar as the action bar
     * with an up arrow, and in demo flavors tints the toolbar include and the status bar with the
     * company action color.
     */
    private void setUpActionBar() {
        RelativeLayout orderLayout = (RelativeLayout) findViewById(R.id.order_layout);
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity instead of stacking a new one
                // above it; the order_fragment extra goes along with it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("order_fragment", true);
                overridePendingTransition(R.anim.right, R.anim.stay);
                startActivity(intent);
                AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "order_pressed", "");
                // Closes this screen after starting MainActivity; through the override below this
                // also logs a back_pressed event.
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        if (BuildConfig.FLAVOR.contains("demo")) {
            // Color.parseColor throws IllegalArgumentException if the stored action color string
            // is not a parsable color.
            int color = Color.parseColor(CompanyData.getActionColor(this));
            findViewById(R.id.include).setBackgroundColor(color);

            Window window = getWindow();
            // Drawing system bar backgrounds and clearing translucent status are both needed for
            // setStatusBarColor to show the color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }
        updateToolbar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "back_pressed", "");
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    /**
     * Shows the current order's full price cast to int, dropping any fraction, followed by a fixed
     * suffix. The text is cleared when there is no order or the price is 0, and nothing happens if
     * the toolbar has no order_items view.
     */
    private void updateToolbar() {
        CurrentOrder currentOrder = OrderData.getCurrentOrder(mContext);

        TextView orderSumToolbar = (TextView) toolbar.findViewById(R.id.order_items);
        if (orderSumToolbar != null) {
            if (currentOrder == null || currentOrder.getFullPrice() == 0) {
                orderSumToolbar.setText("");
            } else {
                orderSumToolbar.setText((int) currentOrder.getFullPrice() + " \u0440\u0443\u0431.");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so back_pressed is logged as well as
            // back_arrow_pressed.
            case android.R.id.home: {
                onBackPressed();
                AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "back_arrow_pressed", "");
                overridePendingTransition(R.anim.stay, R.anim.right);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the total on return, since the order may have changed on another screen while
        // this one was paused.
        updateToolbar();
    }
}
