package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Street;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The customer's profile and order choices, kept in their own private preferences file (not the
 * previous app's "user_info", which IIKOConnector reads). Each setter commits synchronously.
 */
public class UserData {

    private static String USER = "user_data.emp";
    private static SharedPreferences mSettings;

    private static String CLIENT_ID = "client_id";
    private static String NAME = "name";
    private static String PHONE = "phone";
    private static String MAIL = "mail";
    private static String PIC = "pic";
    private static String COMMENT = "comment";
    private static String CONTRACT_NUMBER = "contract_number";
    private static String CONFIDENCE_POLICY = "confidence_policy";
    private static String LATITUDE = "latitude";
    private static String LONGITUDE = "longitude";
    private static String DELIVERY_ID = "delivery_id";
    private static String DELIVERY_STREET = "delivery_street";
    private static String ADDRESSES = "addresses";
    private static String SHOP_ID = "shop_id";
    private static String VENUE_TITLE = "venue_title";
    /** Per delivery type: "timestamp_0", "slot_2" and so on. */
    private static String TIMESTAMP = "timestamp_%d";
    private static String SLOT = "slot_%d";
    private static String NOTIFICATIONS = "notifications";
    private static String PHONE_SENT = "phone_sent";
    private static String BRANCH_INFO = "branch_info";
    private static String SUBSCRIPTION = "subscription";
    private static String GEO_PUSHED = "geo_pushed";
    private static String ADD_FIELDS = "add_fields";
    private static String DATA_SEND = "data_send";
    private static String WALLET_BALANCE = "wallet_balance";

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(UserData.USER, Context.MODE_PRIVATE);
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = UserData.getEditor(context);
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = UserData.getEditor(context);
        editor.remove(key);
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = UserData.getEditor(context);
        editor.remove(key);
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Reads "" until registration stores the id.
     */
    public static String getClientID(Context context) {
        return getInstance(context).getString(CLIENT_ID, "");
    }

    public static void setClientID(Context context, String clientID) {
        putString(context, CLIENT_ID, clientID);
    }

    public static String getUserName(Context context) {
        return getInstance(context).getString(NAME, "");
    }

    public static void setUserName(Context context, String name) {
        putString(context, NAME, name);
    }

    public static String getUserPhone(Context context) {
        return getInstance(context).getString(PHONE, "");
    }

    public static void setUserPhone(Context context, String phone) {
        putString(context, PHONE, phone);
    }

    public static String getUserMail(Context context) {
        return getInstance(context).getString(MAIL, "");
    }

    public static void setUserMail(Context context, String mail) {
        putString(context, MAIL, mail);
    }

    public static String getUserPic(Context context) {
        return getInstance(context).getString(PIC, "");
    }

    public static void setUserPic(Context context, String pic) {
        putString(context, PIC, pic);
    }

    public static String getComment(Context context) {
        return getInstance(context).getString(COMMENT, "");
    }

    public static void setComment(Context context, String comment) {
        putString(context, COMMENT, comment);
    }

    public static String getContractNumber(Context context) {
        return getInstance(context).getString(CONTRACT_NUMBER, "");
    }

    public static void setContractNumber(Context context, String number) {
        putString(context, CONTRACT_NUMBER, number);
    }

    /**
     * True until the first order clears it: the privacy policy must be accepted once.
     */
    public static boolean getConfidencePolicyFlag(Context context) {
        return getInstance(context).getBoolean(CONFIDENCE_POLICY, true);
    }

    public static void setConfidencePolicyFlag(Context context, boolean flag) {
        putBoolean(context, CONFIDENCE_POLICY, flag);
    }

    /**
     * The last known location; 0 until a location is stored. Kept as the bits of the double.
     */
    public static double getCurrentLatitude(Context context) {
        return Double.longBitsToDouble(getInstance(context).getLong(LATITUDE, 0));
    }

    public static void setCurrentLatitude(Context context, double latitude) {
        putLong(context, LATITUDE, Double.doubleToLongBits(latitude));
    }

    public static double getCurrentLongitude(Context context) {
        return Double.longBitsToDouble(getInstance(context).getLong(LONGITUDE, 0));
    }

    public static void setCurrentLongitude(Context context, double longitude) {
        putLong(context, LONGITUDE, Double.doubleToLongBits(longitude));
    }

    /**
     * Reads -1 until a delivery type is chosen.
     */
    public static int getDeliveryId(Context context) {
        return getInstance(context).getInt(DELIVERY_ID, -1);
    }

    public static void setDeliveryId(Context context, int id) {
        SharedPreferences.Editor editor = UserData.getEditor(context);
        editor.remove(DELIVERY_ID);
        editor.putInt(DELIVERY_ID, id);
        editor.commit();
    }

