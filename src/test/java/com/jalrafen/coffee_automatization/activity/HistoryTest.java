/*
 * Checks the order history against the stub server. Orders placed through the app appear in the
 * history list, and a past order opens in its own activity, which shows its details, dials the
 * venue, repeats the order into the basket or cancels it with a reason. The venue's actions are
 * made by setting fields on the backend's stored order directly, and the tests then wait until the
 * screens reflect them. The last test bypasses the server and writes orders straight into the
 * local history database to map each status number to the texts shown.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order history, a past order's details, repeating and cancelling it. */
public class HistoryTest extends AppTest {

    @Test
    public void placedOrdersShowNewestFirstAndAPullShowsTheirStatus() {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        placeOrder(main);
        addFromMenu(main, "Круассан");
        placeOrder(main);
        // The history lists the newest order first, so index 1 heads the list and index 0 comes
        // after it.
        List<Store.Order> placed = backend.orders(UserData.getClientID(main));

        ListView list = history(main);
        assertEquals(row(main, placed.get(1), "Новый") + row(main, placed.get(0), "Новый"), texts(list));

        // the venue has made the first one
        placed.get(0).status = 1;
        // The pull refreshes from the server, and the wait covers the reply arriving before the
        // rows are compared.
        pull(main.findViewById(R.id.orders_history_swipe_layout));
        waitFor(() -> texts(list).contains("Готов"));
        assertEquals(row(main, placed.get(1), "Новый") + row(main, placed.get(0), "Готов"), texts(list));
    }

    @Test
    public void pastOrderShowsItsDetailsDialsTheVenueAndIsRepeated() {
        MainActivity main = startApp();
        addFromMenu(main, "Капучино");
        addFromMenu(main, "Капучино");
        addFromMenu(main, "Круассан");
        placeOrder(main);
        Store.Order placed = backend.orders(UserData.getClientID(main)).get(0);
        Venue venue = venue(main, placed.venueId);

        HistoryOrderActivity order = open(main, 0);
        View screen = order.findViewById(android.R.id.content);
        // The total comes from the lines: two Cappuccinos at 150 each make 300, plus a croissant
        // at 90, giving 390.
        assertEquals("#" + placed.number + "\nНовый\nНе оплачен\nГотов к " + Helper.dateString(new Date(placed.deliveryTime))
                + "\nКапучино\nОбъём: 250 мл\nx2\n150 руб.\nКруассан\nx1\n90 руб.\nИтого:\n 390 " + main.getString(R.string.rubles)
                + "\nТелефон\n" + venue.getCalledPhone() + "\nАдрес\n" + venue.getAddress() + "\nОтменить заказ\n", texts(screen));

        order.findViewById(R.id.phoneLayout).performClick();
        // The phone row starts a dial intent rather than a call, with the venue's called phone as
        // a tel: URI.
        Intent dial = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + venue.getCalledPhone(), dial.getDataString());

