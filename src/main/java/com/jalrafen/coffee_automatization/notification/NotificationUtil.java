/*
 * Posts notifications whose tap opens SplashActivity with the push's head, body and markers as
 * extras, and logs a "push_showed" analytics event for each one. The two builders differ only in
 * their ids. Order notifications use the order id's hash both as notification id and as
 * pending-intent request code, so a newer push for the same order replaces the older one. Simple
 * notifications use the body's hash as id and all share request code 0.
 */
package com.jalrafen.coffee_automatization.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

class NotificationUtil
{
    public static void showParseNotification(Context context, String head, String body, String orderID, int pushType)
    {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("from_push", true);
        notificationIntent.putExtra("push_body", body);
        notificationIntent.putExtra("push_head", head);
        notificationIntent.putExtra("order_id", orderID);
        // -1 for ordinary order pushes and 3 for review pushes, as set by the receiver.
        notificationIntent.putExtra("push_type", pushType);
        // The request code is the notification's id, so FLAG_CANCEL_CURRENT only cancels the tap
        // intent of an earlier notification for the same order, which this one replaces.
        PendingIntent contentIntent = PendingIntent.getActivity(context, orderID.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent)
                // Set required fields, including the small icon, the
                // notification title, and text.
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(context.getString(R.string.appName))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(head)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setVibrate(new long[]{500, 500});
        // Uses the same hash as the request code above; posting again with an equal id updates the
        // existing notification instead of adding a new one.
        nm.notify(orderID.hashCode(), builder.build());
        AnalyticsTracker.sendEvent(context, R.string.pushScreen, "push_showed", "" + body);
    }

    public static void showSimpleNotification(Context context, String head, String body)
    {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("from_push", true);
        notificationIntent.putExtra("push_body", body);
        notificationIntent.putExtra("push_head", head);
        // Every simple notification uses request code 0 and the same target activity, so
        // FLAG_CANCEL_CURRENT cancels the tap intent of whichever simple notification came before.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent)
                // Set required fields, including the small icon, the
                // notification title, and text.
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(context.getString(R.string.appName))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(head)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setVibrate(new long[]{500, 500});
        // Pushes with identical bodies share an id and replace each other; different bodies stack
        // as separate notifications.
        nm.notify(body.hashCode(), builder.build());
        AnalyticsTracker.sendEvent(context, R.string.pushScreen, "push_showed", "" + body);
    }

}