    /**
     * Null when none is stored or the stored JSON cannot be parsed.
     */
    public static Street getDeliveryStreet(Context context) {
        String json = getInstance(context).getString(DELIVERY_STREET, "");
        if (json.isEmpty())
            return null;
        try {
            return LoganSquare.parse(json, Street.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null clears the stored street.
     */
    public static void setDeliveryStreet(Context context, Street street) {
        try {
            putString(context, DELIVERY_STREET, street == null ? "" : LoganSquare.serialize(street));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new list on every call; empty when nothing is stored or parsing fails.
     */
    public static List<Street> getUserAddresses(Context context) {
        String json = getInstance(context).getString(ADDRESSES, "");
        List<Street> streets = new ArrayList<>();
        if (!json.isEmpty()) {
            try {
                streets.addAll(LoganSquare.parseList(json, Street.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return streets;
    }

    public static void setUserAddresses(Context context, List<Street> streets) {
        try {
            putString(context, ADDRESSES, LoganSquare.serialize(streets, Street.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the street unless an equal one is already saved.
     */
    public static void addUserAddress(Context context, Street street) {
        List<Street> streets = getUserAddresses(context);
        if (!streets.contains(street)) {
            streets.add(street);
            setUserAddresses(context, streets);
        }
    }

    public static String getShopId(Context context) {
        return getInstance(context).getString(SHOP_ID, "");
    }

    public static void setShopId(Context context, String shopId) {
        putString(context, SHOP_ID, shopId);
    }

    public static String getVenueTitle(Context context) {
        return getInstance(context).getString(VENUE_TITLE, "");
    }

    public static void setVenueTitle(Context context, String title) {
        putString(context, VENUE_TITLE, title);
    }

    /**
     * Chosen time in seconds for the delivery type; 0 means not chosen, -1 means a slot was chosen.
     */
    public static long getTimestamp(Context context, int deliveryId) {
        return getInstance(context).getLong(String.format(TIMESTAMP, deliveryId), 0);
    }

    public static void setTimestamp(Context context, int deliveryId, long seconds) {
        putLong(context, String.format(TIMESTAMP, deliveryId), seconds);
    }

    /**
     * Chosen slot id for the delivery type; 0 until set. Note the parameter order differs from
     * setSlot, as the callers use them.
     */
    public static long getSlot(int deliveryId, Context context) {
        return getInstance(context).getLong(String.format(SLOT, deliveryId), 0);
    }

    public static void setSlot(Context context, int deliveryId, long slotId) {
        putLong(context, String.format(SLOT, deliveryId), slotId);
    }

    /**
     * Notifications are on until the user turns them off.
     */
    public static boolean getNotificationsFlag(Context context) {
        return getInstance(context).getBoolean(NOTIFICATIONS, true);
    }

    public static void setNotificationsFlag(Context context, boolean flag) {
        putBoolean(context, NOTIFICATIONS, flag);
    }

    public static boolean getPhoneSent(Context context) {
        return getInstance(context).getBoolean(PHONE_SENT, false);
    }

    public static void setPhoneSent(Context context, boolean sent) {
        putBoolean(context, PHONE_SENT, sent);
    }

    /**
     * Referral data sent on registration; "" when there is none.
     */
    public static String getBranchInfo(Context context) {
        return getInstance(context).getString(BRANCH_INFO, "");
    }

    public static boolean hasSubscription(Context context) {
        return getInstance(context).getBoolean(SUBSCRIPTION, false);
    }

    public static void setHasSubscription(Context context, boolean has) {
        putBoolean(context, SUBSCRIPTION, has);
    }

    public static boolean isGeoPushed(Context context) {
        return getInstance(context).getBoolean(GEO_PUSHED, false);
    }

    public static void setGeoPushed(Context context, boolean pushed) {
        putBoolean(context, GEO_PUSHED, pushed);
    }

    public static void setAddFields(Context context, String json) {
        putString(context, ADD_FIELDS, json);
    }

    public static void setDataSend(Context context, boolean sent) {
        putBoolean(context, DATA_SEND, sent);
    }

    /**
     * NaN until a WalletBalanceRequest has stored a balance.
     */
    public static float getWalletBalance(Context context) {
        return getInstance(context).getFloat(WALLET_BALANCE, Float.NaN);
    }

    public static void setWalletBalance(Context context, float balance) {
        SharedPreferences.Editor editor = UserData.getEditor(context);
        editor.remove(WALLET_BALANCE);
        editor.putFloat(WALLET_BALANCE, balance);
        editor.commit();
    }
}
