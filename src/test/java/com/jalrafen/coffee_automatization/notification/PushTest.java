/*
 * Status and company pushes go in as JSON strings through push(), and the notifications are looked
 * up by id: an order's status push uses the hashCode of its order_id, a push without an order the
 * hashCode of its text. tap() starts the app from a notification's saved intent and returns the
 * main screen, from which the tests follow on to the order or read the dialog.
 */
package com.jalrafen.coffee_automatization.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes about an order's status, and the company's own. */
public class PushTest extends AppTest {

    @Test
    public void statusPushUpdatesTheHistoryAndLeadsToTheOrder() throws Exception {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        placeOrder(main);
        // The order just placed, as the backend holds it for this client.
        Store.Order placed = backend.orders(UserData.getClientID(main)).get(0);

        // the venue moves the time, then has it ready
        String later = "2031-05-04 13:30:00";
        // Status 0 with time_str moves the ready time; the next push, status 1, makes the order
        // "Готов", and the history row shows that status followed by the moved time as
        // Helper.dateString formats it.
        push(main, "{\"head\":\"Пирогерия\",\"text\":\"Заказ будет готов в 13:30\",\"order_id\":\"" + placed.orderId
                + "\",\"order_status\":0,\"time_str\":\"" + later + "\"}");
        push(main, "{\"head\":\"Пирогерия\",\"text\":\"Заказ готов\",\"order_id\":\"" + placed.orderId + "\",\"order_status\":1}");
        assertTrue(texts(history(main)).contains("\nГотов\n" + Helper.dateString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(later)) + "\n"));

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(placed.orderId.hashCode());
        assertEquals("Пирогерия", shadowOf(shown).getContentTitle());
        assertEquals("Заказ готов", shadowOf(shown).getContentText());
        // Tapping the status notification leads to HistoryOrderActivity for that order, showing
        // "#" plus its number and the new status.
        HistoryOrderActivity order = next(tap(shown), HistoryOrderActivity.class).get();
        assertEquals("#" + placed.number, ((TextView) order.findViewById(R.id.orderNumber)).getText().toString());
        assertEquals("Готов", ((TextView) order.findViewById(R.id.orderStatus)).getText().toString());
        // back goes up to the history
        order.onBackPressed();
        // Back from the order starts MainActivity showing the order history layout.
        assertNotNull(next(order, MainActivity.class).get().findViewById(R.id.orders_history_swipe_layout));
    }

    @Test
    public void pushWithoutAnOrderShowsItsTextOnTheOrderScreen() {
        MainActivity main = startApp();
        push(main, "{\"head\":\"Пирогерия\",\"text\":\"Сегодня пироги со скидкой\"}");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no order_id, the notification's id comes from its text's hashCode.
        MainActivity opened = tap(shadowOf(nm).getNotification("Сегодня пироги со скидкой".hashCode()));
        assertNotNull(opened.findViewById(R.id.continueButton));
        // The push's head and body show in the latest alert dialog, in its head and body views.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Пирогерия", ((TextView) dialog.findViewById(R.id.head)).getText().toString());
        assertEquals("Сегодня пироги со скидкой", ((TextView) dialog.findViewById(R.id.body)).getText().toString());
    }

    /** Taps the notification: the app starts from the splash with its extras and hands on to the main screen. */
    private static MainActivity tap(Notification notification) {
        return startApp(shadowOf(notification.contentIntent).getSavedIntent());
    }
}
