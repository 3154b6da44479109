/*
 * Keeps payment settings in a private preferences file: availability flags for cash, card and
 * PayPal, the chosen payment type, the last card string, a pay-immediately flag and a
 * PayPal-present flag. Each setter writes one key and commits synchronously. Each getter returns a
 * primitive, with a default when the key is missing. All accessors share one cached preferences
 * handle opened by the first call.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PaymentTypesData {


    /**
     * Codes for the payment type stored by setPayment; neither setPayment nor getPayment checks
     * that a value is one of them.
     */
    public static final int CASH_TYPE = 0;
    public static final int CARD_TYPE = 1;
    public static final int PAYPAL_TYPE = 4;

    private static SharedPreferences mSettings;

    private static String PAYMENT_TYPES = "payment_types.emp";

    private static String CARD = "card";
    private static String CASH = "cash";
    private static String PAYPAL = "paypal";
    private static String PAYMENT = "payment";
    private static String LAST_CARD = "last_card";
    private static String PAY_IMMEDIATELY = "pay_now";
    private static String PAYPAL_HAS = "paypal_has";



    /**
     * Opens the file on first use and reuses it for every later call, regardless of the Context
     * passed.
     */
    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(PaymentTypesData.PAYMENT_TYPES, Context.MODE_PRIVATE);

        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    /**
     * Removing and putting the same key within one editor and one commit leaves the new flag
     * stored.
     */
    public static void setCashFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = PaymentTypesData.getEditor(context);
        editor.remove(PaymentTypesData.CASH);
        editor.putBoolean(PaymentTypesData.CASH, flag);
        editor.commit();
    }
    /**
     * Returns false when the cash flag was never set; the card and PayPal getters behave the same
     * way.
     */
    public static boolean getCashFlag(Context context) {
        return PaymentTypesData.getInstance(context).getBoolean(PaymentTypesData.CASH, false);
    }

    public static void setCardFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = PaymentTypesData.getEditor(context);
        editor.remove(PaymentTypesData.CARD);
        editor.putBoolean(PaymentTypesData.CARD, flag);
        editor.commit();
    }
    public static boolean getCardFlag(Context context) {
        return PaymentTypesData.getInstance(context).getBoolean(PaymentTypesData.CARD, false);
    }


    public static void setPayPalFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = PaymentTypesData.getEditor(context);
        editor.remove(PaymentTypesData.PAYPAL);
        editor.putBoolean(PaymentTypesData.PAYPAL, flag);
        editor.commit();
    }
    public static boolean getPayPalFlag(Context context) {
        return PaymentTypesData.getInstance(context).getBoolean(PaymentTypesData.PAYPAL, false);
    }


    /**
     * Returns -1 when no payment type has been stored, a value that matches none of the type
     * constants.
     */
    public static int getPayment(Context context) {
        return PaymentTypesData.getInstance(context).getInt(PaymentTypesData.PAYMENT, -1);
    }
    public static void setPayment(Context context, int paymentType) {
        SharedPreferences.Editor editor = PaymentTypesData.getEditor(context);
        editor.remove(PaymentTypesData.PAYMENT);
        editor.putInt(PaymentTypesData.PAYMENT, paymentType);
        editor.commit();
    }


    /**
     * Returns an empty string when no card was stored.
     */
    public static String getLastCard(Context context) {
        return PaymentTypesData.getInstance(context).getString(PaymentTypesData.LAST_CARD, "");
    }
    /**
     * Stores whatever string is passed, replacing the previous card value.
     */
    public static void setLastCard(Context context, String pan) {
        SharedPreferences.Editor editor = PaymentTypesData.getEditor(context);
        editor.remove(PaymentTypesData.LAST_CARD);
        editor.putString(PaymentTypesData.LAST_CARD, pan);
        editor.commit();
    }


    public static void setPayImmediately(Context context, Boolean bool){
        SharedPreferences.Editor editor = PaymentTypesData.getEditor(context);
        editor.remove(PAY_IMMEDIATELY);
        editor.putBoolean(PAY_IMMEDIATELY, bool);
        editor.commit();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean getPayImmediately(Context context){
        return PaymentTypesData.getInstance(context).getBoolean(PAY_IMMEDIATELY, false);
    }


    /**
     * Separate from the flag set by setPayPalFlag; the two keys are written and read
     * independently.
     */
    public static void setHavePayPal(Context context, Boolean bool){
        SharedPreferences.Editor editor = PaymentTypesData.getEditor(context);
        editor.remove(PAYPAL_HAS);
        editor.putBoolean(PAYPAL_HAS, bool);
        editor.commit();
    }


    public static boolean getHavePayPal(Context context){
        return PaymentTypesData.getInstance(context).getBoolean(PAYPAL_HAS, false);
    }

}
