// Plain stand-in for the Simple Facebook library (com.sromku:simple-fb), which no registry here serves.
// Only the members the app calls; nothing is sent to Facebook.
package com.sromku.simple.fb.listeners;

/**
 * Publish callbacks; each does nothing unless overridden.
 */
public abstract class OnPublishListener {
    public void onComplete(String response) {
    }

    public void onFail(String reason) {
    }
}
