package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrafen.alfabankpayment.PaymentFormActivity;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LicenceAgreementActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.SocialNetworksData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.SharedPreferencesHelper;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the backend stand-in on the address the build gives the app in the
 * backend.url setting, each test a fresh install, and the app used from its launcher as a user
 * uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.TextToast.class)
public abstract class AppTest {

    protected static StubBackend backend;

    static {
        try {
            backend = StubBackend.start(java.net.URI.create(System.getProperty("backend.url")).getPort());
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Each test is a fresh install: the app's static caches let go of the last test's storage. */
    @Before
    public void freshInstall() throws IllegalAccessException {
        for (Class<?> type : new Class<?>[]{ActivitiesCommunicationData.class, CompanyData.class,
                GiftsData.class, LoadedData.class, ModulesData.class, OrderData.class,
                PaymentTypesData.class, PromoData.class, ProxyData.class, PushesData.class,
                SocialNetworksData.class, UserData.class, SharedPreferencesHelper.class,
                OrdersHistoryDataBase.class, ModifiersChoiceDataBase.class})
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        PrettyBaseRequest.CLIENT_ID_VALUE = null;
        // answers to the last test's requests are not delivered to this one
        VolleyRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getQueue().cancelAll(request -> true);
    }

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /** Runs the main looper until the condition holds, failing after 20 s; network answers arrive on it. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out");
                idle();
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown in the view tree, in layout order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown())
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /**
     * Stops the stand-in for the duration of the check; then a new one, with none of the old one's
     * clients, orders or changes, serves on the same address.
     */
    protected static void withBackendStopped(Runnable check) throws java.io.IOException {
        int port = backend.port();
        backend.stop();
        try {
            check.run();
        } finally {
            backend = StubBackend.start(port);
        }
    }

    /** The activity of the given type started last, built and resumed; others started after it are dropped. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
                return Robolectric.buildActivity(type, intent).setup();
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** Starts the app from its launcher and returns the main screen it hands over to. */
    protected static MainActivity startApp() {
        return startApp(null);
    }

    /** Starts the app with the given intent to its launcher (null: as the launcher does); returns the main screen it hands over to. */
    protected static MainActivity startApp(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(splash::isFinishing);
        return next(splash, MainActivity.class).get();
    }

    /**
     * Text toasts carry their message view, as they do for this app (target SDK 22) on a device;
     * Robolectric's have none.
     */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            toast.setView(message);
            return toast;
        }
    }

