// Plain stand-in of Google Analytics (an analytics service, not rebuilt): the served 8.4.0 AAR
// needs play-services-basement 8.4.0, which cannot sit beside the 16.x one that location needs.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers; nothing is sent anywhere.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
