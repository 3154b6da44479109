/*
 * Shows the menu as tabs, one pager page per entry of the loaded menu list plus whatever the pager
 * adapter adds. onCreate takes the menu from MenuStoring for the coffeeshopb flavor or from
 * LoadedData otherwise and builds the pager adapter. onCreateView finds the views, and
 * onViewCreated links pager, tabs and the order layout's click handler. The host activity must
 * implement OnOrderBasketClickListener, which receives taps on the order layout, and onResume
 * refreshes the order total.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.util.MenuStoring;

public class MenuSlidePagerFragment extends Fragment implements View.OnClickListener {

    private Context mContext;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MenuFragmentStatePagerAdapter adapter;

    private TextView orderSumToolbar;
    private RelativeLayout orderLayout;
    private OnOrderBasketClickListener callback;

    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The activity's layout must already contain the shadow view; it is hidden while this
        // fragment is built.
        getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);

        // build flavor check
        if (BuildConfig.FLAVOR.contains("coffeeshopb")) {
            menu = MenuStoring.getInstance().getMenu();
        } else {
            menu = LoadedData.getMenu(mContext);
        }
        // A category tap moves the pager to its position plus one, e.g. position 2 selects pager
        // page 3.
        adapter = new MenuFragmentStatePagerAdapter(getChildFragmentManager(), mContext, menu.getMenu(), new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                viewPager.setCurrentItem(position + 1);
                AnalyticsTracker.sendEvent(mContext, R.string.categoriesScreen, "category_click", menu.getMenu().get(position).getInfo().getTitle() + "," + position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_menu_test, container, false);

        orderSumToolbar = (TextView) getActivity().findViewById(R.id.order_items);
        orderLayout = (RelativeLayout) getActivity().findViewById(R.id.order_layout);

        viewPager = (ViewPager) rootView.findViewById(R.id.test_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.test_tablayout);
        // build flavor check
        if (BuildConfig.FLAVOR.contains("demo")) {
            // The demo flavor paints the tab strip with the company action color.
            int color = Color.parseColor(CompanyData.getActionColor(getActivity()));
            tabLayout.setBackgroundColor(color);
        }
        return rootView;
    }

    private void setUpPromoView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setAdapter(adapter);

        // With fewer than four categories fixed mode spreads the tabs evenly; otherwise the
        // layout's mode stays.
        if (menu.getMenu().size() < 4)
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        setUpPromoView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tabs get the action bar's elevation so both sit at one height; requires a support
            // action bar.
            tabLayout.setElevation(((AppCompatActivity) getActivity()).getSupportActionBar().getElevation());
        }
        orderLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement the listener.
        callback = (OnOrderBasketClickListener) activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "order_pressed", "");
        callback.onOrderBasketClick();
    }

    /**
     * Rereads the stored order on each call and shows only the truncated full price, e.g. 249.9
     * gives "249 руб.", with no item count.
     */
    private void updateToolbar() {
        CurrentOrder currentOrder = OrderData.getCurrentOrder(getActivity());
        if (orderSumToolbar != null) {
            orderLayout.setVisibility(View.VISIBLE);
            if (currentOrder != null && (currentOrder.getFullPrice() != 0)) {
                orderSumToolbar.setText((int)currentOrder.getFullPrice() + " руб.");
            } else {
                orderSumToolbar.setText("");
            }
        }
    }
}
