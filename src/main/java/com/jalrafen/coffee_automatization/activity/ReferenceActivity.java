/*
 * Shows a reference screen as a list of three rows: payment rules, about the company and about the
 * app. onCreate builds SettingsMenuItem objects, each carrying its own click listener, hands them
 * to a SettingsAdapter and routes list taps back to that listener. Two rows open a web view dialog
 * for a URL constant and one starts AboutCompanyActivity; each tap also sends an analytics event.
 * Leaving by the Back key or the home arrow stores MainActivity.SETTINGS in
 * ActivitiesCommunicationData and plays a slide-right exit.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.SettingsAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ReferenceActivity extends BaseAppCompatActivity{

    private ListView listViewSettings;

    @Override
    public void onBackPressed(){
        // Records MainActivity.SETTINGS as the from-fragment value before finishing, so code that
        // reads ActivitiesCommunicationData afterwards sees SETTINGS.
        ActivitiesCommunicationData.setFromFragment(ReferenceActivity.this, MainActivity.SETTINGS);
        super.onBackPressed();
        // Must follow super.onBackPressed(): it replaces the finish transition with R.anim.stay
        // for the screen coming back and R.anim.right for this one.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_listview_frame_layout);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Only flavors whose name contains "demo" tint the action bar and status bar with the
        // company's action colour at runtime; other flavors keep the theme colours.
        if(BuildConfig.FLAVOR.contains("demo")) {
            // parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else.
            int color = Color.parseColor(CompanyData.getActionColor(this));
            ColorDrawable colorDrawable = new ColorDrawable(color);
            ColorDrawable transparentDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            // The solid colour is the bottom layer and the transparent one is drawn over it, so
            // the bar shows the plain company colour.
            LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, transparentDrawable });
            getSupportActionBar().setBackgroundDrawable(ld);
            Window window = getWindow();

            // The window has to draw the system bar backgrounds and must not be translucent for
            // setStatusBarColor below to have a visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Window.setStatusBarColor exists only from API 21, so older devices keep the default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }

        listViewSettings = (ListView) findViewById(R.id.listView);

        TextView clientNumber = (TextView) findViewById(R.id.client_id_text_view);

        // The client number view in the shared layout is not used on this screen.
        clientNumber.setVisibility(View.GONE);

        // Starts empty; the rows are added with addAll once all three items are built.
        SettingsAdapter adapter = new SettingsAdapter(this, new ArrayList<SettingsMenuItem>());

        List<SettingsMenuItem> items = new ArrayList<>();

        // Each SettingsMenuItem holds its own listener, which the item click handler below calls,
        // so adding a row needs no change to that handler.
        items.add(new SettingsMenuItem(getString(R.string.paymentRules), 0, R.drawable.nal_settings
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                           Helper.dialogWebView(ReferenceActivity.this, Constants.PAYMENT_RULES_URL, getLayoutInflater());
                AnalyticsTracker.sendEvent(ReferenceActivity.this, R.string.settingsScreen, "payment_rules_show", "");
            }
        }));

        items.add(new SettingsMenuItem(getString(R.string.about_company), 0, R.drawable.about_settings
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReferenceActivity.this, AboutCompanyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left, R.anim.stay);

                AnalyticsTracker.sendEvent(ReferenceActivity.this, R.string.settingsScreen, "about_company_show", "");
            }
        }));

        items.add(new SettingsMenuItem(getString(R.string.aboutApp), 0, R.drawable.about_settings
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Helper.dialogWebView(ReferenceActivity.this, Constants.ABOUT_URL, getLayoutInflater());
                AnalyticsTracker.sendEvent(ReferenceActivity.this, R.string.settingsScreen, "about_app_show", "");
            }
        }));


        adapter.addAll(items);

        listViewSettings.setAdapter(adapter);

        // Dispatches a tap to the listener of the item at that position and passes it the row
        // view; positions 0 to 2 are payment rules, about company and about app, in insertion
        // order.
        listViewSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ((SettingsMenuItem)parent.getAdapter().getItem(position)).getOnClickListener().onClick(view);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivitiesCommunicationData.setFromFragment(ReferenceActivity.this, MainActivity.SETTINGS);
                // Repeats the onBackPressed steps but calls the superclass directly, so the home
                // arrow and the Back key leave the screen the same way.
                super.onBackPressed();
                overridePendingTransition(R.anim.stay, R.anim.right);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