        // the basket was emptied by the order; the repeat fills it again
        assertTrue(shadowOf(order).clickMenuItem(R.id.action_repeat));
        // The repeat opens the main activity anew, and the basket is read from that new instance.
        MainActivity again = next(order, MainActivity.class).get();
        View basket = again.findViewById(R.id.container);
        settle(basket);
        assertTrue(texts(basket).contains("Капучино\nОбъём: 250 мл\nx2\n"));
        assertTrue(texts(basket).contains("Круассан\nx1\n"));
        assertEquals("390  руб.", ((TextView) basket.findViewById(R.id.totalSumLabel)).getText().toString());
    }

    @Test
    public void orderCancelledWithAReasonCannotBeCancelledAgain() {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        HistoryOrderActivity confirmation = placeOrder(main);
        Store.Order placed = backend.orders(UserData.getClientID(main)).get(0);

        HistoryOrderActivity order = open(main, 0);
        order.findViewById(R.id.cancelButton).performClick();
        // The dialog's other views are reached through the root view of the view that holds the
        // fourth reason row.
        View dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fourthLayout).getRootView();
        // The fourth reason row takes typed text and is sent as reason id 3, as the assertion
        // below shows.
        dialog.findViewById(R.id.fourthLayout).performClick();
        ((TextView) dialog.findViewById(R.id.reasonTextView)).setText("Передумал");
        dialog.findViewById(R.id.cancelDialogButton).performClick();
        // Status 2 is the cancelled-by-you state; the wait lasts until the server has it and the
        // screen has hidden its cancel button.
        waitFor(() -> placed.status == 2 && !order.findViewById(R.id.cancelButton).isShown());
        assertEquals(3, placed.reasonId);
        assertEquals("Передумал", placed.reasonText);
        assertEquals("Отменён вами", ((TextView) order.findViewById(R.id.orderStatus)).getText().toString());
        assertEquals("Не оплачен", ((TextView) order.findViewById(R.id.textViewPayment)).getText().toString());

        // the confirmation, still open on the new order, is refused
        confirmation.findViewById(R.id.cancelButton).performClick();
        // The first reason is tried on the older screen, which still shows a cancel button; the
        // server refuses it, and the stored reason id stays 3.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.firstLayout).performClick();
        waitFor(() -> "Этот заказ уже нельзя отменить".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, placed.reasonId);
        assertTrue(confirmation.findViewById(R.id.cancelButton).isShown());

        // back leads to the history, which shows it cancelled
        main.show(MainActivity.MENU);
        // Main was moved to the menu first, so finding the history list below shows that going
        // back switched main to the history.
        order.onBackPressed();
        assertTrue(order.isFinishing());
        // Resuming main reloads the history list, which then shows the cancelled status.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ListView list = (ListView) main.findViewById(R.id.container).findViewById(R.id.listView);
        shadowOf(list).populateItems();
        assertTrue(texts(list).contains("Отменён вами"));
    }

    @Test
    public void eachStatusShowsItsTextInTheHistoryAndOnTheOrder() throws Exception {
        MainActivity main = startApp();
        // Indexed by status number; status 4 is not tested, so its slot is null.
        String[] shown = {"Новый", "Готов", "Отменён вами", "Отменён кафе", null, "Подтверждён"};
        // a card order counts as paid unless cancelled; a ready one always does
        String[] paid = {"Оплачен", "Оплачен", "Не оплачен", "Не оплачен", null, "Оплачен"};
        for (int status : new int[]{0, 1, 2, 3, 5}) {
            // Each order gets id 70 plus its status and payment type 1, so its history row can be
            // found later as #70, #71, #72, #73 or #75.
            OrderHistory order = LoganSquare.parse("{\"order_id\":\"" + (70 + status) + "\",\"status\":" + status
                    + ",\"payment_type\":1,\"venue_id\":\"1\",\"items\":[]}", OrderHistory.class);
            OrdersHistoryDataBase.addOrderToHistoryDataBase(order, main);
            HistoryOrderActivity screen = Robolectric.buildActivity(HistoryOrderActivity.class,
                    new Intent(main, HistoryOrderActivity.class).putExtra("order", LoganSquare.serialize(order))).setup().get();
            assertEquals(shown[status], ((TextView) screen.findViewById(R.id.orderStatus)).getText().toString());
            assertEquals(paid[status], ((TextView) screen.findViewById(R.id.textViewPayment)).getText().toString());
            // Only a new order, status 0, keeps a cancel button.
            assertEquals(status == 0, screen.findViewById(R.id.cancelButton).isShown());
        }
        ListView list = history(main);
        for (int status : new int[]{0, 1, 2, 3, 5})
            assertTrue(texts(row(list, "#" + (70 + status))).contains("\n" + shown[status] + "\n"));
    }

    /** Opens the order in the given row of the history. */
    private static HistoryOrderActivity open(MainActivity main, int row) {
        ListView list = history(main);
        // Clearing earlier started activities, such as the confirmation opened by placing an
        // order, lets next find the activity this click starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(list).performItemClick(row);
        return next(main, HistoryOrderActivity.class).get();
    }

    /** The texts of a history row: number, sum, status, date, venue. */
    private static String row(MainActivity main, Store.Order order, String status) {
        // The sum is the order total plus the delivery price, cut to an int, so 390.0 and 0.0 give
        // "390".
        return "#" + order.number + "\n" + (int) (order.total + order.deliveryPrice) + " " + main.getString(R.string.rubles) + "\n" + status + "\n"
                + Helper.dateString(new Date(order.deliveryTime)) + "\n" + venue(main, order.venueId).getAddress() + "\n";
    }

    /**
     * Looks up a loaded venue by id, returning null when none matches.
     */
    private static Venue venue(MainActivity main, String id) {
        for (Venue venue : LoadedData.getVenues(main))
            if (venue.getId().equals(id))
                return venue;
        return null;
    }
}
