/*
 * Keeps company-level settings in one private SharedPreferences file: text fields such as
 * description, phone, site, app name, action colour and share texts, boolean feature flags, a
 * back-end code, and several lists. Every accessor goes through getInstance, which opens the file
 * on first use and caches it in a static field, so all methods read and write the same store.
 * Setters take an editor, write one key and commit synchronously. Getters read with a default of
 * empty string, false or AUTO_APP when the key is absent. City and email lists are stored as Gson
 * JSON arrays, while delivery types and geo-push info are kept as JSON handled by LoganSquare.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.type5geopush.GeoPushInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CompanyData {


    /**
     * Name of the preferences file; the other string fields are keys inside that file.
     */
    private static String COMPANY = "company_data.emp";
    private static String CITIES = "cities";
    private static String EMAILS = "emails";
    private static String DESCRIPTION = "descriptions";
    private static String APP_NAME = "app_name";
    private static String SITE = "site";
    private static String COLOR = "color";
    private static String PROMO_CODE = "promo_code";
    private static String PHONE = "phone";

    private static String DELIVERY_TYPES = "delivery_types";

    private static String SHARE_GIFT = "share_gift";
    private static String SHARE_INVITATION = "share_invitation";
    private static String SHARE_TITLE = "share_title";
    private static String WALLET = "wallet";
    private static String SHARE_DESCRIPTION = "share_description";
    private static String SHARE_INFO = "share_info";
    private static String GEOPUSH_INFO = "geopush_info";
    private static String GEOPUSH_ENABLE = "geopush_enable";
    private static String BACK_END = "BACK_END";

    /**
     * Cached preferences handle, filled by the first getInstance call and then shared by every
     * later call, whatever Context those calls pass.
     */
    private static SharedPreferences mSettings;

    /**
     * Codes stored under BACK_END; AUTO_APP is also what getBackEnd returns when nothing has been
     * stored.
     */
    public static final int AUTO_APP = 0;
    public static final int IIKO_APP = 1;

    /**
     * Opens the preferences file lazily with the Context of the first caller; after that the
     * Context argument has no effect.
     */
    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(CompanyData.COMPANY, Context.MODE_PRIVATE);

        return mSettings;
    }

    /**
     * Returns a new editor on each call; changes made through it stay pending until the caller
     * commits or applies them.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }


    /**
     * Reads the cities key and turns the stored JSON array back into a list of strings, so a
     * stored value of ["A","B"] yields a two-element list. When the key was never written,
     * getString returns the default empty string and an empty ArrayList is returned.
     */
    public static List<String> getDeliveryCities(Context context) {

        Gson gson = new Gson();

        String   arrayListCitiesInString = CompanyData.getInstance(context).getString(CompanyData.CITIES, "");

        if (arrayListCitiesInString == "")
            return new ArrayList<>();

        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs in
        // order to build an ArrayList of String rather than a raw list.
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();

        return gson.fromJson(arrayListCitiesInString, listType);

    }

    /**
     * Serializes the whole list to one JSON string and replaces the previous value, so the stored
     * list is the last one passed in, not a merge with the old one.
     */
    public static void setDeliveryCities(Context context, List<String> list) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.remove(CompanyData.CITIES);
        Gson gson = new Gson();
        String listCitiesInString = gson.toJson(list);
        editor.putString(CompanyData.CITIES, listCitiesInString);
        editor.commit();
    }

    /**
     * Decodes the email key the same way as getDeliveryCities, but returns an ArrayList type
     * directly.
     */
    public static ArrayList<String> getEmails(Context context) {
        Gson gson = new Gson();

        String arrayListEmailsInString = CompanyData.getInstance(context).getString(CompanyData.EMAILS, "");

        if (arrayListEmailsInString == "")
            return new ArrayList<>();

        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();

        return gson.fromJson(arrayListEmailsInString, listType);
    }

    public static void setEmails(Context context, List<String> list) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.remove(CompanyData.EMAILS);
        Gson gson = new Gson();
        String listEmailsInString = gson.toJson(list);
        editor.putString(CompanyData.EMAILS, listEmailsInString);
        editor.commit();
    }


    public static void setDescription(Context context, String description) {
        // The remove and the put go through one editor and one synchronous commit, so the key ends
        // up holding the new description.
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.remove(CompanyData.DESCRIPTION);
        editor.putString(CompanyData.DESCRIPTION, description);
        editor.commit();
    }

    public static String getDescription(Context context) {
        return CompanyData.getInstance(context).getString(CompanyData.DESCRIPTION, "");
    }

    public static String getAppName(Context context) {
        return CompanyData.getInstance(context).getString(CompanyData.APP_NAME, "");
    }

    public static void setAppName(Context context, String appName) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.remove(CompanyData.APP_NAME);
        editor.putString(CompanyData.APP_NAME, appName);
        editor.commit();
    }

    public static String getPhone(Context context) {
        return CompanyData.getInstance(context).getString(CompanyData.PHONE, "");
    }

    public static void setPhone(Context context, String phone) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.remove(CompanyData.PHONE);
        editor.putString(CompanyData.PHONE, phone);
        editor.commit();
    }

    public static String getSite(Context context) {
        return CompanyData.getInstance(context).getString(CompanyData.SITE, "");
    }

    public static void setSite(Context context, String site) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.remove(CompanyData.SITE);
        editor.putString(CompanyData.SITE, site);
        editor.commit();
    }


    /**
     * Decodes the delivery-types JSON saved by setDeliveryTypes with LoganSquare. If parsing
     * throws IOException, the stack trace is printed and null is returned, so callers must handle
     * null as well as a list.
     */
    public static List<DeliveryType> getDeliveryTypes(Context context){
        String deliveryTypesJSON = CompanyData.getInstance(context).getString(CompanyData.DELIVERY_TYPES, "");

        List<DeliveryType> deliveryTypes = null;
        try {
            deliveryTypes = LoganSquare.parseList(deliveryTypesJSON, DeliveryType.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return deliveryTypes;
    }

    /**
     * Stores the caller's JSON text as given, without checking it; the text is only parsed when
     * getDeliveryTypes reads it.
     */
    public static void setDeliveryTypes(Context context, String deliveryTypes) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.remove(CompanyData.DELIVERY_TYPES);
        editor.putString(CompanyData.DELIVERY_TYPES, deliveryTypes);
        editor.commit();
    }



    public static String getActionColor(Context context) {
        return CompanyData.getInstance(context).getString(CompanyData.COLOR, "");
    }

    public static void setActionColor(Context context, String color) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.remove(CompanyData.COLOR);
        editor.putString(CompanyData.COLOR, color);
        editor.commit();
    }


    /**
     * Flags default to false when never set, so each one reads as off until a setter stores true.
     */
    public static Boolean getPromoCodeActive(Context context) {
        return CompanyData.getInstance(context).getBoolean(CompanyData.PROMO_CODE, false);
    }

    /**
     * Unlike the string setters, the boolean setters overwrite the key directly without removing
     * it first; the stored result is the same.
     */
    public static void setPromoCodeActive(Context context, Boolean active) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.putBoolean(CompanyData.PROMO_CODE, active);
        editor.commit();
    }

    public static Boolean getShareGiftFlag(Context context) {
        return CompanyData.getInstance(context).getBoolean(CompanyData.SHARE_GIFT, false);
    }
    public static void setShareGiftFlag(Context context, Boolean f) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.putBoolean(CompanyData.SHARE_GIFT, f);
        editor.commit();
    }

    public static Boolean getShareInvitationFlag(Context context) {
        return CompanyData.getInstance(context).getBoolean(CompanyData.SHARE_INVITATION, false);
    }
    public static void setShareInvitationFlag(Context context, Boolean f) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.putBoolean(CompanyData.SHARE_INVITATION, f);
        editor.commit();
    }

    public static Boolean getWalletFlag(Context context) {
        return CompanyData.getInstance(context).getBoolean(CompanyData.WALLET, false);
    }

    public static void setWalletFlag(Context context, Boolean f) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.putBoolean(CompanyData.WALLET, f);
        editor.commit();
    }

    /**
     * Share texts each default to an empty string when unset.
     */
    public static String getShareTitle(Context context) {
        return CompanyData.getInstance(context).getString(CompanyData.SHARE_TITLE, "");
    }
    public static String getShareInfo(Context context) {
        return CompanyData.getInstance(context).getString(CompanyData.SHARE_INFO, "");
    }
    public static String getShareDescription(Context context) {
        return CompanyData.getInstance(context).getString(CompanyData.SHARE_DESCRIPTION, "");
    }

    public static void setShareInfo(Context context, String shareInfo) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.putString(CompanyData.SHARE_INFO, shareInfo);
        editor.commit();
    }
    public static void setShareTitle(Context context, String shareTitle) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.putString(CompanyData.SHARE_TITLE, shareTitle);
        editor.commit();
    }
    public static void setShareDescription(Context context, String shareDescription) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.putString(CompanyData.SHARE_DESCRIPTION, shareDescription);
        editor.commit();
    }


    /**
     * Serializes the GeoPushInfo object with LoganSquare and writes it with one chained put and
     * commit. If serialization throws IOException, nothing is written and the stack trace is
     * printed.
     */
    @Deprecated
    public static void setGeopushInfo(Context context, GeoPushInfo geoPushInfo){
        try {
            CompanyData.getEditor(context).putString(GEOPUSH_INFO, LoganSquare.serialize(geoPushInfo)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored geo-push JSON; unlike the other readers here, it does not catch
     * IOException but passes it on to the caller.
     */
    @Deprecated
    public static GeoPushInfo getGeopushInfo(Context context) throws IOException {
        return LoganSquare.parse(CompanyData.getInstance(context).getString(GEOPUSH_INFO, ""), GeoPushInfo.class);
    }


    /**
     * Returns the stored back-end code, which is AUTO_APP (0) when unset; IIKO_APP is 1. Any other
     * int stored through setBackEnd comes back unchanged.
     */
    public static int getBackEnd(Context context){
        return CompanyData.getInstance(context).getInt(BACK_END, AUTO_APP);
    }

    /**
     * Writes the code as given; nothing restricts it to AUTO_APP or IIKO_APP.
     */
    public static void setBackEnd(Context context, int code) {
        SharedPreferences.Editor editor = CompanyData.getEditor(context);
        editor.putInt(BACK_END, code);
        editor.commit();
    }

}
