/*
 * Robolectric tests that drive the main screen's menu pages, the product screen and the Product
 * model, using helpers inherited from AppTest. The first test writes a renamed category into the
 * cached menu and shows that the overview keeps that cached title until a pull-to-refresh. It then
 * opens a subcategory in a separate MenuActivity and adds a product there. The second test sets
 * modifiers on the product screen and follows the chosen price through the basket, the menu's
 * price button and the placed order. The third test works on the model directly and round-trips a
 * choice through ModifiersChoiceDataBase, where a later save replaces an earlier one.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.ProductActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;

import com.bluelinelabs.logansquare.LoganSquare;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The menu is browsed and products go into the basket with their modifiers. */
public class MenuTest extends AppTest {

    @Test
    public void categoriesLeadToProductsAndARefreshKeepsDefaultChoices() throws Exception {
        MainActivity main = startApp();
        // the overview shows the menu it was made with, until it is refreshed
        Menu stale = LoadedData.getMenu(main);
        // The second top-level category is renamed only in the cached copy and written back as
        // serialized JSON, so any screen showing this title must be reading the cache rather than
        // the backend.
        stale.getMenu().get(1).getInfo().title = "Старый кофе";
        LoadedData.setMenu(main, LoganSquare.serialize(stale));
        // Leaving for the profile and coming back rebuilds the menu pages from the cache that was
        // just written.
        main.findViewById(R.id.nav_profile).performClick();
        main.findViewById(R.id.nav_menu).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.test_viewpager);
        waitFor(() -> row(pager, "Старый кофе") != null);
        // The row's grandparent is the view that is pulled for a refresh; afterwards the backend's
        // own title replaces the cached one.
        pull((View) row(pager, "Старый кофе").getParent().getParent());
        waitFor(() -> row(pager, "Кофе") != null);
        waitFor(() -> row(pager, "Пироги") != null);
        row(pager, "Пироги").performClick();
        // Tapping the pies category moves the pager to page 4, and the test fixes that index.
        assertEquals(4, pager.getCurrentItem());
        waitFor(() -> row(pager, "Сладкие пироги") != null);
        assertTrue(row(pager, "Сытные пироги") != null);
        row(pager, "Сладкие пироги").performClick();
        // A subcategory row opens a MenuActivity with its own pager, so later lookups search that
        // activity's views, not main's.
        MenuActivity sub = next(main, MenuActivity.class).get();
        View subPager = sub.findViewById(R.id.test_viewpager);
        waitFor(() -> row(subPager, "Пирог с вишней") != null);
        row(subPager, "Пирог с вишней").findViewById(R.id.price_button).performClick();
        // The basket label has the form "sum | count": one pie gives 590 and 1.
        assertEquals("590 руб. | 1", ((TextView) sub.findViewById(R.id.order_items)).getText().toString());

