/*
 * Caches loaded app data (menu, venues, venue count, gifts and two deprecated module blobs) as raw
 * JSON strings in a private SharedPreferences file, and decodes them with LoganSquare when read.
 * Setters store the JSON text unchanged. Getters parse it on every call, so each read builds new
 * objects, and parse errors come back as null. getMenu also filters the parsed category tree
 * through applyRestrictions, using the shop id from UserData: it removes products and categories
 * restricted for that shop, drops empty categories and sorts what remains by order.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Restriction;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.type0.ModuleType0;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoadedData {


    /**
     * File name of this store, separate from the company, modules and payment files; each class
     * caches its own handle.
     */
    private static String LOADED_DATA = "loaded_data.emp";
    private static SharedPreferences mSettings;

    private static String MENU = "menu";
    private static String VENUES = "venues";
    private static String VENUES_SIZE = "venues_size";
    private static String GIFTS = "gifts";
    private static String MODULE0 = "module0";
    private static String ADDITIONAL_FIELDS = "additional_fields";



    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(LoadedData.LOADED_DATA, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    /**
     * Parses the menu, then replaces its category list with the restricted and sorted result for
     * the current shop. Any exception, whether from parsing, a missing field or the restriction
     * pass, is logged and turns the result into null.
     */
    public static Menu getMenu(Context context) {

        String menuJSON = LoadedData.getInstance(context).getString(LoadedData.MENU, "");

        Menu menu;
        try {
            menu = LoganSquare.parse(menuJSON, Menu.class);

            String shopID = UserData.getShopId(context);

            menu.menu = applyRestrictions(menu.getMenu(), shopID);

        } catch (Exception e) {
            Helper.logError("was here: "+e.getMessage());
            e.printStackTrace();
            menu = null;
        }

        return menu;
    }

    /**
     * Works in place on the given list and on the lists inside its categories, and returns that
     * same list. Products are removed before recursing into subcategories, and categories are
     * removed afterwards, so a parent with no items whose subcategories all became empty is
     * removed too. The item and subcategory lists must be mutable, and each category needs
     * non-null info and a non-null subcategory list.
     */
    public static List<Category> applyRestrictions(final List<Category> menu, String shopID){

        for(int i=0; i<menu.size(); i++){
            List<Product> products = menu.get(i).getItems();
            int j=0;
            // Uses a while loop rather than a for loop, because a removal shifts the next product
            // into index j. Example: with items [A, B, C] and B restricted for shop "7", A is kept
            // and j becomes 1; B is removed, leaving [A, C] with j still 1; then C is checked.
            while(j<products.size()){
                boolean flag = false;
                Product product = products.get(j);

                Restriction restriction = product.getRestrictions();

                if(null != restriction) {
                    List<String> shops = restriction.getVenues();

                    if (null != shops) {
                        for (int k = 0; k < shops.size(); k++) {
                            String s = shops.get(k);
                            // A product is dropped as soon as any venue in its restriction list
                            // equals shopID.
                            if (s.equals(shopID)) {

                                products.remove(j);
                                flag = true;
                                break;
                            }
                        }
                    }
                }
                // Advances only when nothing was removed at index j.
                if(!flag)
                    j++;

            }

            // Recursion goes depth-first, so each nested level is filtered and sorted before this
            // level decides whether the parent category is empty.
            if(menu.get(i).getCategories().size() != 0){
                applyRestrictions(menu.get(i).getCategories(), shopID);
            }

        }


        // Drop restricted categories and categories left without items or subcategories
        int i = 0;
        while(i<menu.size()){

            boolean flag = false;
            Restriction restriction = menu.get(i).getInfo().getRestrictions();

            if(null != restriction) {
                List<String> shops = restriction.getVenues();

                if (null != shops) {
                    for (int k = 0; k < shops.size(); k++) {
                        String s = shops.get(k);
                        if (s.equals(shopID)) {

                            menu.remove(i);
                            flag = true;
                            break;
                        }
                    }
                }
            }

            // A kept category with null or empty items and no subcategories is removed; otherwise
            // the index moves on.
            if(!flag){

                if(   ( (menu.get(i).getItems() == null || menu.get(i).getItems().isEmpty()) && (menu.get(i).getCategories().size()==0) )   ){
                    menu.remove(i);
                } else
                    i++;
            }

        }



        // Sorts categories in ascending order of their order value; Collections.sort is stable, so
        // categories with equal order keep their list order.
        Collections.sort(menu, new Comparator<Category>() {
            @Override
            public int compare(Category category, Category category2) {

                if(category.getInfo().order > category2.getInfo().order)
                    return 1;
                else if(category.getInfo().order < category2.getInfo().order)
                    return -1;
                else
                    return 0;

            }
        });


        // Items are sorted only for the categories at this level; deeper levels were already
        // sorted by their own recursive call.
        for(int k=0; k<menu.size(); k++){

            Category category = menu.get(k);

            Collections.sort(category.getItems(), new Comparator<Product>() {
                @Override
                public int compare(Product product, Product product2) {

                    if(product.order > product2.order)
                        return 1;
                    else if(product.order < product2.order)
                        return -1;
                    else
                        return 0;


                }
            });

        }





        return menu;

    }

    public static void setMenu(Context context, String menuJSON) {
        SharedPreferences.Editor editor = LoadedData.getEditor(context);
        editor.remove(LoadedData.MENU);
        editor.putString(LoadedData.MENU, menuJSON);
        editor.commit();
    }



    /**
     * Returns null when the stored venues JSON fails to parse.
     */
    public static List<Venue> getVenues(Context context){

        String venuesJSON = LoadedData.getInstance(context).getString(LoadedData.VENUES, "");

        List<Venue> venues = null;
        try {
            venues = LoganSquare.parseList(venuesJSON, Venue.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return venues;
    }

    public static void setVenues(Context context, String venuesJSON) {
        SharedPreferences.Editor editor = LoadedData.getEditor(context);
        editor.remove(LoadedData.VENUES);
        editor.putString(LoadedData.VENUES, venuesJSON);
        editor.commit();
    }
    /**
     * The venue count is kept apart from the venue list and reads back as 0 when unset.
     */
    public static void setVenuesSize(Context context, int size) {
        SharedPreferences.Editor editor = LoadedData.getEditor(context);
        editor.remove(LoadedData.VENUES_SIZE);
        editor.putInt(LoadedData.VENUES_SIZE, size);
        editor.commit();
    }
    public static int getVenuesSize(Context context) {
        return LoadedData.getInstance(context).getInt(LoadedData.VENUES_SIZE, 0);
    }


    /**
     * Gifts are products decoded from their own JSON key; the result is null on a parse failure.
     */
    public static List<Product> getGifts(Context context){
        String giftsJSON = LoadedData.getInstance(context).getString(LoadedData.GIFTS, "");

        List<Product> gifts = null;
        try {
            gifts = LoganSquare.parseList(giftsJSON, Product.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return gifts;
    }

    public static void setGifts(Context context, String giftsJSON) {
        SharedPreferences.Editor editor = LoadedData.getEditor(context);
        editor.remove(LoadedData.GIFTS);
        editor.putString(LoadedData.GIFTS, giftsJSON);
        editor.commit();
    }



    /**
     * ModulesData.getModule with SUBSCRIPTION parses the same ModuleType0 model, but from the
     * modules file instead of this one.
     */
    @Deprecated
    public static ModuleType0 getModule0(Context context){
        String module0JSON = LoadedData.getInstance(context).getString(LoadedData.MODULE0, "");

        ModuleType0 module0 = null;
        try {
            module0 = LoganSquare.parse(module0JSON, ModuleType0.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return module0;
    }

    @Deprecated
    public static void setModule0(Context context, String module0JSON) {
        SharedPreferences.Editor editor = LoadedData.getEditor(context);
        editor.remove(LoadedData.MODULE0);
        editor.putString(LoadedData.MODULE0, module0JSON);
        editor.commit();
    }



    /**
     * Chains put and commit on one editor; the text is stored as given and parsed only by
     * getAdditionalFields.
     */
    @Deprecated
    public static void setAdditionalFields(Context mContext,String additionalFields) {
        LoadedData.getEditor(mContext).putString(ADDITIONAL_FIELDS,additionalFields).commit();
    }

    @Deprecated
    public static AdditionalProfileFields getAdditionalFields(Context context){
        String additionalFieldsJSON = LoadedData.getInstance(context).getString(LoadedData.ADDITIONAL_FIELDS,"");

        AdditionalProfileFields afields =null;

        try {
            afields = LoganSquare.parse(additionalFieldsJSON, AdditionalProfileFields.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return afields;
    }


}
