/*
 * Turns incoming push broadcasts into local order updates and on-screen notifications. onReceive
 * parses the JSON under KEY_PUSH_DATA. A push without an order id gets a plain notification and
 * stops there. A review push (type 3) takes its order id from the nested "review" object. Any
 * other push writes its new status into the stored order history, plus a delivery time or refresh
 * requests depending on that status. The user's notification flag then decides whether the push is
 * shown, while a "push_received" event is sent either way.
 */
package com.jalrafen.coffee_automatization.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PromoRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ParsePushBroadcastReceiver {

    /**
     * Static, so the queue fetched on the first broadcast is reused by every later receiver
     * instance.
     */
    private static VolleyRequestQueue queue;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (queue == null) {
            queue = VolleyRequestQueue.getInstance(context);
        }
        Helper.logError("got it " + intent.toString());
        if (intent.getExtras() != null) {
            try {

                if (intent.getExtras().containsKey(KEY_PUSH_DATA)) {
                    Log.d("TAGG", intent.getStringExtra(KEY_PUSH_DATA));
                    JSONObject json = new JSONObject(intent.getExtras().getString(
                            KEY_PUSH_DATA));
                    Helper.logError(json.toString());
                    String head = json.optString("head");
                    String text = json.optString("text");
                    String orderId;
                    // Stays -1 for every push except review pushes, and is handed on as the
                    // notification's push type.
                    int pushType = -1;
                    if (json.has("type") && json.getInt("type") == 3) {
                        pushType = 3;
                        // If "review" is absent, optJSONObject returns null; the
                        // NullPointerException is caught below and nothing is shown.
                        orderId = json.optJSONObject("review").optString("order_id");
                    } else {
                        orderId = json.optString("order_id");
                        // Pushes with no order id show a simple notification whatever the user's
                        // notification flag, and skip the analytics below.
                        if (TextUtils.isEmpty(orderId)) {
                            NotificationUtil.showSimpleNotification(context, head, text);
                            return;
                        }

                        // optInt gives 0 when "order_status" is missing, so such a push takes the
                        // case 0 path.
                        int status = json.optInt("order_status");
                        // Kept as is when no stored order has this id, so the updates below get an
                        // order carrying only its id and status.
                        OrderHistory order = new OrderHistory();
                        List<OrderHistory> historyOrders = OrdersHistoryDataBase.readHistoryFromDataBase(context);
                        for (OrderHistory orderHistory : historyOrders) {
                            if (orderHistory.getOrderID().equals(orderId)) {
                                order = orderHistory;
                                break;
                            }
                        }

                        order.setOrderID(orderId);
                        order.setStatus(status);

                        switch (status) {
                            case 0:
                                if (json.has("time_str")) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = null;
                                    try {
                                        // Parsed in the device's default time zone; an unparseable
                                        // string is only logged, and the status update below still
                                        // runs.
                                        date = formatter.parse(json.opt("time_str").toString());
                                        order.setDeliveryTime(date.getTime());
                                        OrdersHistoryDataBase.updateTimeHistoryDataBase(order, context);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                break;
                            case 1:
                            case 5:
                                // Statuses 1 and 5 queue a wallet balance refresh and a promo
                                // refresh; falling through into default only breaks.
                                queue.add(new WalletBalanceRequest(context));
                                queue.add(new PromoRequest(context));
                            default:
                                break;
                        }
                        OrdersHistoryDataBase.updateStatusHistoryDataBase(order, context);
                    }
                    // The flag gates both the screen report and the notification, but not the
                    // push_received event sent between them.
                    boolean needShowNotifications = UserData.getNotificationsFlag(context);
                    if (needShowNotifications) {
                        AnalyticsTracker.sendScreen(context, R.string.pushScreen);
                    }
                    AnalyticsTracker.sendEvent(context, R.string.pushScreen, "push_received", "" + text);
                    if (needShowNotifications) {
                        NotificationUtil.showParseNotification(context, head, text, orderId, pushType);
                    }
                    Log.d("TAGG", "VSE NORM");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("TAGG", "NEVSE NORM");
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.d("TAGG", "NEVSE NORM");
            }
        }
    }

    /**
     * Both hooks only delegate to the base class.
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
    }

}