        // Page 2 holds the coffee products, and a second pull there ends with the refresh toast.
        pager.setCurrentItem(2, false);
        waitFor(() -> row(pager, "Американо") != null);
        pull((View) row(pager, "Американо").getParent().getParent());
        waitFor(() -> "Меню обновлено".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.nav_profile).performClick();
        main.findViewById(R.id.nav_menu).performClick();
        ViewPager again = (ViewPager) main.findViewById(R.id.test_viewpager);
        again.setCurrentItem(2, false);
        // the optional syrup stays on "nothing"
        waitFor(() -> row(again, "Капучино") != null);
        // After the refresh the cappuccino still shows its base 150, so no paid syrup became
        // selected.
        assertTrue(texts(row(again, "Капучино")).contains("150 руб."));
    }

    @Test
    public void productsGoIntoBasketWithTheirModifiers() {
        MainActivity main = startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.test_viewpager);
        // Page 2 is the coffee page; jumping there without animation leaves its rows ready for
        // lookup.
        pager.setCurrentItem(2, false);
        waitFor(() -> row(pager, "Американо") != null);
        // The price button adds the product straight to the basket, without opening the product
        // screen.
        row(pager, "Американо").findViewById(R.id.price_button).performClick();
        assertEquals("120 руб. | 1", ((TextView) main.findViewById(R.id.order_items)).getText().toString());

        // Tapping the row instead of its price button opens ProductActivity for that product.
        row(pager, "Капучино").performClick();
        ProductActivity product = next(main, ProductActivity.class).get();
        View modifiers = product.findViewById(R.id.modifiers_layout);
        TextView price = (TextView) product.findViewById(R.id.priceTextView);
        assertEquals("150 руб.", price.getText().toString());
        // module 10: the stock per venue
        waitFor(() -> product.findViewById(R.id.remainders_list).isShown());
        ((ListView) row(modifiers, "350 мл").getParent()).performItemClick(null, 1, 1);
        View plus = row(modifiers, "Дополнительный эспрессо").findViewById(R.id.plusButton);
        tap(product, plus);
        tap(product, plus);
        // 150 base + 40 for 350 мл + 2 × 50 espresso = 290.
        assertEquals("290 руб.", price.getText().toString());
        // three at most: a fourth press adds none, so minus comes back to two
        tap(product, plus);
        tap(product, plus);
        tap(product, row(modifiers, "Дополнительный эспрессо").findViewById(R.id.minusButton));
        assertEquals("290 руб.", price.getText().toString());
        // Adding finishes the product screen, which returns control to the main activity.
        tap(product, product.findViewById(R.id.add_button));
        assertTrue(product.isFinishing());

        View order = orderScreen(main);
        // The basket line lists the single modifier with its count before the group choice.
        assertTrue(texts(order).contains("Капучино\nДополнительный эспрессо x2, Объём: 350 мл\nx1\n"));
        // The basket holds 120 + 290 = 410.
        assertTrue(texts(order).contains("410  руб."));

        // the menu shows the kept choice and its price button takes it straight into the basket
        main.findViewById(R.id.nav_menu).performClick();
        ViewPager menu = (ViewPager) main.findViewById(R.id.test_viewpager);
        menu.setCurrentItem(2, false);
        waitFor(() -> row(menu, "Капучино") != null);
        Button button = (Button) row(menu, "Капучино").findViewById(R.id.price_button);
        // The kept choice moves the menu price from 150 to 290.
        assertEquals("290 руб.", button.getText().toString());
        button.performClick();
        // 120 + 290 + 290 = 700 for three items.
        assertEquals("700 руб. | 3", ((TextView) main.findViewById(R.id.order_items)).getText().toString());
        // the placed order's line is priced with its modifiers
        assertTrue(texts(placeOrder(main).getWindow().getDecorView()).contains("Объём: 350 мл\nx2\n290 руб.\n"));
    }

    @Test
    public void priceCountsChosenModifiersAndTheChoiceIsKept() {
        MainActivity main = startApp();
        // The first item of category 1 is the cappuccino, stored under id "201" below.
        Product cappuccino = LoadedData.getMenu(main).getMenu().get(1).getItems().get(0);
        // With no modifier chosen, the price equals the base 150.
        assertEquals(150, cappuccino.getPriceWithModifiers(), 0);
        cappuccino.getGroupModifiers().get(0).setSelectedChoice(1);
        cappuccino.getGroupModifiers().get(1).setSelectedChoice(2);
        // Single modifier 0 costs 50 and modifier 1 costs 10; each count multiplies its price.
        cappuccino.getSingleModifiers().get(0).setCount(3);
        cappuccino.getSingleModifiers().get(1).setCount(1);
        // 150 + 40 (350 мл) + 30 (Карамельный) + 3 × 50 + 10
        assertEquals(380, cappuccino.getPriceWithModifiers(), 0);

        // The same product is saved twice. The second save, with the espresso count set to 0,
        // replaces the first.
        ModifiersChoiceDataBase.saveProduct(cappuccino, main);
        cappuccino.getSingleModifiers().get(0).setCount(0);
        ModifiersChoiceDataBase.saveProduct(cappuccino, main);
        Product kept = ModifiersChoiceDataBase.readProduct("201", main);
        assertEquals(1, kept.getGroupModifiers().get(0).getSelectedChoice());
        // 150 + 40 + 30 + 10 = 230: the later save without espresso is the one kept.
        assertEquals(230, kept.getPriceWithModifiers(), 0);
        // A product that was never saved reads back as null.
        assertEquals(null, ModifiersChoiceDataBase.readProduct("202", main));
    }
}
