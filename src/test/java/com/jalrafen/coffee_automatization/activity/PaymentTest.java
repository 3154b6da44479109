/*
 * Drives card and PayPal binding through the app and checks the toasts, the screens' rows and what
 * the backend recorded. Each test starts the app and walks from a settings row or the order
 * screen. It switches the backend's billing between refusing and approving with setBilling, and
 * the @After resets it to null so an approving lambda does not carry into the next test. Bank
 * pages are answered by bankPage and PayPal consent by consent, which builds the SDK's
 * authorization result in process. tapLast and rows are shared by all four tests: the first taps a
 * list's final action row, the second lays out a list before its texts are read.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank cards and PayPal bound, listed, chosen, removed and paid with. */
public class PaymentTest extends AppTest {

    @After
    public void unpaid() {
        backend.setBilling(null);
    }

    @Test
    public void cardAddedInSettingsIsRefusedUnpaidListedWhenPaidAndRemoved() throws Exception {
        MainActivity main = startApp();
        tapRow(main, "Карты");
        CardsActivity cards = next(main, CardsActivity.class).get();
        ListView list = (ListView) cards.findViewById(R.id.listView);
        tapLast(list);
        // name and phone are asked first, then the bank's page opens
        Dialog dialog = ((DialogFragment) cards.getSupportFragmentManager()
                .findFragmentByTag(UserInfoDialogFragment.TAG)).getDialog();
        List<EditText> fields = edits(dialog);
        fields.get(0).setText("Ольга");
        fields.get(1).setText("+7 916 555-44-33");
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        bankPage(cards, "4111 1111 1111 1111");
        // Billing is still unset here, so binding fails: the list keeps only its add row, and the
        // backend holds no binding for the client id that UserData stored.
        waitFor(() -> "Ошибка привязки карты".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Добавить карту\n", rows(list));
        String id = UserData.getClientID(cards);
        assertTrue(backend.bindings(id).isEmpty());

        // Once billing approves, the test goes from the add row straight to the bank page without
        // answering the contact dialog again, because the name and phone were kept from the first
        // attempt.
        backend.setBilling((client, purpose, amount) -> true);
        tapLast(list);
        bankPage(cards, "5555 5555 5555 4444");
        waitFor(() -> "Карта привязана успешно".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("MasterCard ...4444\nДобавить карту\n", rows(list));
        // The backend keeps the card's first six and last four digits, 555555**4444, while the row
        // shows the brand and the last four.
        assertEquals("555555**4444", backend.bindings(id).get(0).pan);

        // chosen in the order screen's payment row, the card pays the order
        addFromMenu(main, "Американо");
        main.findViewById(R.id.order_layout).performClick();
        ListView options = paymentOptions(main);
        // The order screen's payment list puts cash first, then bound cards, then the add-card and
        // PayPal-binding actions, so index 1 is the card just bound.
        assertEquals("Наличные\nMasterCard ...4444\nДобавить карту\nПривязать PayPal\n", rows(options));
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertEquals("MasterCard ...4444\n", texts(main.findViewById(R.id.paymentTitle)));
        placeOrder(main);
        // An order placed with the bound card carries paymentType 1; the PayPal test below expects
        // 4 for PayPal.
        assertEquals(1, backend.orders(id).get(0).paymentType);

        // removed after the confirmation, the card is gone here and at the bank
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping the card row asks for confirmation in a plain AlertDialog whose message is a
        // title line, then the card's label followed by " ?".
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Отвязать карту\nMasterCard ...4444 ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Карта отвязана успешно".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Добавить карту\n", rows(list));
        assertTrue(backend.bindings(id).isEmpty());
    }

    @Test
    public void cardNotBoundOfflineAndKeptWhenBankRefusesUnbinding() throws Exception {
        // Name and phone are stored first, so tapping the add row skips the contact dialog and
        // goes to the network, which fails while the backend is stopped.
        MainActivity main = startApp();
        UserData.setUserName(main, "Ольга");
        UserData.setUserPhone(main, "+7 916 555-44-33");
        // The card is put only into the phone's list through PaymentManager and is never bound
        // through the backend, so the unbinding request below gets the error toast and the row
        // stays.
        PaymentManager.addCard(new Card("OLGA", "411111**1111", "202909", "binding-unknown"), main);
        tapRow(main, "Карты");
        CardsActivity cards = next(main, CardsActivity.class).get();
        ListView list = (ListView) cards.findViewById(R.id.listView);
        withBackendStopped(() -> {
            tapLast(list);
            waitFor(() -> "Ошибка соединения с интернетом".equals(ShadowToast.getTextOfLatestToast()));
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Ошибка отвязки карты".equals(ShadowToast.getTextOfLatestToast()));
        // The row label takes the last four digits of the stored pan 411111**1111.
        assertEquals("Visa ...1111\nДобавить карту\n", rows(list));
    }

    @Test
    public void payPalRefusedUnpaidThenBoundFromSettingsIsOfferedInOrderScreen() throws Exception {
        MainActivity main = startApp();
        tapRow(main, "PayPal");
        PayPalActivity payPal = next(main, PayPalActivity.class).get();
        ListView list = (ListView) payPal.findViewById(R.id.listView);
        tapLast(list);
        // Unlike the cards screen, the PayPal screen asks for name and phone in a plain
        // AlertDialog, taken here as the latest one. idle lets the saving finish before the add
        // row is tapped again to reach consent.
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = edits(contact);
        fields.get(0).setText("Ольга");
        fields.get(1).setText("+7 916 555-44-33");
        contact.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        tapLast(list);
        consent(payPal, "pp-code-1");
        // With billing unset, the backend refuses code pp-code-1 and the client stays unbound.
        waitFor(() -> "PayPal отклонил привязку".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.client(UserData.getClientID(payPal)).paypalBound);

        backend.setBilling((client, purpose, amount) -> true);
        tapLast(list);
        consent(payPal, "pp-code-3");
        // On success the toast shows the backend's raw JSON answer.
        waitFor(() -> "{\"success\":true}".equals(ShadowToast.getTextOfLatestToast()));
        addFromMenu(main, "Американо");
        main.findViewById(R.id.order_layout).performClick();
        ListView options = paymentOptions(main);
        // With PayPal bound, its row reads "PayPal" instead of the binding action, and no card row
        // appears because no card was bound in this test.
        assertEquals("Наличные\nДобавить карту\nPayPal\n", rows(options));
        // PayPal is not the chosen method: its row has no checkmark
        assertFalse(row(options, "PayPal").findViewById(R.id.imageViewEnd).isShown());
    }

    @Test
    public void payPalBoundInOrderScreenIsChosenAndPaysTheOrder() {
        // Billing approves before the start, so binding from the order screen succeeds at once.
        // The last payment option is the PayPal-binding action, and after consent the payment
        // title switches to PayPal without a further tap.
        backend.setBilling((client, purpose, amount) -> true);
        MainActivity main = startApp();
        String id = UserData.getClientID(main);
        addFromMenu(main, "Американо");
        main.findViewById(R.id.order_layout).performClick();
        tapLast(paymentOptions(main));
        consent(main, "pp-code-2");
        waitFor(() -> "PayPal\n".equals(texts(main.findViewById(R.id.paymentTitle))));
        assertTrue(backend.client(id).paypalBound);
        placeOrder(main);
        assertEquals(4, backend.orders(id).get(0).paymentType);
    }

    /** Answers the PayPal SDK's future-payment consent the host opened as the SDK does, with the given code. */
    private static void consent(Activity host, String code) {
        // startedForResult finds the intent the host started for PayPalFuturePaymentActivity, and
        // the result is delivered for that same intent so the host's result handling matches its
        // own request.
        ShadowActivity.IntentForResult started = startedForResult(host, PayPalFuturePaymentActivity.class);
        // The three strings are written in the order the creator reads them: environment,
        // authorization code, then null. setDataPosition(0) rewinds the parcel; without it,
        // reading would start after the written data.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(PayPalConfiguration.ENVIRONMENT_NO_NETWORK);
        parcel.writeString(code);
        parcel.writeString(null);
        parcel.setDataPosition(0);
        PayPalAuthorization auth = (PayPalAuthorization) PayPalAuthorization.CREATOR.createFromParcel(parcel);
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION, auth));
    }

    private static void tapLast(ListView list) {
        // The final row of these lists is the add or bind action. On an empty list, last would be
        // -1, so there must be at least that row. idle runs the work the click queued before the
        // caller checks anything.
        int last = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        idle();
    }

    private static String rows(ListView list) {
        // populateItems makes the shadow lay out the adapter's rows as children, which texts then
        // reads, one line per text.
        shadowOf(list).populateItems();
        return texts(list);
    }
}
