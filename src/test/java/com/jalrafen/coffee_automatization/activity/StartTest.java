/*
 * Checks what the start shows with the backend up and with it stopped. With the backend up, the
 * menu appears in tabs and a category page lists its products. With it stopped, the splash shows
 * an error with a retry button. The second test builds SplashActivity directly inside
 * withBackendStopped.
 */
package com.jalrafen.coffee_automatization.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start loads the company's data and hands over to the menu. */
public class StartTest extends AppTest {

    @Test
    public void startShowsMenuOfTheCompany() {
        MainActivity main = startApp();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.test_tablayout);
        // with more than three categories an overview page comes first
        assertEquals(6, tabs.getTabCount());
        // Tab 0 is that overview page and tab 1 the first category, whose page is polled until its
        // product text appears.
        assertEquals("КАТЕГОРИИ", tabs.getTabAt(0).getText().toString());
        assertEquals("Абонемент", tabs.getTabAt(1).getText().toString());
        ((ViewPager) main.findViewById(R.id.test_viewpager)).setCurrentItem(1);
        waitFor(() -> texts(main.findViewById(R.id.test_viewpager)).contains("Американо по абонементу"));
    }

    @Test
    public void startWithoutBackendShowsErrorAndStays() throws Exception {
        withBackendStopped(() -> {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View message = splash.findViewById(R.id.message);
            // The message is polled because the failed request answers later. The splash then
            // stays open with a retry button and starts no further activity.
            waitFor(() -> message.getVisibility() == View.VISIBLE);
            assertTrue(splash.findViewById(R.id.retryButton).isShown());
            assertFalse(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        });
    }
}
