/*
 * Reads back the menu and modules the start stores. It checks default modifier choices, the price
 * they give, the venue filter on products and the order kept for equal order values. find searches
 * the stored category tree for a product id. Two of the tests run startApp to load the company
 * data; the other stores its own menu JSON through LoadedData.setMenu.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.type3.AdditionOrderFields;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.AdditionalProfileFields;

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

    /**
     * Searches depth-first: a category's own items are checked before its subcategories,
     * recursively, and the first product with the id is returned. Null means no category at any
     * depth holds it, which is how the venue test sees a hidden product.
     */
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
        // With those default choices, the price with modifiers comes to 150.0.
        assertEquals(150.0, cappuccino.getPriceWithModifiers(), 0.001);
        assertNotNull(find(LoadedData.getMenu(ctx).getMenu(), "411"));

        // The menu is read again after each shop id change, so the filter follows the chosen
        // venue: product 203 is absent for shop 2 and present for shop 1.
        UserData.setShopId(ctx, "2");
        assertNull(find(LoadedData.getMenu(ctx).getMenu(), "203"));
        UserData.setShopId(ctx, "1");
        assertNotNull(find(LoadedData.getMenu(ctx).getMenu(), "203"));
    }

    /** Categories, and products in a category, that share an order value keep the menu's order. */
    @Test
    public void sameOrderKeepsTheMenusOrder() {
        // Every order value is 1, so only the input order can decide the result.
        LoadedData.setMenu(ctx, "{\"menu\": ["
                + "{\"info\": {\"id\": \"1\", \"title\": \"Кофе\", \"order\": 1}, \"categories\": [], \"items\": ["
                + "{\"id\": \"11\", \"title\": \"Капучино\", \"order\": 1}, {\"id\": \"12\", \"title\": \"Латте\", \"order\": 1}]},"
                + "{\"info\": {\"id\": \"2\", \"title\": \"Чай\", \"order\": 1}, \"categories\": [], \"items\": ["
                + "{\"id\": \"21\", \"title\": \"Чай чёрный\", \"order\": 1}]}]}");
        List<Category> menu = LoadedData.getMenu(ctx).getMenu();
        assertEquals("1", menu.get(0).getInfo().getId());
        assertEquals("2", menu.get(1).getInfo().getId());
        assertEquals("11", menu.get(0).getItems().get(0).getId());
        assertEquals("12", menu.get(0).getItems().get(1).getId());
    }

    /** Module 4 is stored in LoadedData for its readers and in ModulesData like the others. */
    @Test
    public void modulesAreReadBackByType() {
        startApp();
        assertEquals("extra",
                ((AdditionalProfileFields) ModulesData.getModule(ctx, 4)).getGroups().get(0).getGroupField());
        // Modules are read by type number: the order-fields module has two fields, and the
        // remainders module is present.
        assertEquals(2, ((AdditionOrderFields) ModulesData.getModule(ctx, ModulesData.ADDITIONAL_ORDER_FIELDS)).getFields().size());
        assertTrue(ModulesData.hasModule(ctx, ModulesData.REMAINDERS));
    }
}
