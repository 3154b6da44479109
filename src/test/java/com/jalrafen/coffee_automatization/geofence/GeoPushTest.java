package com.jalrafen.coffee_automatization.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A geo push near a venue, for a client who has not ordered for a while. */
public class GeoPushTest extends AppTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void enteringNearAVenueLongAfterTheLastOrderPushesOnce() throws Exception {
        MainActivity main = startApp();
        String client = UserData.getClientID(main);
        List<Long> recorded = backend.client(client).geoPushes;
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // never ordered
        enter(main);
        assertEquals(0, shadowOf(nm).size());

        // ordered today (the module comes with the next start)
        addFromMenu(main, "Американо");
        placeOrder(main);
        main = startApp();
        enter(main);
        assertEquals(0, shadowOf(nm).size());

        // the last order is 8 days old, the company waits 7
        backend.client(client).lastOrderTime -= 8 * DAY;
        main = startApp();
        enter(main);
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("Пирогерия рядом", shadowOf(shown).getContentTitle());
        assertEquals("Загляните к нам: свежие пироги уже из печи!", shadowOf(shown).getContentText());
        waitFor(() -> recorded.size() == 1);

        // the tap opens the order screen, which takes the geo push in
        Intent[] tapped = shadowOf(shown.contentIntent).getSavedIntents();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped[tapped.length - 1]).setup().get();
        assertNotNull(opened.findViewById(R.id.continueButton));
        assertFalse(opened.getIntent().hasExtra("geo_push"));

        // the next push waits 3 days
        nm.cancelAll();
        enter(main);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(1, recorded.size());
    }

    /** An ENTER at the first registered point, handed to the service as Play services sends it. */
    private static void enter(Context ctx) throws Exception {
        Geofence fence = new GeofenceHelper(null, ctx, null).populateGeofenceList().get(0);
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        Intent intent = new Intent(ctx, GeofenceTransitionIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        Robolectric.buildService(GeofenceTransitionIntentService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }
}
