// Plain stand-in of Google Analytics (an analytics service, not rebuilt); see GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Takes the screen name and the hits and sends nothing.
 */
public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
