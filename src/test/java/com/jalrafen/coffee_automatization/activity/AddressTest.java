/*
 * Drives the delivery address flow end to end on Robolectric. Items are added from the menu,
 * delivery is chosen on the order screen, and its venue row starts the address form for a result.
 * The enter helper fills that form in place of the user, picking a street from the dropdown that
 * the form fills as each key is typed. It then feeds the form's result back to the main activity
 * and resumes it. Saved addresses are then checked in the dialog the venue row opens and in the
 * settings list, where they are edited and removed, with the stored delivery street and the
 * backend's orders as the state observed.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.UserAddressDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery address, typed with street suggestions, and the saved addresses. */
public class AddressTest extends AppTest {

    @Test
    public void addressTypedWithASuggestionIsDeliveredTo() {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        View order = orderScreen(main);
        order.findViewById(R.id.delivery).performClick();
        chooseTime(order);

        order.findViewById(R.id.shopLayout).performClick();
        // City index 0 gives Moscow, as the backend's address at the end shows; "Твер" is the part
        // typed before the full street is picked from the suggestions.
        enter(main, 0, "Твер", "Тверской бульвар", "7", "12");
        settle(order);
        // The order screen shows street, house and flat, while the address sent with the order,
        // checked below, adds the city and a "д." before the house.
        assertEquals("Тверской бульвар, 7, кв. 12", text(order, R.id.venueTitle));
        assertEquals("270  руб.*", text(order, R.id.promoPrice));
        placeOrder(main);
        assertEquals("Москва, Тверской бульвар, д. 7, кв. 12", backend.orders(UserData.getClientID(main)).get(0).address);
    }