    /** The row of a list (RecyclerView or ListView) that shows the given text, or null. */
    protected static View row(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView
                    || v.getParent() instanceof android.widget.AbsListView))
                v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A finger's tap on the view, scrolled into sight, delivered through the activity. */
    protected static void tap(Activity activity, View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Puts the menu product with the given title into the basket by its price button. */
    protected static void addFromMenu(MainActivity main, String title) {
        main.show(MainActivity.MENU);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.test_viewpager);
        for (int page = 1; row(pager, title) == null; page++) {
            assertTrue("no " + title + " in the menu", page < pager.getAdapter().getCount());
            pager.setCurrentItem(page, false);
            idle();
        }
        row(pager, title).findViewById(R.id.price_button).performClick();
    }

    /** Orders the basket as a user does (first venue, cash, contact data, policy, as far as not yet given); returns the confirmation. */
    protected static HistoryOrderActivity placeOrder(MainActivity main) {
        if (main.findViewById(R.id.continueButton) == null)
            main.findViewById(R.id.order_layout).performClick();
        View order = main.findViewById(R.id.container);
        if (UserData.getShopId(main).isEmpty() && UserData.getDeliveryId(main) != 2) {
            order.findViewById(R.id.shopLayout).performClick();
            shadowOf((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(0);
        }
        if (PaymentTypesData.getPayment(main) == -1)
            shadowOf(paymentOptions(main)).performItemClick(0);
        if (UserData.getUserName(main).isEmpty() || UserData.getUserPhone(main).isEmpty()) {
            UserData.setUserName(main, "Анна");
            UserData.setUserPhone(main, "+7 912 345-67-89");
        }
        if (order.findViewById(R.id.licenceLayout).isShown() && !((android.widget.CheckBox) order.findViewById(R.id.licenceCheckBox)).isChecked()) {
            order.findViewById(R.id.licenceLayout).performClick();
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            Activity licence = Robolectric.buildActivity(LicenceAgreementActivity.class, intent).setup().get();
            licence.findViewById(R.id.okButton).performClick();
            shadowOf(main).receiveResult(intent, shadowOf(licence).getResultCode(), null);
        }
        shadowOf(main).clearNextStartedActivities();
        settle(order);
        order.findViewById(R.id.continueButton).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, HistoryOrderActivity.class).get();
    }

    /** The app started from its launcher, without the news screen it may open over the menu. */
    protected static MainActivity begin() {
        MainActivity main = startApp();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The options of the order screen's payment row, opened. */
    protected static ListView paymentOptions(MainActivity main) {
        main.findViewById(R.id.paymentLayout).performClick();
        idle();
        return (ListView) ((ViewGroup) ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG")).getDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    /** Taps the row of the given type in the payment dialog now shown. */
    protected static void choosePayment(int type) {
        idle();
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < list.getCount(); i++)
            if (((PaymentOrderItem) list.getItemAtPosition(i)).getType() == type) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        throw new AssertionError("no payment row " + type);
    }

    /** The latest start of the given activity for a result, waited for; other starts met on the way are dropped. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity host, Class<?> type) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult i; found[0] == null
                    && (i = shadowOf(host).getNextStartedActivityForResult()) != null; )
                if (type.getName().equals(i.intent.getComponent().getClassName()))
                    found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Plays the user on the bank's page the host opened: the card form posted as a browser posts
     * it, the WebView led to where the bank redirects, and the page's result handed back.
     */
    protected static void bankPage(Activity host, String pan) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(host, PaymentFormActivity.class);
        PaymentFormActivity form = Robolectric.buildActivity(PaymentFormActivity.class, started.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        HttpURLConnection post = (HttpURLConnection) new URL(backend.baseUrl() + page.getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("orderId=" + page.getQueryParameter("orderId") + "&pan=" + URLEncoder.encode(pan, "UTF-8")
                    + "&expiry=" + URLEncoder.encode("09/29", "UTF-8") + "&holder=OLGA&cvc=123").getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location"));
        assertTrue(form.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until no request of the app is open and the view's progress bar is
     * hidden, also after the frames that follow (the slot spinner asks a new check on layout).
     */
    protected static void settle(View view) {
        do {
            waitFor(() -> quiet() && !view.findViewById(R.id.progressBar).isShown());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        } while (!quiet());
    }

    /** Whether the app's queue holds no open request: the filter only looks at each one and cancels none. */
    private static boolean quiet() {
        boolean[] open = {false};
        VolleyRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getQueue().cancelAll(request -> {
            open[0] |= !request.isCanceled();
            return false;
        });
        return !open[0];
    }

    /** The text of the TextView with the given id. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text fields of the dialog, in layout order. */
    protected static List<EditText> edits(Dialog dialog) {
        List<EditText> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText)
            out.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Taps the positive button of the dialog (an appcompat one) and lets it act. */
    protected static void ok(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the order screen from the order bar and waits for its check. */
    protected static View orderScreen(MainActivity main) {
        main.show(MainActivity.MENU);
        main.findViewById(R.id.order_layout).performClick();
        View order = main.findViewById(R.id.container);
        settle(order);
        return order;
    }

    /** Confirms the delivery time dialogs of the order screen as they open: tomorrow, then its first slot. */
    protected static void chooseTime(View order) {
        order.findViewById(R.id.deliveryTitle).performClick();
        idle();
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(java.util.Calendar.YEAR),
                tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the settings screen as its button does and taps the row with the given title. */
    protected static void tapRow(MainActivity main, String title) {
        if (main.findViewById(R.id.client_id_text_view) == null)
            main.findViewById(R.id.nav_settings).performClick();
        ListView list = (ListView) main.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(((SettingsMenuItem) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError("no row " + title);
    }

    /** The history screen, its rows laid out. */
    protected static ListView history(MainActivity main) {
        main.findViewById(R.id.nav_history).performClick();
        ListView list = (ListView) main.findViewById(R.id.container).findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list;
    }

    /** The pull-down gesture on a list, as its SwipeRefreshLayout reports it. */
    protected static void pull(View swipeLayout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A push as Parse hands it to the app. */
    protected static void push(Context ctx, String data) {
        ctx.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(ctx.getPackageName())
                .putExtra("com.parse.Data", data));
        idle();
    }
}
