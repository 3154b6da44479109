package com.jalrafen.coffee_automatization;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalrafen.Finals;
import com.parse.Parse;

/**
 * The application: keeps itself as a singleton for AnalyticsTracker, holds the analytics tracker
 * and sets up Parse (pushes) against the backend.
 */
public class ApplicationClass extends Application {

    /** The company's analytics property is not known; this placeholder id only names the tracker. */
    private static final String TRACKING_ID = "UA-0000000-0";

    private static ApplicationClass mInstance;
    /** Parse may be set up only once per process. */
    private static boolean mParseInitialized;

    private Tracker mTracker;

    public static ApplicationClass getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        if (!mParseInitialized) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(BuildConfig.FLAVOR)
                    .server(Finals.BASE_URL + "/parse/")
                    .build());
            mParseInitialized = true;
        }
    }

    /**
     * Created on first use.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        return mTracker;
    }
}
