/*
 * Fetches the payment types the server offers and records in PaymentTypesData which of cash, card
 * and PayPal are available. The success listener first clears all three flags, then sets one for
 * each matching id in the payment_types array, so a type missing from the response ends up
 * disabled. Errors are only printed, and the flags from the last successful response stay in
 * place.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTypesRequest extends PrettyBaseRequest<JSONObject> {
    /**
     * JSON key of the array read from the response.
     */
    private static String PAYMENT_TYPES = "payment_types";
    private static String ID = "id";

    public PaymentTypesRequest(final Context mContext) {
        super(mContext,
                Method.GET,
                Constants.PAYMENT_TYPES_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        // The flags are reset first so that types the server has dropped do not
                        // stay enabled. A response without payment_types disables all three.
                        PaymentTypesData.setCashFlag(mContext,false);
                        PaymentTypesData.setCardFlag(mContext,false);
                        PaymentTypesData.setPayPalFlag(mContext,false);

                        JSONArray paymentTypesArray = response.optJSONArray(PAYMENT_TYPES);

                        for (int i = 0;paymentTypesArray != null && i<paymentTypesArray.length();i++)
                        {
                            JSONObject paymentType = paymentTypesArray.optJSONObject(i);

                            // Ids other than the three known constants are ignored.
                            switch (paymentType.optInt(ID))
                            {
                                case PaymentTypesData.CASH_TYPE:
                                    PaymentTypesData.setCashFlag(mContext,true);
                                    break;
                                case PaymentTypesData.CARD_TYPE:
                                    PaymentTypesData.setCardFlag(mContext,true);
                                    break;
                                case PaymentTypesData.PAYPAL_TYPE:
                                    PaymentTypesData.setPayPalFlag(mContext,true);
                                    break;
                            }
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            error.printStackTrace();
                        }
                    }
                }
        );
        this.mContext = mContext;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is parsed with the platform default charset. Malformed JSON becomes a
            // ParseError that the error listener only prints.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
