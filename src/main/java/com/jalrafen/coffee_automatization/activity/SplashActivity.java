/*
 * Starts the app. It fetches the company list, settles on a company, then loadData sends the
 * startup requests at once and polls static flags every 200 ms. Nothing here sets the flags true:
 * loadData resets them, and checkLoaded reads them from a main-thread Handler. Polling ends by
 * opening MainActivity with the launch extras, or by showing an error after the error flag is set
 * or 40 seconds pass. Retry starts again from the company request.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.ProxyAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Proxy;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AboutCompanyRequest;
import com.jalrafen.coffee_automatization.network.request.ClientEmailRequest;
import com.jalrafen.coffee_automatization.network.request.JsonGetRequest;
import com.jalrafen.coffee_automatization.network.request.MenuRequest;
import com.jalrafen.coffee_automatization.network.request.ModulesRequest;
import com.jalrafen.coffee_automatization.network.request.PaymentTypesRequest;
import com.jalrafen.coffee_automatization.network.request.ProxyRequest;
import com.jalrafen.coffee_automatization.network.request.RegisterRequest;
import com.jalrafen.coffee_automatization.network.request.VenuesRequest;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Launcher. Lets the user pick the company when the service has several, registers the device,
 * loads the company's data and passes on to MainActivity once the requests have set the flags
 * below. A loading error, or modules that never arrive, shows the error with a retry button.
 * Push extras are handed on to MainActivity.
 */
public class SplashActivity extends BaseAppCompatActivity {

    /**
     * The flags are public static so the request classes can set them, and volatile so the poll
     * sees writes made on other threads.
     */
    public static volatile boolean menuLoaded;
    public static volatile boolean shopsLoaded;
    public static volatile boolean deliveryTypesLoaded;
    public static volatile boolean modulesLoaded;
    /**
     * When set, the next poll shows the error instead of waiting for the other flags.
     */
    public static volatile boolean errorInMenuShopsInfoLoading;

    /**
     * Polling interval in milliseconds.
     */
    private static final long CHECK_PERIOD = 200;
    /**
     * Counted from loadingStarted, which is set in loadData.
     */
    private static final long LOADING_TIMEOUT = 40 * 1000;

    private Context mContext;
    private VolleyRequestQueue queue;
    private final Handler handler = new Handler();
    private long loadingStarted;

    private final Runnable checkLoaded = new Runnable() {
        @Override
        public void run() {
            // Error and timeout are checked before success, so an error wins even if every flag is
            // set. Neither branch reposts, so polling stops until a retry.
            if (errorInMenuShopsInfoLoading
                    || System.currentTimeMillis() - loadingStarted > LOADING_TIMEOUT) {
                showError();
            } else if (menuLoaded && shopsLoaded && deliveryTypesLoaded && modulesLoaded) {
                Intent intent = new Intent(mContext, MainActivity.class);
                // Push payload extras reach MainActivity unchanged.
                if (getIntent().getExtras() != null)
                    intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                finish();
            } else {
                handler.postDelayed(this, CHECK_PERIOD);
            }
        }
    };

    /**
     * Only logs the error; the gifts request sets no flag, so a gifts failure does not block
     * startup.
     */
    private final Response.ErrorListener ignoreError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_splash);
        // The application context keeps the shared queue from holding this activity.
        queue = VolleyRequestQueue.getInstance(getApplicationContext());
        AnalyticsTracker.sendScreen(mContext, R.string.startScreen);
        findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "retry_pressed", "");
                // A retry goes back to the company request, not straight to loadData.
                chooseCompany();
            }
        });
        chooseCompany();
    }

    @Override
    protected void onDestroy() {
        // Stops the poll so it cannot start MainActivity or change views after this activity is
        // destroyed.
        handler.removeCallbacks(checkLoaded);
        super.onDestroy();
    }

    /**
     * With several companies the list is shown and loading starts with the one tapped; a single
     * company is taken without asking.
     */
    private void chooseCompany() {
        showProgress();
        queue.add(new ProxyRequest(mContext, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer count) {
                final List<Proxy> companies = ProxyData.getProxyList(mContext);
                // With exactly one company it is selected silently. With none, no selection is
                // written and loading goes ahead.
                if (count == 1) {
                    ProxyData.setSelectedCompany(mContext, companies.get(0).getNamespace());
                }
                if (count <= 1) {
                    loadData();
                    return;
                }
                // With two or more companies, loading waits until the user taps one.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                ListView list = (ListView) findViewById(R.id.listView);
                list.setVisibility(View.VISIBLE);
                list.setAdapter(new ProxyAdapter(mContext, companies));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ProxyData.setSelectedCompany(mContext, companies.get(position).getNamespace());
                        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "company_click",
                                companies.get(position).getName());
                        showProgress();
                        loadData();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the company list fails, loading still goes ahead with whatever company is
                // already stored.
                loadData();
            }
        }));
    }

    private void loadData() {
        // The flags are reset so a retry waits for fresh results instead of reusing the last run.
        menuLoaded = false;
        shopsLoaded = false;
        deliveryTypesLoaded = false;
        modulesLoaded = false;
        errorInMenuShopsInfoLoading = false;

        Location location = lastLocation();
        // Without a location, 0,0 is sent to the venues request and the stored coordinates are
        // left as they were.
        double lat = 0, lon = 0;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            UserData.setCurrentLatitude(mContext, lat);
            UserData.setCurrentLongitude(mContext, lon);
        }

        queue.add(new RegisterRequest(mContext));
        queue.add(new AboutCompanyRequest(mContext));
        queue.add(new ModulesRequest(mContext));
        queue.add(new PaymentTypesRequest(mContext));
        queue.add(new VenuesRequest(mContext, lat, lon));
        queue.add(new MenuRequest(mContext));
        queue.add(new ClientEmailRequest(mContext));
        queue.add(new JsonGetRequest(mContext, Constants.GIFTS_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Optional groups start on "nothing", as in the menu.
                try {
                    List<Product> gifts = LoganSquare.parseList(response.optJSONArray("items").toString(), Product.class);
                    // Gifts get the same default choices as the menu before being cached.
                    MenuRequest.setDefaultChoices(gifts);
                    LoadedData.setGifts(mContext, LoganSquare.serialize(gifts, Product.class));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, ignoreError));

        loadingStarted = System.currentTimeMillis();
        // Removing any pending poll first keeps a retry from running two polls at once.
        handler.removeCallbacks(checkLoaded);
        handler.postDelayed(checkLoaded, CHECK_PERIOD);
    }

    private Location lastLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // GPS comes first, then the network provider. A missing location permission throws
            // SecurityException, which is treated as no location.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Hides the error message, retry button and company list while a request is running.
     */
    private void showProgress() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.message).setVisibility(View.GONE);
        findViewById(R.id.retryButton).setVisibility(View.GONE);
        findViewById(R.id.listView).setVisibility(View.GONE);
    }

    /**
     * Leaves the company list hidden, because showProgress already hid it before loadData started.
     */
    private void showError() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.message).setVisibility(View.VISIBLE);
        findViewById(R.id.retryButton).setVisibility(View.VISIBLE);
        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "loading_failed", "");
    }
}
