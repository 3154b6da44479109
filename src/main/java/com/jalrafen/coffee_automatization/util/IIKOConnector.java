/*
 * Copies a stored profile, delivery address and saved cards into this app's own stores. Profile
 * and address are read from the "user_info" preferences and saved through UserData. Cards are read
 * from two SecurePreferences stores keyed by card number and handed to PaymentManager.
 * isIIKOUpdate reports whether profile data is waiting. It clears "need_to_validate" on every
 * call, so while that flag stays false it returns false.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.alfabankpayment.util.SecurePreferences;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Address;
import com.jalrafen.coffee_automatization.model.Street;

import org.json.JSONObject;

public class IIKOConnector
{

    public static boolean isIIKOUpdate(Context mContext)
    {
        boolean needUpdate;
        SharedPreferences iikoPref = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!iikoPref.contains("user_name") && !iikoPref.contains("user_mail") && !iikoPref.contains("user_comment")
                && !iikoPref.contains("user_pic") && !iikoPref.contains("address"))
        {
            needUpdate = false;
        } else
        {
            needUpdate = true;
        }

        // A missing "need_to_validate" counts as true, so the first call returns true as soon as
        // any of the five keys exists.
        boolean result = needUpdate && iikoPref.getBoolean("need_to_validate", true);
        // Written on every call, including when the result is false; apply() saves asynchronously.
        iikoPref.edit().putBoolean("need_to_validate", false).apply();
        return result;
    }

    public static void getAddressFromIIKOApp(Context mContext)
    {
        SharedPreferences iikoPref = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        try
        {
            // A missing "address" key yields an empty string, which JSONObject rejects; the
            // exception is logged and no street is saved. Missing fields inside the JSON become
            // empty strings.
            JSONObject jsonObjectAddress = new JSONObject(iikoPref.getString("address", ""));

            Street address = new Street();
            address.setComment(jsonObjectAddress.optString("comment", ""));
            address.setAddress(new Address(
                    jsonObjectAddress.optString("city", ""),
                    jsonObjectAddress.optString("street", ""),
                    jsonObjectAddress.optString("home", ""),
                    jsonObjectAddress.optString("apartment", "")));
            UserData.setDeliveryStreet(mContext, address);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void getUserDataFromIIKOApp(Context mContext)
    {
        SharedPreferences iikoPref = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String userNameIIKO = iikoPref.getString("user_name", "");
        // The value stored under "user_comment" is what gets saved as the phone. Empty or absent
        // values leave the current UserData field untouched.
        String userPhoneIIKO = iikoPref.getString("user_comment", "");
        String userMailIIKO = iikoPref.getString("user_mail", "");
        String userPicIIKO = iikoPref.getString("user_pic", "");

        if (!TextUtils.isEmpty(userNameIIKO)) UserData.setUserName(mContext, userNameIIKO);
        if (!TextUtils.isEmpty(userPhoneIIKO)) UserData.setUserPhone(mContext, userPhoneIIKO);
        if (!TextUtils.isEmpty(userMailIIKO)) UserData.setUserMail(mContext, userMailIIKO);
        if (!TextUtils.isEmpty(userPicIIKO)) UserData.setUserPic(mContext, userPicIIKO);

    }

    public static void getCardsFromIIKOApp(Context mContext)
    {
        SecurePreferences cardsInfo = new SecurePreferences(mContext, "appCardsInfo", "SomeSecretKey", false);
        SecurePreferences cards = new SecurePreferences(mContext, "appCards", "SomeSecretKey", false);
        // Each key of the card store is a card number. Its value there is the binding, and its
        // value in the info store is the expiry date, empty when absent.
        String[] pans = cards.getKeySet().toArray(new String[cards.getKeySet().size()]);
        for (int i = 0; i < pans.length; i++)
        {

            String expDate = cardsInfo.getString(pans[i], "");
            String pan = pans[i];
            String binding = cards.getString(pans[i], "");
            // The first constructor argument is left empty, and every card gets the device's
            // ANDROID_ID as its client id.
            Card card = new Card("", pan, expDate, binding, getAlphaClientId(mContext));
            PaymentManager.addCard(card, mContext);
        }

    }

    private static String getAlphaClientId(Context context)
    {
        // Получаем уникальный id устройства
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
