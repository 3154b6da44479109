// Plain stand-in for the Simple Facebook library (com.sromku:simple-fb), which no registry here serves.
// Only the members the app calls; nothing is sent to Facebook.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

/**
 * Never logged in: publish reports the missing login to the listener, as the library does.
 */
public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration;

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook();
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener onPublishListener) {
        onPublishListener.onFail("You are not logged in");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
