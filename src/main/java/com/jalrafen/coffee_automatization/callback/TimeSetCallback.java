package com.jalrafen.coffee_automatization.callback;

/**
 * Told when an order time is chosen: the time in milliseconds, or -1 when a slot was chosen and
 * the time is to be read from UserData.getTimestamp.
 */
public interface TimeSetCallback {
    void timeSet(long timeInMillis);
}
