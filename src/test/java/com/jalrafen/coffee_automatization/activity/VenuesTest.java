/*
 * Checks the venues on the map, in the list and on the details screen, and the helpers that format
 * distance and opening hours. A last known GPS location is set before the app starts, so distances
 * and the my-location button use a fixed point. Marker titles, list rows and the details screen
 * each combine a venue's name, address, schedule and phone.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company's venues on the map, as a list, and one venue's details. */
public class VenuesTest extends AppTest {

    @Test
    public void venuesOnMapAndInListWithDetails() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        // Set before startApp, so the location is in place whenever the screens ask for the last
        // known one.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = startApp();

        tapRow(main, "Все кафе");
        AllVenuesActivity all = next(main, AllVenuesActivity.class).get();
        GoogleMap map = ((MapFragment) all.getFragmentManager().findFragmentById(R.id.mapview)).getMap();
        assertEquals(2, map.getMarkers().size());
        // A marker's title is the venue's name and schedule joined by ": ", while its info window
        // shows the address and hours in separate views.
        assertEquals("Пирогерия на Тверской: Пн-пт 8:00 - 22:00, сб-вс 10:00 - 22:00", map.getMarkers().get(0).getTitle());
        Marker arbat = map.getMarkers().get(1);
        assertEquals("Пирогерия на Арбате: Пн-вс 9:00 - 21:00", arbat.getTitle());
        arbat.showInfoWindow();
        assertEquals("Арбат, 20", text(map.getShownInfoWindow(), R.id.venueTitle));
        assertEquals("Пн-вс 9:00 - 21:00", text(map.getShownInfoWindow(), R.id.clockTitle));
        map.clickMyLocationButton();
        // The my-location button moves the camera to the latitude set above.
        assertEquals(55.7558, map.getCamera().target.latitude, 1e-6);

        tapRow(main, "Список кафе");
        ListView list = (ListView) main.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        // A list row shows the name, the distance from the fixed location, the address with city,
        // the schedule and the phone, each on its own line.
        assertTrue(texts(list).contains("Пирогерия на Арбате\n1.5 км\nМосква, Арбат, 20\nПн-вс 9:00 - 21:00\n+74950000002"));
        // Row 0 is the venue 1 km away. Its details add a break time and a note, and tapping the
        // phone row starts a dial intent with a tel: URI.
        list.performItemClick(list.getChildAt(0), 0, 0);
        VenueInformationActivity info = next(main, VenueInformationActivity.class).get();
        assertEquals("Пирогерия на Тверской\n1 км\nАдрес\nМосква, Тверская улица, 12\nЧасы работы\n"
                        + "Пн-пт 8:00 - 22:00, сб-вс 10:00 - 22:00\nПерерыв: 15:00 - 15:30\n"
                        + "Вход со двора, есть летняя веранда.\nТелефон\n+74950000001\n",
                texts(info.findViewById(android.R.id.content)));
        info.findViewById(R.id.phoneLayout).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74950000001", dial.getDataString());
    }

    @Test
    public void distanceAndScheduleTexts() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // These cases pin the rounding. Under 1 km the distance is in metres, so 0.42 gives 420 м.
        // Then 1.2 gives 1 км and 1.6 gives 1.5 км. From 2.8 on it is whole kilometres with a half
        // rounding up, so 3.5 gives 4 and 3.4 gives 3.
        assertEquals("420 м", Helper.calculateDistance(0.42, ctx));
        assertEquals("1 км", Helper.calculateDistance(1.2, ctx));
        assertEquals("1.5 км", Helper.calculateDistance(1.6, ctx));
        assertEquals("3 км", Helper.calculateDistance(2.8, ctx));
        assertEquals("4 км", Helper.calculateDistance(3.5, ctx));
        assertEquals("3 км", Helper.calculateDistance(3.4, ctx));
        // Days 1 to 5 with hours "8-22" become "Пн-пт 8:00 - 22:00". The entry for day 3 has no
        // hours and adds nothing. The remaining entries are joined with ", ".
        assertEquals("Пн-пт 8:00 - 22:00, сб 10:00 - 18:00, вс 11:00 - 17:00", Helper.parsingSchedule(new JSONArray(
                "[{days:[1,2,3,4,5],hours:'8-22'},{days:[6],hours:'10-18'},{days:[3]},{days:[7],hours:'11-17'}]")));
        // a venue without a schedule
        assertEquals("", Helper.parsingSchedule(new JSONArray("[]")));
    }
}
