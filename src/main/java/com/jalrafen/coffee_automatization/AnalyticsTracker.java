/*
 * Reports purchases, events, screen views, timings and user dimensions to Google Analytics through
 * the shared Tracker held by the ApplicationClass singleton. Each method fetches that tracker and
 * sends one or more hits. The context is used only to resolve string resource IDs into category
 * and screen names. Methods that call setScreenName leave the tracker's screen set, so later hits
 * from anywhere in the app carry that screen until another call changes it.
 */
package com.jalrafen.coffee_automatization;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;

import java.util.List;

/**
 * Tracker of actions (used for Google Analytics)
 */
public class AnalyticsTracker {
    /**
     * Sends transaction report
     *
     * @param ctx   Activity's context
     * @param order Order to report
     */
    public static void sendTransaction(Context ctx, CurrentOrder order) {
        Tracker tracker = ApplicationClass.getInstance().getTracker();
        // Sends a single transaction hit in RUB whose revenue is the order total, with tax and
        // shipping fixed at zero. The venue ID is sent as the affiliation.
        tracker.send(new HitBuilders.TransactionBuilder()
                .setTransactionId(order.getOrderID())
                .setAffiliation(order.getVenueID())
                .setRevenue(order.getTotal())
                .setTax(0)
                .setShipping(0)
                .setCurrencyCode("RUB")
                .build());

        List<CurrentOrderItem> listOfItems = order.getItems();
        // Sends one item hit per order line. Each hit reuses the order ID so the items attach to
        // the transaction sent above, and every item uses the fixed category "base".
        for (int i = 0; i < listOfItems.size(); i++) {
            CurrentOrderItem item = listOfItems.get(i);
            tracker.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(order.getOrderID())
                    .setName(item.getTitle())
                    .setSku(item.getItemID())
                    .setCategory("base")
                    .setPrice(item.getPrice())
                    .setQuantity(item.getQuantity())
                    .setCurrencyCode("RUB")
                    .build());
        }
    }

    /**
     * Sends event report
     *
     * @param ctx        Activity's context
     * @param categoryId String ID of event category (also sent as screen's name)
     * @param action     Performed action
     * @param label      Optional label
     */
    public static void sendEvent(Context ctx, int categoryId, String action, String label) {
        Tracker tracker = ApplicationClass.getInstance().getTracker();
        // The screen name is set before the event is sent so the event is attributed to that
        // screen. The same resource string also serves as the event category.
        tracker.setScreenName(ctx.getString(categoryId));
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(ctx.getString(categoryId))
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Sends screen name
     *
     * @param ctx      Activity's context
     * @param screenID String ID of screen's name
     */
    public static void sendScreen(Context ctx, int screenID) {
        Tracker tracker = ApplicationClass.getInstance().getTracker();
        tracker.setScreenName(ctx.getString(screenID));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sends a timing hit under the resolved category. It uses an empty variable name and takes the
     * time value as given, without converting units.
     */
    public static void sendTime(Context ctx, int categoryId, long time, String label) {
        Tracker tracker = ApplicationClass.getInstance().getTracker();
        tracker.setScreenName(ctx.getString(categoryId));
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(ctx.getString(categoryId))
                .setValue(time)
                .setVariable("")
                .setLabel(label)
                .build()
        );
    }

    public static void sendDimension(Context ctx, int categoryId, String userID, String phone,String name, String mail){
        Tracker tracker = ApplicationClass.getInstance().getTracker();
        tracker.setScreenName(ctx.getString(categoryId));
        // Attaches the user's ID, phone, name and mail as custom dimensions 1 to 4 to a
        // screen-view hit. These indices must match the dimension slots defined in the analytics
        // property.
        tracker.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(1, userID)
                .setCustomDimension(2, phone)
                .setCustomDimension(3, name)
                .setCustomDimension(4, mail)
                .build()
        );
    }
}
