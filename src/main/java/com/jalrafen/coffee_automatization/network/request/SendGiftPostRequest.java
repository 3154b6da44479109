/*
 * Sends a gift order by POST: one cart item, paid with a saved card, for a named recipient, and
 * parses the server's reply into a GiftResponse. The URL depends on the build flavor. getParams
 * turns the item and its modifiers into an items JSON array, prices it by adding it to a fresh
 * CurrentOrder, and adds the sender's details from UserData and the card's binding id.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GiftResponse;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendGiftPostRequest extends PrettyBaseRequest<GiftResponse> {

    private Card card;
    private String recipientName;
    private String recipientPhone;
    private CurrentOrderItem item;
    public SendGiftPostRequest(Context mContext, CurrentOrderItem item, String recipientName, String recipientPhone, Card card, Response.Listener<GiftResponse> listener, Response.ErrorListener errorListener) {
        // For flavors whose name contains mivako, the get_url segment of the gift URL is replaced
        // with get_mivako_url; other flavors use the URL unchanged.
        super(mContext,Method.POST, BuildConfig.FLAVOR.contains("mivako") ? Constants.SEND_GIFT_URL.replace("get_url",
                "get_mivako_url") : Constants.SEND_GIFT_URL, listener, errorListener);
        this.item = item;
        this.recipientName = recipientName;
        this.recipientPhone = recipientPhone;
        this.card = card;
    }

    @Override
    protected Response<GiftResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            GiftResponse giftResponse = LoganSquare.parse(new String(response.data), GiftResponse.class);
            return Response.success(giftResponse, null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // The list holds exactly this one item, so the loop below runs once.
        List<CurrentOrderItem> items = new ArrayList<>();
        items.add(item);
        JSONArray itemsJSON = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            // Inside the loop this local shadows the item field.
            JSONObject item = new JSONObject();
            try {
                item.put("quantity",items.get(i).getQuantity());
                item.put("item_id",items.get(i).getItemID());

                JSONArray singleModifiers = new JSONArray();
                JSONArray groupModifiers = new JSONArray();

                List<SingleModifier> singleModifiersList = items.get(i).getSingleModifiers();
                List<GroupModifier> groupModifiersList = items.get(i).getGroupModifiers();
                // Only single modifiers with a positive count are sent, and the string ids are
                // parsed to long, so a non-numeric id throws and the catch below sends the item
                // without its modifier arrays.
                for (int j = 0; j < singleModifiersList.size(); j++) {
                    if (singleModifiersList.get(j).getCount() > 0) {
                        JSONObject s = new JSONObject();
                        s.put("single_modifier_id",Long.parseLong(singleModifiersList.get(j).getModifier_id()));
                        s.put("quantity",singleModifiersList.get(j).getCount());
                        singleModifiers.put(s);
                    }
                }
                for (int j = 0; j < groupModifiersList.size(); j++) {
                    JSONObject s = new JSONObject();
                    s.put("group_modifier_id",Long.parseLong(groupModifiersList.get(j).getModifierId()));
                    // choice is the id of the entry at the selected index, so selected index 1 of
                    // choices [A, B] sends B's id; each group modifier is sent with quantity 1.
                    s.put("choice",groupModifiersList.get(j).getChoices().get(groupModifiersList.get(j).getSelectedChoice()).getId());
                    s.put("quantity",1);
                    groupModifiers.put(s);
                }
                item.put("single_modifiers",singleModifiers);
                item.put("group_modifiers",groupModifiers);
                
            } catch (Exception e) {
                e.printStackTrace();
            }

            itemsJSON.put(item);
        }
        // total_sum is CurrentOrder.getFullPrice for this single item.
        CurrentOrder currentOrder = new CurrentOrder();
        for (CurrentOrderItem item: items) {
            currentOrder.addItem(item);
        }

        params.put("items",itemsJSON.toString());
        params.put("client_id", UserData.getClientID(mContext));
        params.put("recipient_phone", recipientPhone);

        params.put("recipient_name", recipientName);
        // alpha_client_id carries the same stored client id as client_id.
        params.put("alpha_client_id", UserData.getClientID(mContext));
        params.put("total_sum", String.valueOf(currentOrder.getFullPrice()));
        // The payment type is always the card type, which goes with the binding id of the chosen
        // card.
        params.put("payment_type_id", String.valueOf(PaymentTypesData.CARD_TYPE));
        params.put("binding_id", card.getBindingId());
        params.put("return_url", "url");
        params.put("sender_email", UserData.getUserMail(mContext));
        params.put("sender_phone", UserData.getUserPhone(mContext));
        return params;
    }
}
