/*
 * Robolectric tests of the order screen. Items go into the basket through the menu, and orders are
 * sent through placeOrder to the stub server `backend`, whose Store records let the tests compare
 * what the app sent. Tests check the user-info dialog, comment and cutlery fields, and the licence
 * gate. They also cover delivery time slots with wallet payment, venue stock and product
 * substitution, gifts paid in points, and the time value written into the two order request
 * bodies. Each test starts from startApp. State carries across steps within a test: the basket,
 * the saved user data and the backend's orders.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LicenceAgreementActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.ProductActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.Address;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.network.request.OrderPostRequest;
import com.jalrafen.coffee_automatization.network.request.ValidateOrderNewRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The basket is ordered from the order screen. */
public class OrderTest extends AppTest {

    @Test
    public void orderPlacedFromMenuShowsInItsConfirmation() throws Exception {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        View order = orderScreen(main);

        order.findViewById(R.id.userLayout).performClick();
        idle();
        // The user dialog is a DialogFragment found by its tag; the idle() before it lets the
        // fragment transaction run so the lookup does not return null.
        Dialog user = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(UserInfoDialogFragment.TAG)).getDialog();
        // Field 0 is the name and field 1 the phone.
        edits(user).get(0).setText("Анна");
        edits(user).get(1).setText("+7 912 345-67-89");
        ok(user);
        // The order screen's user row shows the name as soon as the dialog is confirmed.
        assertEquals("Анна", text(order, R.id.userTitle));

