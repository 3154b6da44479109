package com.jalrafen.coffee_automatization.cache;

import android.content.Context;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.type0.ModuleType0;
import com.jalrafen.coffee_automatization.model.type3.AdditionOrderFields;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.type5geopush.GeoPushInfo;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The company data the start stores, read back as the screens read it. */
public class LoadedDataTest extends AppTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Product find(List<Category> categories, String id) {
        for (Category category : categories) {
            for (Product product : category.getItems())
                if (product.getId().equals(id))
                    return product;
            Product inSub = find(category.getCategories(), id);
            if (inSub != null)
                return inSub;
        }
        return null;
    }

    @Test
    public void menuKeepsDefaultChoicesAndHidesWhatAVenueRestricts() {
        startApp();
        Product cappuccino = find(LoadedData.getMenu(ctx).getMenu(), "201");
        GroupModifier volume = cappuccino.getGroupModifiers().get(0);
        GroupModifier syrup = cappuccino.getGroupModifiers().get(1);
        // a required group starts on its first choice, an optional one on "nothing"
        assertEquals("111", volume.getChoices().get(volume.getSelectedChoice()).getId());
        assertEquals("-1", syrup.getChoices().get(syrup.getSelectedChoice()).getId());
        assertEquals(150.0, cappuccino.getPriceWithModifiers(), 0.001);
        assertNotNull(find(LoadedData.getMenu(ctx).getMenu(), "411"));

        UserData.setShopId(ctx, "2");
        assertNull(find(LoadedData.getMenu(ctx).getMenu(), "203"));
        UserData.setShopId(ctx, "1");
        assertNotNull(find(LoadedData.getMenu(ctx).getMenu(), "203"));
    }

    @Test
    public void venuesKeepTheirScheduleAsText() throws Exception {
        startApp();
        assertEquals("Пн-пт 8:00 - 22:00, сб-вс 10:00 - 22:00",
                Helper.parsingSchedule(new JSONArray("[{\"days\":[1,2,3,4,5],\"hours\":\"8-22\"},"
                        + "{\"days\":[6,7],\"hours\":\"10-22\"}]")));
        assertEquals("Пн-вс 9:00 - 21:00", LoadedData.getVenues(ctx).get(1).getScheduleString());
    }

    @Test
    public void modulesAreReadBackByType() {
        startApp();
        assertEquals("Абонемент на кофе",
                ((ModuleType0) ModulesData.getModule(ctx, 0)).getInfo().getScreen().getTitle());
        assertEquals(2, ((AdditionOrderFields) ModulesData.getModule(ctx, 3)).getFields().size());
        assertEquals("extra",
                ((AdditionalProfileFields) ModulesData.getModule(ctx, 4)).getGroups().get(0).getGroupField());
        assertEquals(2, ((GeoPushInfo) ModulesData.getModule(ctx, 5)).getPoints().size());
        assertTrue(ModulesData.hasModule(ctx, ModulesData.REMAINDERS));
    }
}
