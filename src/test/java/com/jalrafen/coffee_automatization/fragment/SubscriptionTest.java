/*
 * These tests drive the app through the subscription category's first product, whose price button
 * either starts SubscriptionBuyActivity or puts item "101" into the current order, depending on
 * the stored days, cups and subscription flag. Each test sets the backend's billing hook as a
 * lambda over client, purpose and amount; returning false refuses that charge, and unpaid() resets
 * the hook after every test. The helpers chain: subscriptionProduct finds the button,
 * openBuyScreen taps it and waits for the two tariffs, and payWithNewCard continues on that screen
 * through the user-info dialog to the bank page.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subscription bought from the menu's subscription category. */
public class SubscriptionTest extends AppTest {

    /**
     * Resets the hook after every test, so a billing lambda set in one test cannot accept or
     * refuse charges in the next.
     */
    @After
    public void unpaid() {
        backend.setBilling(null);
    }

    @Test
    public void tariffBoughtFromTheMenuWithANewCard() throws Exception {
        MainActivity main = begin();
        SubscriptionBuyActivity buy = openBuyScreen(main);
        String id = UserData.getClientID(main);
        // Set only after the buy screen is open; the lambda accepts every charge, both the card
        // binding and the subscription payment.
        backend.setBilling((client, purpose, amount) -> true);
        payWithNewCard(buy);
        // The flag is polled until it turns true instead of being read straight after
        // payWithNewCard returns.
        waitFor(() -> UserData.hasSubscription(main));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Вы успешно приобрели абонемент!"));
        // The month tariff gives 30 cups on the backend, and 30 cups and 30 days locally.
        assertEquals(30, backend.client(id).cups);
        assertEquals(30, PromoData.getCupsNumber(main));
        assertEquals(30, PromoData.getDaysNumber(main));
        // the category is open now: its product goes into the basket
        buy.finish();
        // With the subscription now held, the same button that opened the buy screen puts product
        // "101" into the basket instead.
        subscriptionProduct(main).performClick();
        assertEquals("101", OrderData.getCurrentOrder(main).getItems().get(0).getItemID());
        // after an order the cups left come from the backend
        placeOrder(main);
        // One order uses one cup: 30 becomes 29, both in the local data and on the backend.
        waitFor(() -> PromoData.getCupsNumber(main) == 29);
        assertEquals(29, backend.client(id).cups);
    }

    @Test
    public void subscriptionCategoryIsClosedWithoutDaysOrCups() {
        MainActivity main = begin();
        View product = subscriptionProduct(main);
        // Zero days alone closes the category, even with 5 cups left.
        PromoData.setDaysNumber(main, 0);
        PromoData.setCupsNumber(main, 5);
        product.performClick();
        assertEquals(SubscriptionBuyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a subscription that has run out offers a new one
        UserData.setHasSubscription(main, true);
        PromoData.setDaysNumber(main, 5);
        PromoData.setCupsNumber(main, 0);
        product.performClick();
        // Lets the dialog fragment attach before it is looked up by its tag.
        idle();
        DialogFragment offer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG);
        ((AlertDialog) offer.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SubscriptionBuyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(OrderData.getCurrentOrder(main));
        PromoData.setCupsNumber(main, 1);
        product.performClick();
        // Robolectric's getNextStartedActivity removes the intents it returns, so null here means
        // no activity was started since the check above.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("101", OrderData.getCurrentOrder(main).getItems().get(0).getItemID());
    }

    @Test
    public void refusedPurchaseShowsTheReasonAndChangesNothing() throws Exception {
        MainActivity main = begin();
        SubscriptionBuyActivity buy = openBuyScreen(main);
        // Only the card binding passes, so the card is bound but the subscription charge itself is
        // refused.
        backend.setBilling((client, purpose, amount) -> purpose.equals("card_binding"));
        payWithNewCard(buy);
        waitFor(() -> texts(buy.findViewById(android.R.id.content)).contains("Банк отклонил оплату абонемента"));
        assertFalse(UserData.hasSubscription(main));
        // A refused charge leaves cups at 0, locally and on the backend.
        assertEquals(0, PromoData.getCupsNumber(main));
        assertEquals(0, backend.client(UserData.getClientID(main)).cups);
    }

    @Test
    public void buyingBeforeTheTariffsHaveLoadedBuysNothing() throws Exception {
        MainActivity main = begin();
        UserData.setUserName(main, "Олег");
        UserData.setUserPhone(main, "+7 900 123-45-67");
        // Name, phone and a bound card are stored ahead, unlike payWithNewCard, which fills the
        // user-info dialog and binds a card on the bank page.
        PaymentManager.addCard(new Card("", "4111111111111111", "202909", "binding-1", UserData.getClientID(main)), main);
        View product = subscriptionProduct(main);
        // Every step inside runs with the backend stopped, so the tariffs fail to load; pressing
        // buy and choosing the first payment option still leaves hasSubscription false.
        withBackendStopped(() -> {
            product.performClick();
            SubscriptionBuyActivity buy = next(main, SubscriptionBuyActivity.class).get();
            waitFor(() -> texts(buy.findViewById(android.R.id.content)).contains("Ошибка при загрузке тарифов абонемента"));
            buy.findViewById(R.id.buyButton).performClick();
            choosePayment(0);
            assertFalse(UserData.hasSubscription(main));
        });
    }

    /** Taps the first product of the subscription category and opens the buy screen it starts. */
    private static SubscriptionBuyActivity openBuyScreen(MainActivity main) {
        subscriptionProduct(main).performClick();
        SubscriptionBuyActivity buy = next(main, SubscriptionBuyActivity.class).get();
        ListView tariffs = (ListView) buy.findViewById(R.id.tariffsListView);
        // The screen is expected to load exactly two tariffs; populateItems then builds the list's
        // rows so their texts and getChildAt can be used.
        waitFor(() -> tariffs.getCount() == 2);
        shadowOf(tariffs).populateItems();
        assertTrue(texts(buy.findViewById(android.R.id.content)).startsWith("Абонемент на кофе\nКупите абонемент"));
        assertTrue(texts(tariffs).contains("Абонемент на месяц"));
        return buy;
    }

    /** Picks the month tariff, gives name and phone when asked, and pays with a card bound then. */
    private static void payWithNewCard(SubscriptionBuyActivity buy) throws Exception {
        ListView tariffs = (ListView) buy.findViewById(R.id.tariffsListView);
        // Position and id 1 select the second tariff, the month one checked in openBuyScreen.
        tariffs.performItemClick(tariffs.getChildAt(1), 1, 1);
        buy.findViewById(R.id.buyButton).performClick();
        // Lets the user-info dialog fragment attach before findFragmentByTag.
        idle();
        Dialog asked = ((DialogFragment) buy.getSupportFragmentManager().findFragmentByTag(UserInfoDialogFragment.TAG)).getDialog();
        // The dialog's first edit field takes the name and the second the phone.
        edits(asked).get(0).setText("Олег");
        edits(asked).get(1).setText("+7 900 123-45-67");
        ok(asked);
        // The third payment option leads to the bank page, where the card number is entered.
        choosePayment(2);
        bankPage(buy, "4111 1111 1111 1111");
    }

    /** The price button of the subscription category's first product, on the menu's second page. */
    private static View subscriptionProduct(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.test_viewpager);
        // The subscription category is page index 1; its row is looked up only once its text has
        // appeared.
        pager.setCurrentItem(1);
        waitFor(() -> texts(pager).contains("Американо по абонементу"));
        return row(pager, "Американо по абонементу").findViewById(R.id.price_button);
    }
}
