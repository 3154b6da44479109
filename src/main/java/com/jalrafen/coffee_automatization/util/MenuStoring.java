/*
 * Holds one process-wide menu and a map from category id to category, created lazily by
 * getInstance. The constructor builds the map, so it is never null. newCategoryMap swaps in an
 * empty map, dropping every stored category, and addCategory overwrites any category already under
 * the same id.
 */
package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;

import java.util.HashMap;
import java.util.Map;

public class MenuStoring
{

    private Menu menu;

    private Map<String, Category> categoryMap;

    private static MenuStoring menuStoring;

    public static MenuStoring getInstance()
    {
        if (menuStoring == null)
        {
            menuStoring = new MenuStoring();
        }
        return menuStoring;
    }

    private MenuStoring()
    {
        newCategoryMap();
    }

    public void setMenu(Menu menu)
    {
        this.menu = menu;
    }

    public Menu getMenu()
    {
        return menu;
    }

    public void addCategory(String id, Category category)
    {
        categoryMap.put(id, category);
    }

    public Category getCategory(String id)
    {
        return categoryMap.get(id);
    }

    public void newCategoryMap()
    {
        categoryMap = new HashMap<>();
    }

}
