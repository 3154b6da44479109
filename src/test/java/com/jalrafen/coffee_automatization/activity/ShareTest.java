/*
 * Checks the invitation the app shares: the text, a link whose path names the chosen app and
 * carries the client's id, and a promo code built from that id. Sharing apps are registered in
 * Robolectric's package manager by installSharingApp before the app starts. chooser reads the list
 * the share button opens, and after a row is picked, the next started activity is inspected. One
 * test reaches the share dialog after placing an order; the other reaches the share screen from
 * settings.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The invitation shared through the apps of the phone. */
public class ShareTest extends AppTest {

    /**
     * The invitation's first line; the link and the promo code follow it on lines of their own.
     */
    private static final String TEXT = "Попробуй пироги и кофе из Пирогерии — скидка на первый заказ по моему коду!";

    @Test
    public void shareDialogAfterAnOrderSendsTheAppsUrlAndPromoCode() {
        installSharingApp("com.vkontakte.android", "VK");
        MainActivity main = begin();
        String id = UserData.getClientID(main);
        addFromMenu(main, "Американо");
        // Placing an order leads to the order history screen; idle lets it show
        // ShareDialogFragment, found below by its tag.
        HistoryOrderActivity done = placeOrder(main);
        idle();
        AlertDialog offer = (AlertDialog) ((DialogFragment) done.getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.TAG)).getDialog();
        assertEquals("Пригласите друга\nДруг получит скидку на первый заказ, а вы — баллы на подарки.\n",
                texts(offer.findViewById(R.id.share_dialog_title)) + texts(offer.findViewById(R.id.share_dialog_description)));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView apps = chooser();
        assertEquals("VK\n", texts(apps));
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent sent = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.vkontakte.android", sent.getComponent().getPackageName());
        // For VK the link's path segment is "vk" and the ref parameter is the client id. The promo
        // code is "ДРУГ" followed by that same id, so with id 42 the last line reads "Промокод:
        // ДРУГ42".
        assertEquals(TEXT + "\nhttps://pirogeria.example/i/vk?ref=" + id + "\nПромокод: ДРУГ" + id, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareScreenFromSettingsSendsTheAppsUrlAndPromoCode() {
        installSharingApp("com.whatsapp", "WhatsApp");
        installSharingApp("com.facebook.katana", "Facebook");
        MainActivity main = begin();
        String id = UserData.getClientID(main);
        tapRow(main, "Поделиться");
        ShareActivity share = next(main, ShareActivity.class).get();
        assertEquals("Пригласите друга\n", texts(share.findViewById(R.id.title)));
        assertEquals("Друг получит скидку на первый заказ, а вы — баллы на подарки.\n", texts(share.findViewById(R.id.description)));
        share.findViewById(R.id.share_button).performClick();
        ListView apps = chooser();
        // The assertion pins the chooser's order to the order in which the apps were registered
        // above.
        assertEquals("WhatsApp\nFacebook\n", texts(apps));
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(TEXT + "\nhttps://pirogeria.example/i/whatsapp?ref=" + id + "\nПромокод: ДРУГ" + id, sent.getStringExtra(Intent.EXTRA_TEXT));
        // Facebook is published to, not sent to
        share.findViewById(R.id.share_button).performClick();
        apps = chooser();
        apps.performItemClick(apps.getChildAt(1), 1, 1);
        // Picking Facebook starts no activity, so there is no send intent to read.
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    /** The app list the share button opened, laid out. */
    private static ListView chooser() {
        // idle lets the click's queued work show the dialog before the latest AlertDialog is
        // taken. populateItems lays out the rows so their labels can be read and tapped by
        // position.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        shadowOf(list).populateItems();
        return list;
    }

    /** An app of the phone that takes shared pictures. */
    private static void installSharingApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        // nonLocalizedLabel is the name the chooser shows for the app. The filter matches
        // ACTION_SEND in the default category with any image type.
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType throws a checked exception only for a malformed type; it is rethrown as an
        // AssertionError so the helper needs no throws clause.
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }
}