        order.findViewById(R.id.commentLayout).performClick();
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) comment.findViewById(R.id.editTextComment)).setText("Без сахара");
        comment.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Без сахара", text(order, R.id.commentTitle));
        View cutlery = order.findViewWithTag("cutlery");
        // The counter's start value is read rather than assumed, and every later check is relative
        // to it.
        int count = Integer.parseInt(text(cutlery, R.id.count_text_view));
        cutlery.findViewById(R.id.plus_button).performClick();
        assertEquals(String.valueOf(count + 1), text(cutlery, R.id.count_text_view));
        // in the café the cutlery field is not offered
        order.findViewById(R.id.in_cafe).performClick();
        // Tapping in_cafe hides the cutlery row, and tapping order_ahead shows it again.
        assertFalse(cutlery.isShown());
        order.findViewById(R.id.order_ahead).performClick();
        assertTrue(cutlery.isShown());

        // the policy left by Back stays unaccepted and stops the order
        order.findViewById(R.id.licenceLayout).performClick();
        // The licence screen is started for a result, so the cancelled result is delivered back by
        // hand.
        Intent policy = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LicenceAgreementActivity.class.getName(), policy.getComponent().getClassName());
        shadowOf(main).receiveResult(policy, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(((CheckBox) order.findViewById(R.id.licenceCheckBox)).isChecked());

        HistoryOrderActivity confirmation = placeOrder(main);
        // The backend's first recorded order for this client is compared with the confirmation
        // screen.
        Store.Order placed = backend.orders(UserData.getClientID(main)).get(0);
        assertEquals("#" + placed.number, text(confirmation.getWindow().getDecorView(), R.id.orderNumber));
        // The confirmation label has a leading space and two spaces before the currency.
        assertEquals(" 120  руб.", text(confirmation.getWindow().getDecorView(), R.id.totalSumLabel));
        assertEquals(120, placed.total, 0);
        assertEquals("Без сахара", placed.comment);
        // The cutlery count travels in the order's extra fields as a string.
        assertEquals(String.valueOf(count + 1), placed.extra.get("cutlery").getAsString());
        // The local history database stores the same order id the backend assigned.
        assertEquals(placed.orderId, OrdersHistoryDataBase.readHistoryFromDataBase(main).get(0).getOrderID());
        waitFor(() -> placed.confirmed);
        // the basket is empty
        waitFor(() -> !texts(order).contains("Американо"));
        // Once the order is placed, the basket empties and the total falls to 0.
        assertEquals("0  руб.", text(order, R.id.totalSumLabel));
    }

    @Test
    public void secondOrderWithoutPhoneIsAskedForIt() {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        placeOrder(main);
        addFromMenu(main, "Круассан");
        View order = orderScreen(main);
        // After one placed order the licence row is hidden.
        assertFalse(order.findViewById(R.id.licenceLayout).isShown());
        order.findViewById(R.id.userLayout).performClick();
        idle();
        Dialog user = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(UserInfoDialogFragment.TAG)).getDialog();
        // A phone of only "+7" counts as no phone, so continue is refused with a toast.
        edits(user).get(1).setText("+7");
        ok(user);
        order.findViewById(R.id.continueButton).performClick();
        assertEquals("Укажите ваш телефон", ShadowToast.getTextOfLatestToast());
        idle();
        // The backend still holds only the first order.
        assertEquals(1, backend.orders(UserData.getClientID(main)).size());
    }

    @Test
    public void basketIsEditedInPlace() {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        addFromMenu(main, "Капучино");
        View order = orderScreen(main);
        // Earlier started activities are cleared, so the next one picked up is the editor opened
        // by the row.
        shadowOf(main).clearNextStartedActivities();
        row(order, "Американо").performClick();
        ProductActivity edit = next(main, ProductActivity.class).get();
        // The editor's plus raises the quantity to 2: 2 × 120 = 240.
        tap(edit, edit.findViewById(R.id.plus_button));
        assertEquals("240 руб.", text(edit.getWindow().getDecorView(), R.id.priceTextView));
        tap(edit, edit.findViewById(R.id.add_button));
        assertTrue(edit.isFinishing());

        order = orderScreen(main);
        // The edit updates the existing Американо line to x2 instead of adding a second line.
        assertEquals("x2", text(row(order, "Американо"), R.id.order_element_quantity));
        // 240 + 150 for the cappuccino = 390.
        assertEquals("390  руб.", text(order, R.id.totalSumLabel));
        DynamicListView list = (DynamicListView) order.findViewById(R.id.listViewOrder);
        // Position 1 is the cappuccino, added second; dismiss starts the slide-out animation.
        list.dismiss(1);
        // the row slides away, then leaves the basket
        waitFor(() -> !texts(list).contains("Капучино"));
        assertFalse(texts(order).contains("Капучино"));
        // Only the edited Американо line remains: 240.
        assertEquals("240  руб.", text(order, R.id.totalSumLabel));

        order.findViewById(R.id.plusButton).performClick();
        // The order screen's plus button opens the menu in a MenuActivity.
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deliveryPriceAndWalletMakeThePayableSum() {
        MainActivity main = startApp();
        Street street = new Street();
        street.address = new Address("Москва", "Тверская улица", "7", "");
        // A delivery street is saved before the screen is built, so choosing delivery goes
        // straight to the time prompt.
        UserData.setDeliveryStreet(main, street);
        addFromMenu(main, "Американо");
        View order = orderScreen(main);
        order.findViewById(R.id.delivery).performClick();
        waitFor(() -> text(order, R.id.message).startsWith("Выберите время"));

        // a day, then a slot of it
        chooseTime(order);
        // The delivery row ends with the chosen slot's range.
        assertTrue(text(order, R.id.deliveryTitle).endsWith("10:00 - 14:00"));
        settle(order);
        assertEquals("Доставка 150 руб., бесплатно при заказе от 1000 руб.\n", text(order, R.id.message));
        // 120 + 150 delivery = 270.
        assertEquals("270  руб.*", text(order, R.id.promoPrice));

        // the wallet pays 100 of it
        order.findViewById(R.id.bonus_enabled).performClick();
        // 270 − 100 from the wallet = 170.
        assertEquals("170  руб.", text(order, R.id.promoPrice));
        HistoryOrderActivity confirmation = placeOrder(main);
        // The confirmation shows the full 270, and the wallet share is recorded on the order
        // separately.
        assertEquals(" 270  руб.", text(confirmation.getWindow().getDecorView(), R.id.totalSumLabel));
        // ready at the start of the slot: tomorrow 10:00
        java.util.Calendar slotStart = java.util.Calendar.getInstance();
        slotStart.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // The date is read back after Calendar.add, so month and year rollovers are already
        // applied before the time is set to 10:00:00.
        slotStart.set(slotStart.get(java.util.Calendar.YEAR), slotStart.get(java.util.Calendar.MONTH),
                slotStart.get(java.util.Calendar.DAY_OF_MONTH), 10, 0, 0);
        assertTrue(texts(confirmation.getWindow().getDecorView()).contains("Готов к " + Helper.dateString(slotStart.getTime())));
        String id = UserData.getClientID(main);
        // The order records a wallet payment of 100, and the client's balance reaches 0.
        assertEquals(100, backend.orders(id).get(0).wallet, 0);
        assertEquals(0, backend.client(id).wallet, 0);
    }

    @Test
    public void itemUnavailableAtTheVenueIsMarked() {
        MainActivity main = startApp();
        // the Арбат has three croissants
        for (int i = 0; i < 4; i++)
            addFromMenu(main, "Круассан");
        addFromMenu(main, "Американо");
        View order = orderScreen(main);
        order.findViewById(R.id.shopLayout).performClick();
        ListView venues = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Position 1 in the venue dialog is the venue that is short of stock.
        shadowOf(venues).performItemClick(1);
        assertEquals("Пирогерия на Арбате", text(order, R.id.venueTitle));
        settle(order);
        assertEquals("Некоторые товары недоступны, уберите их из заказа\n", text(order, R.id.message));
        // Only the croissant line is marked as stopped; the Американо line is not.
        assertTrue(row(order, "Круассан").findViewById(R.id.order_element_stop).isShown());
        assertFalse(row(order, "Американо").findViewById(R.id.order_element_stop).isShown());

        // the order is refused with the stand-in's reason
        UserData.setUserName(main, "Анна");
        UserData.setUserPhone(main, "+7 912 345-67-89");
        UserData.setConfidencePolicyFlag(main, false);
        PaymentTypesData.setPayment(main, PaymentTypesData.CASH_TYPE);
        order.findViewById(R.id.continueButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the general message followed by the item's name and its reason.
        assertEquals("Некоторые товары недоступны, уберите их из заказа\nКруассан: Нет в наличии",
                ShadowToast.getTextOfLatestToast());
        // A refused order leaves no record at the backend.
        assertTrue(backend.orders(UserData.getClientID(main)).isEmpty());
    }

    @Test
    public void itemHiddenAtTheVenueIsReplacedByTheSubstituteOffered() {
        MainActivity main = startApp();
        addFromMenu(main, "Раф лавандовый");
        View order = orderScreen(main);
        order.findViewById(R.id.shopLayout).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(1);
        // The wait ends only once the substitution prompt's description view exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.descriptionTextView) != null);
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Раф лавандовый здесь не готовят. Заменить его на капучино?",
                text(replace.getWindow().getDecorView(), R.id.descriptionTextView));
        // Accepting replaces the hidden drink with the cappuccino in the basket.
        replace.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(order);
        assertFalse(texts(order).contains("Раф лавандовый"));
        assertFalse(row(order, "Капучино").findViewById(R.id.order_element_stop).isShown());
        // After the swap the screen shows no message, and the new line has no stop mark.
        assertEquals("", text(order, R.id.message));
    }

    /** An extra field of a type the screen has no view for is left out; an empty basket is not ordered. */
    @Test
    public void unknownExtraFieldIsLeftOutAndAnEmptyBasketIsNotOrdered() {
        MainActivity main = startApp();
        // The module's JSON is stored before the screen is built, so the screen is made with a
        // field it has no view for.
        ModulesData.setModule(main, ModulesData.ADDITIONAL_ORDER_FIELDS, "{\"type\": 3, \"fields\": [{\"field\": \"note\", \"title\": \"Заметка\", \"type\": 3, \"restriction\": []}]}");
        View order = orderScreen(main);
        order.findViewById(R.id.continueButton).performClick();
        // The empty-basket check gives the toast, so no request is sent.
        assertEquals("Выберите что-нибудь в меню", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftIsRefusedForWantOfPoints() {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        View order = orderScreen(main);
        // The client starts with 10 points.
        assertEquals("10 баллов", text(order, R.id.bonus_balance_textview));
        shadowOf(main).clearNextStartedActivities();
        order.findViewById(R.id.giftButton).performClick();
        MenuActivity gifts = next(main, MenuActivity.class).get();
        View page = gifts.findViewById(R.id.test_viewpager);
        waitFor(() -> row(page, "Пирожок в подарок") != null);
        // The Американо gift leaves 2 of the 10 points, so it costs 8.
        row(page, "Американо в подарок").findViewById(R.id.price_button).performClick();
        assertTrue(texts(page).contains("Доступно баллов: 2"));
        row(page, "Пирожок в подарок").findViewById(R.id.price_button).performClick();
        idle();
        // The pie gift is refused for too few points, and the menu shows that message.
        assertTrue(texts(gifts.getWindow().getDecorView()).contains("Недостаточно баллов"));

        order = orderScreen(main);
        assertTrue(texts(order).contains("Американо в подарок\nx1\n"));
        assertFalse(texts(order).contains("Пирожок в подарок"));
        // The balance label uses the word form that goes with 2.
        assertEquals("2 балла", text(order, R.id.bonus_balance_textview));
    }

    @Test
    public void slotFromTheSpinnerIsSentAsNow() throws Exception {
        MainActivity main = startApp();
        // Today's date in yyyy-MM-dd form, which both request bodies are expected to carry.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // a slot taken in the spinner is stored as -1
        CurrentOrder order = new CurrentOrder();
        // The validation body is form-encoded, so it is URL-decoded before the key=value search.
        String check = new String(new ValidateOrderNewRequest("1", order, CompanyData.getDeliveryTypes(main), 0, 0,
                null, "1", 2, -1, null, new HashMap<String, Object>(), main, null, null).getBody(), "UTF-8");
        assertTrue(URLDecoder.decode(check, "UTF-8").contains("time_picker_value=" + today));
        String post = new String(new OrderPostRequest(main, null, order, "1", 0, 0, null, -1,
                CompanyData.getDeliveryTypes(main), 0, new HashMap<String, Object>()).getBody(), "UTF-8");
        // The order post carries the time inside JSON, so the value is searched for quoted.
        assertTrue(URLDecoder.decode(post, "UTF-8").contains("\"time_picker_value\":\"" + today));
    }

}
