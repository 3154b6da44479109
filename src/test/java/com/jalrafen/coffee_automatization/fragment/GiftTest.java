/*
 * Walks the gifts screen: picking a gift in SharedItemsActivity, entering the recipient, binding
 * and choosing a card, then paying and sending. The picker's result is handed back to the main
 * screen with receiveResult, as the platform does once the picker finishes. Billing is switched
 * per step with setBilling and reset after each test. The size of backend.gifts() is compared
 * before and after a payment to tell whether a gift was recorded, and each failing step is checked
 * by the toast it shows.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SharedItemsActivity;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A gift for a friend, paid with a bound card. */
public class GiftTest extends AppTest {

    @After
    public void unpaid() {
        backend.setBilling(null);
    }

    @Test
    public void giftPaidOpensSmsWithItsLinkUnpaidShowsRefusal() throws Exception {
        MainActivity main = begin();
        main.findViewById(R.id.nav_presents).performClick();
        TextView button = (TextView) main.findViewById(R.id.continueButton);
        // The continue button's text changes once a gift is picked, moving the screen from
        // choosing to giving.
        assertEquals("ВЫБРАТЬ ПОДАРОК", button.getText().toString());
        pick(main, openPicker(main));
        assertEquals("ПОДАРИТЬ", button.getText().toString());
        ((EditText) main.findViewById(R.id.name)).setText("Аня");
        ((EditText) main.findViewById(R.id.phone)).setText("+7 900 000-11-22");

        backend.setBilling((client, purpose, amount) -> true);
        main.findViewById(R.id.payment).performClick();
        // Option 2 of the payment chooser leads to the bank page while no card is bound. Once the
        // card is bound, it is option 0, which is chosen next.
        choosePayment(2);
        bankPage(main, "4111 1111 1111 1111");
        waitFor(() -> "Карта привязана успешно".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.payment).performClick();
        choosePayment(0);
        assertEquals("Visa ...1111", ((TextView) main.findViewById(R.id.payment)).getText().toString());

        // The count taken before paying shows that the refused payment recorded no gift, and later
        // locates the new gift at that index.
        int sent = backend.gifts().size();
        backend.setBilling(null);
        button.performClick();
        waitFor(() -> "Банк отклонил оплату подарка".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, backend.gifts().size());

        backend.setBilling((client, purpose, amount) -> true);
        // Started activities are cleared so the next one read is the SMS intent from this payment.
        shadowOf(main).clearNextStartedActivities();
        button.performClick();
        waitFor(() -> backend.gifts().size() > sent);
        Store.Gift gift = backend.gifts().get(sent);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // The SMS text joins the recipient's name with the title and link of the gift the backend
        // recorded.
        assertEquals("Аня, вам подарок от друга: " + gift.title + ". Получите его по ссылке " + gift.url,
                sms.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("+7 900 000-11-22", gift.recipientPhone);
    }

    @Test
    public void giftWithoutPhoneCardOrBackendShowsWhy() throws Exception {
        MainActivity main = begin();
        main.findViewById(R.id.nav_presents).performClick();
        SharedItemsActivity items = openPicker(main);
        // the order bar leads back to the order screen
        items.findViewById(R.id.order_layout).performClick();
        Intent back = shadowOf(items).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // ActivitiesCommunicationData then holds MainActivity.ORDER for the main screen.
        assertEquals(MainActivity.ORDER, ActivitiesCommunicationData.getFromFragment(main));
        pick(main, items);
        // The first gift has no modifiers, so their view stays hidden.
        assertFalse(main.findViewById(R.id.order_element_modifiers).isShown());
        // a gift with modifiers, picked in its place, shows them
        main.findViewById(R.id.item_view).performClick();
        SharedItemsActivity again = next(main, SharedItemsActivity.class).get();
        RecyclerView list = (RecyclerView) again.findViewById(R.id.fragment_page_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Капучино is the fourth row; scrolling to position 3 makes the RecyclerView lay out its
        // row before row can find it.
        list.scrollToPosition(3);
        waitFor(() -> row(list, "Капучино") != null);
        row(list, "Капучино").findViewById(R.id.price_button).performClick();
        shadowOf(main).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertTrue(texts(main.findViewById(R.id.order_element_modifiers)).contains("Объём: 250 мл"));
        View button = main.findViewById(R.id.continueButton);
        button.performClick();
        // The refusals come in order: first the missing phone, then no card bound in this test,
        // then the network failing with the backend stopped.
        waitFor(() -> "Укажите телефон получателя".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) main.findViewById(R.id.phone)).setText("+7 900 000-11-22");
        button.performClick();
        waitFor(() -> "Карта не привязана, привяжите карту заново".equals(ShadowToast.getTextOfLatestToast()));
        withBackendStopped(() -> {
            button.performClick();
            waitFor(() -> "Произошла ошибка, попробуйте позже".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** Opens the gift picker from the gifts screen's button and waits for its list. */
    private static SharedItemsActivity openPicker(MainActivity main) {
        main.findViewById(R.id.continueButton).performClick();
        SharedItemsActivity items = next(main, SharedItemsActivity.class).get();
        RecyclerView list = (RecyclerView) items.findViewById(R.id.fragment_page_list);
        // The picker loads its items after opening, so the list is polled until its first row
        // reads "Американо"; four gifts are expected.
        waitFor(() -> texts(list).startsWith("Американо\n"));
        assertEquals(4, list.getAdapter().getItemCount());
        return items;
    }

    /** Taps the picker's first gift and hands its result to the gifts screen as Android does. */
    private static void pick(MainActivity main, SharedItemsActivity items) {
        RecyclerView list = (RecyclerView) items.findViewById(R.id.fragment_page_list);
        // Tapping a row's price button picks that gift and finishes the picker. The picker's own
        // start intent, result code and result intent are then delivered to main.
        list.getChildAt(0).findViewById(R.id.price_button).performClick();
        assertTrue(items.isFinishing());
        shadowOf(main).receiveResult(items.getIntent(), shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
    }
}
