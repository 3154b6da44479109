/*
 * Walks the settings screen's rows and the screens they open, checking their texts against the
 * backend's data. Rows are opened with tapRow. Their content is read through frame, which collects
 * the texts of the list_frame container, while waitFor polls until network-loaded content shows.
 * Push, promo and company data come from the same backend, and the company test resets it in its
 * finally block.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's rows and the smaller screens. */
public class SettingsTest extends AppTest {

    private static String frame(MainActivity main) {
        return texts(main.findViewById(R.id.list_frame));
    }

    @Test
    public void notificationsOffStopsStatusPush() {
        MainActivity main = startApp();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each tap on this row flips notifications. After the first tap, status push 77 posts
        // nothing. After the second, push 78 is shown under the id "78".hashCode(), which is
        // 55*31+56 = 1761.
        tapRow(main, "Уведомления");
        statusPush(main, "77");
        assertEquals(0, shadowOf(nm).size());
        tapRow(main, "Уведомления");
        statusPush(main, "78");
        Notification shown = shadowOf(nm).getNotification("78".hashCode());
        assertEquals("Заказ готов", shadowOf(shown).getContentText());
    }

    /** A status push as Parse hands it to the app. */
    private static void statusPush(Context ctx, String orderId) {
        // The order id goes into the JSON text as is, inside quotes. The notification's content is
        // the "text" field, which the test above reads back.
        push(ctx, "{\"head\":\"Заказ\",\"text\":\"Заказ готов\",\"order_id\":\"" + orderId + "\",\"order_status\":2}");
    }

    @Test
    public void referenceRowsOpenStandInPages() throws Exception {
        MainActivity main = startApp();
        tapRow(main, "Справка");
        ReferenceActivity reference = next(main, ReferenceActivity.class).get();
        ListView list = (ListView) reference.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        assertEquals("Правила оплаты\nО компании\nО приложении\n", texts(list));
        // Each entry holds a row index, the path the page's WebView must load under the backend's
        // base URL, and a phrase the fetched page must contain. Row 1 is left out because it opens
        // a screen rather than a page, checked below.
        String[][] pages = {{"0", "/docs/payment_rules.html", "Заказ можно оплатить наличными"},
                {"2", "/docs/about.html", "Мы печём осетинские и русские пироги"}};
        for (String[] page : pages) {
            int row = Integer.parseInt(page[0]);
            list.performItemClick(list.getChildAt(row), row, row);
            WebView web = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webView);
            assertEquals(backend.baseUrl() + page[1], shadowOf(web).getLastLoadedUrl());
            // The page is fetched again over the network. The delimiter \A matches only at the
            // input's start, so next() returns the whole stream as one token.
            try (Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
                assertTrue(in.useDelimiter("\\A").next().contains(page[2]));
            }
        }
        list.performItemClick(list.getChildAt(1), 1, 1);
        AboutCompanyActivity about = next(reference, AboutCompanyActivity.class).get();
        assertEquals("Пирогерия\nПирогерия печёт осетинские и русские пироги, варит кофе и доставляет заказы по городу.\n"
                        + "Телефон\n+7 495 000-00-00\nСайт\nhttps://pirogeria.example\nE-mail\ninfo@pirogeria.example\n",
                texts(about.findViewById(android.R.id.content)));
    }

    @Test
    public void promotionsAndPromoCodesOfTheStandIn() {
        MainActivity main = startApp();
        tapRow(main, "Акции");
        // Promotions load from the backend, so the frame is polled until both titles and texts
        // show. Back returns to the settings list before the promo codes row is tapped.
        waitFor(() -> frame(main).equals("Бесплатная доставка\nДоставим бесплатно при заказе от 1000 руб.\n"
                + "Баллы за отзывы\nОставьте отзыв о заказе и получите баллы на подарки.\n"));
        main.onBackPressed();
        tapRow(main, "Промокоды");
        waitFor(() -> frame(main).equals("ПИРОГ10 — скидка 10% на первый заказ\nСкидка\n"
                + "ДРУГ — баллы за приглашённого друга\nБаллы\n"));
    }

    @Test
    public void promotionsLeftWhileLoadingGoBackToSettings() {
        MainActivity main = startApp();
        RequestQueue queue = VolleyRequestQueue.getInstance(main).getQueue();
        AtomicBoolean answered = new AtomicBoolean();
        // The listener flags only the request for PROMOS_URL, so other requests finishing on the
        // queue do not end the wait.
        RequestQueue.RequestFinishedListener<Object> promotions = request -> {
            if (Constants.PROMOS_URL.equals(request.getUrl()))
                answered.set(true);
        };
        queue.addRequestFinishedListener(promotions);
        tapRow(main, "Акции");
        // Back is pressed right after opening, before the request can answer.
        main.onBackPressed();
        // the promotions' answer is handled after they were left
        waitFor(answered::get);
        // The listener is removed before the checks so it is not left on the queue returned by
        // getInstance. The title and frame must show the settings list, not the promotions.
        queue.removeRequestFinishedListener(promotions);
        assertEquals("Настройки", main.getSupportActionBar().getTitle().toString());
        assertTrue(frame(main).contains("Уведомления"));
    }

    @Test
    public void newsShownOnceThroughPromoActivity() {
        // Clearing PromoData leaves the news unseen, so the test does not depend on what earlier
        // tests stored.
        PromoData.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
        MainActivity first = startApp();
        // the news comes after registration, which the start does not wait for; it shows from
        // the next start on
        waitFor(() -> PromoData.getShowPromo(RuntimeEnvironment.getApplication()));
        shadowOf(first).clearNextStartedActivities();
        MainActivity main = startApp();
        PromoActivity promo = next(main, PromoActivity.class).get();
        assertEquals("По будням с 8 до 10 утра — кофе с собой со скидкой.\nOK\n",
                texts(promo.findViewById(android.R.id.content)));
        // OK finishes the promo screen, and a third start opens nothing after it.
        promo.findViewById(R.id.okButton).performClick();
        assertTrue(promo.isFinishing());
        assertNull(shadowOf(startApp()).getNextStartedActivity());
    }

    @Test
    public void chosenCompanyIsTheNamespaceSent() throws Exception {
        // addCompany makes the backend list a second company with namespace "bakery". The splash
        // is polled until both names are listed before one is picked.
        backend.addCompany("Пекарня", "bakery");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ListView list = (ListView) splash.findViewById(R.id.listView);
            waitFor(() -> list.isShown() && list.getCount() == 2);
            shadowOf(list).populateItems();
            assertEquals("Пирогерия\nПекарня\n", texts(list));
            // Row 1 is the added company. After the splash hands over to the main screen, opening
            // promotions sends a request, and lastNamespace reports the namespace it carried.
            list.performItemClick(list.getChildAt(1), 1, 1);
            waitFor(splash::isFinishing);
            MainActivity main = next(splash, MainActivity.class).get();
            tapRow(main, "Акции");
            waitFor(() -> !frame(main).isEmpty());
            assertEquals("bakery", backend.lastNamespace());
        } finally {
            // a new stand-in, without the added company
            withBackendStopped(() -> { });
        }
    }
}