    @Test
    public void formNamesTheMissingStreetOrHouseAndStays() {
        MainActivity main = startApp();
        // The form is built alone, with no request intent from the order screen, so nothing waits
        // for its result.
        DeliveryAddressActivity form = Robolectric.buildActivity(DeliveryAddressActivity.class).setup().get();
        field(form, R.id.apartment).setText("5");
        // With only a flat filled, the street is reported first; once the street is set, the house
        // is reported, and the form neither finishes nor saves anything.
        tap(form, form.findViewById(R.id.continueButton));
        assertEquals("Укажите улицу", ShadowToast.getTextOfLatestToast());
        field(form, R.id.street).setText("Арбат");
        tap(form, form.findViewById(R.id.continueButton));
        assertEquals("Укажите номер дома", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(UserData.getUserAddresses(main).isEmpty());
    }

    @Test
    public void suggestionsAreTheChosenCitysStreetsWithTheTypedPart() {
        startApp();
        DeliveryAddressActivity form = Robolectric.buildActivity(DeliveryAddressActivity.class).setup().get();
        ((Spinner) form.findViewById(R.id.city)).setSelection(1);
        // Index 1 selects Saint Petersburg, so only that city's streets containing the typed part
        // are offered, in the order the assertion lists.
        type((AutoCompleteTextView) form.findViewById(R.id.street), "просп");
        assertEquals("Невский проспект\nЛитейный проспект\n", texts(suggestions(form)));
    }

    @Test
    public void addressEnteredOnceIsOfferedAgainAndCanBeRemoved() {
        MainActivity main = startApp();
        addFromMenu(main, "Американо");
        View order = orderScreen(main);
        order.findViewById(R.id.delivery).performClick();
        order.findViewById(R.id.shopLayout).performClick();
        enter(main, 0, "Арб", "Арбат", "20", "5");

        // next time the venue row offers it, beside a new one
        order.findViewById(R.id.shopLayout).performClick();
        // Lets the address dialog fragment come up before it is looked up by its tag.
        idle();
        android.support.v7.app.AlertDialog offered = offered(main);
        // Each saved address row reads as street line, city and an empty comment.
        assertEquals("Арбат, 20, кв. 5\nг. Москва\nКомментарий: \n", texts(offered.findViewById(R.id.user_address_dialog_listview)));
        // The positive button asks for a new address, entered here in the second city.
        offered.getButton(Dialog.BUTTON_POSITIVE).performClick();
        enter(main, 1, "Нев", "Невский проспект", "1", "2");
        assertEquals("Невский проспект, 1, кв. 2", text(order, R.id.venueTitle));
        order.findViewById(R.id.shopLayout).performClick();
        idle();
        ListView list = (ListView) offered(main).findViewById(R.id.user_address_dialog_listview);
        // Row 0 is the first saved address, so picking it brings the Arbat address back as the
        // venue.
        shadowOf(list).performItemClick(0);
        assertEquals("Арбат, 20, кв. 5", text(order, R.id.venueTitle));

        // in the settings list a tap edits an address, which becomes the delivery street; a long press removes it
        tapRow(main, "Адреса");
        ListView saved = (ListView) main.findViewById(R.id.listView);
        // Builds the list's rows so that a row can be found by its text.
        shadowOf(saved).populateItems();
        row(saved, "Невский проспект, 1, кв. 2").performClick();
        DeliveryAddressActivity edit = next(main, DeliveryAddressActivity.class).get();
        field(edit, R.id.home).setText("3");
        tap(edit, edit.findViewById(R.id.continueButton));
        // The edit form's result is not passed back; the screen is only brought to the front
        // again, and the list is fetched anew to read the reloaded rows.
        resume(main);
        saved = (ListView) main.findViewById(R.id.listView);
        shadowOf(saved).populateItems();
        assertEquals("Арбат, 20, кв. 5\nг. Москва\nКомментарий: \nНевский проспект, 3, кв. 2\nг. Санкт-Петербург\nКомментарий: \n",
                texts(saved));
        // Editing the house made the edited address the current delivery street.
        assertEquals("Невский проспект, 3, кв. 2", UserData.getDeliveryStreet(main).toString());
        row(saved, "Невский проспект, 3, кв. 2").performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(saved).populateItems();
        assertEquals("Арбат, 20, кв. 5\nг. Москва\nКомментарий: \n", texts(saved));
        // Removing the address that is the delivery street clears it, and the order screen's venue
        // title becomes empty.
        assertNull(UserData.getDeliveryStreet(main));
        assertEquals("", text(orderScreen(main), R.id.venueTitle));
    }

    /** Fills the address form the order screen opened, taking the suggestion shown for the typed part, and comes back. */
    private static void enter(MainActivity main, int city, String part, String suggestion, String home, String flat) {
        // The form is built from the intent the order screen started for a result, so it gets the
        // same extras and its result can be matched to that request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        DeliveryAddressActivity form = Robolectric.buildActivity(DeliveryAddressActivity.class, request).setup().get();
        ((Spinner) form.findViewById(R.id.city)).setSelection(city);
        type((AutoCompleteTextView) form.findViewById(R.id.street), part);
        ListView list = suggestions(form);
        // The suggestion's row is found by its text and clicked by its position in the dropdown.
        shadowOf(list).performItemClick(list.getPositionForView(row(list, suggestion)));
        field(form, R.id.home).setText(home);
        field(form, R.id.apartment).setText(flat);
        tap(form, form.findViewById(R.id.continueButton));
        // Passes the form's result code and data back to the main activity as if the form had
        // returned, before the activity is resumed.
        shadowOf(main).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        resume(main);
    }

    /** Types the text key by key, each key's suggestions arriving before the next. */
    private static void type(AutoCompleteTextView field, String text) {
        for (char c : text.toCharArray()) {
            // The field's adapter is swapped when suggestions for the latest text arrive, so the
            // wait compares against the reference held before each key.
            ListAdapter before = field.getAdapter();
            field.append(String.valueOf(c));
            // Waiting here finishes each key's lookup before the next key is appended, so later
            // keys are not read against an older list.
            waitFor(() -> field.getAdapter() != before);
        }
    }

    /**
     * The suggestions' dropdown. Robolectric's windows stay GONE to their views, so the field's
     * filter does not open it; it is opened as the filter does.
     */
    private static ListView suggestions(DeliveryAddressActivity form) {
        ((AutoCompleteTextView) form.findViewById(R.id.street)).showDropDown();
        // The dropdown is the latest list popup window the application recorded, and its list view
        // holds the suggestion rows.
        ListView list = shadowOf(form.getApplication()).getLatestListPopupWindow().getListView();
        // Builds the rows so they can be read and clicked by position.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The dialog of the address fragment shown under its tag; the fragment must be showing before
     * this is called, which the idle calls before each use allow for.
     */
    private static android.support.v7.app.AlertDialog offered(MainActivity main) {
        return (android.support.v7.app.AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(UserAddressDialogFragment.TAG)).getDialog();
    }

    /** The screen comes back to the front, as after the address form. */
    private static void resume(MainActivity main) {
        // A pause followed by a resume runs the screen's resume work, as when it comes back from
        // another activity, and idle lets posted work finish.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    private static EditText field(android.app.Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }
}
