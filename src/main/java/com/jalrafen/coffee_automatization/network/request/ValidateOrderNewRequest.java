/*
 * Asks the server to check an order before it is placed, through a POST to the order check URL,
 * and parses the reply into a Validation. The constructor only stores the inputs. getParams turns
 * them into form fields: the client id; an address or a venue; items and gifts as JSON arrays with
 * their modifiers; an optional slot; a formatted time; the payment type and the delivery type.
 * When given, it also adds additional profile field values and extra order fields. The response is
 * decoded with the charset from its headers.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.Field;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.Group;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateOrderNewRequest extends PrettyBaseRequest<Validation> {

    private String clientId;
    private CurrentOrder currentOrder;
    /**
     * A delivery type id; 2 makes getParams send an address instead of a venue.
     */
    private int deliveryType;
    /**
     * Sent only when the chosen delivery type has slots.
     */
    private long slotID;
    private int paymentType;
    /**
     * Seconds since the epoch; 0 or less means now.
     */
    private long timestamp;
    private Street street;
    private String venueID;
    private List<DeliveryType> deliveryTypes;
    private AdditionalProfileFields additionalProfileFields;
    /**
     * Each value is sent through toString, and a null value makes only that key be skipped.
     */
    private Map<String, Object> extraOrderFields;

    public ValidateOrderNewRequest(String clientId, CurrentOrder currentOrder, List<DeliveryType> deliveryTypes, int deliveryType,
                                   int paymentType, Street street, String venueID, long slotID, long timestamp,
                                   AdditionalProfileFields additionalProfileFields, Map<String,Object> extraOrderFields, Context mContext, Response.Listener<Validation> listener, Response.ErrorListener errorListener) {
        super(mContext, Method.POST, Constants.ORDER_CHECK_URL,
                listener, errorListener);
        this.deliveryType = deliveryType;
        this.street = street;
        this.venueID = venueID;
        this.currentOrder = currentOrder;
        this.slotID = slotID;
        this.deliveryTypes = deliveryTypes;
        this.paymentType = paymentType;
        this.timestamp = timestamp;
        this.clientId = clientId;
        this.additionalProfileFields = additionalProfileFields;
        this.extraOrderFields = extraOrderFields;
    }

    @Override
    protected Response<Validation> parseNetworkResponse(NetworkResponse response) {
        try {
            // Unlike the other requests here, the body is decoded with the charset from the
            // response headers.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.e("validation response", jsonString);
            return Response.success(LoganSquare.parse(jsonString, Validation.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("show", "ebanulos nemnogo");
            // The parse cause is not passed into the VolleyError that reaches the error listener.
            return Response.error(new VolleyError());
        }
    }

    @Override
    protected Map<String, String> getParams(){
        Map<String, String> params = new HashMap<String, String>();
        // A JSONException in this block stops the fields after it from being filled, but the
        // profile and extra fields below are still added.
        try {

            params.put("client_id", clientId);

            // delivery type 2 sends an address instead of a venue
            if (deliveryType == 2) {
                // The street gets an empty Coordinates object before serialising, so the address
                // is never serialised with null coordinates.
                if (street != null && street.coordinates == null) {
                    street.coordinates = new Coordinates();
                }
                // A serialisation failure is only logged, and the address field is then left out.
                try {
                    params.put("address", new JSONObject(LoganSquare.serialize(street)).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // venue_id is sent only for other delivery types and a non-empty venue, and venueID
            // must not be null here.
            if (deliveryType != 2 && !venueID.equals("")) {
                params.put("venue_id", venueID);
            }

            List<CurrentOrderItem> items = currentOrder.getItems();
            JSONArray itemsJSON = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("quantity", items.get(i).getQuantity());
                item.put("item_id", items.get(i).getItemID());
                JSONArray singleModifiers = new JSONArray();
                JSONArray groupModifiers = new JSONArray();

                List<SingleModifier> singleModifiersList = items.get(i).getSingleModifiers();
                List<GroupModifier> groupModifiersList = items.get(i).getGroupModifiers();
                // Items are encoded the same way as gifts below, except that group_modifier_id is
                // sent here as the raw string id, while for gifts it is parsed to a long.
                for (int j = 0; j < singleModifiersList.size(); j++) {
                    if (singleModifiersList.get(j).getCount() > 0) {
                        JSONObject s = new JSONObject();
                        s.put("single_modifier_id", Long.parseLong(singleModifiersList.get(j).getModifier_id()));
                        s.put("quantity", singleModifiersList.get(j).getCount());
                        singleModifiers.put(s);
                    }
                }
                for (int j = 0; j < groupModifiersList.size(); j++) {
                    JSONObject s = new JSONObject();
                    s.put("group_modifier_id", groupModifiersList.get(j).getModifierId());
                    s.put("choice", groupModifiersList.get(j).getChoices().get(groupModifiersList.get(j).getSelectedChoice()).getId());
                    s.put("quantity", 1);
                    groupModifiers.put(s);
                }

                item.put("single_modifiers", singleModifiers);
                item.put("group_modifiers", groupModifiers);
                itemsJSON.put(item);
            }
            params.put("items", itemsJSON.toString());
            List<CurrentOrderItem> gifts = currentOrder.getGifts();
            // An order without gifts still sends gifts as the empty array "[]".
            if (gifts == null) {
                gifts = new ArrayList<>();
            }
            JSONArray giftsJSON = new JSONArray();
            for (int i = 0; i < gifts.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("quantity", gifts.get(i).getQuantity());
                item.put("item_id", gifts.get(i).getItemID());
                JSONArray singleModifiers = new JSONArray();
                JSONArray groupModifiers = new JSONArray();
                List<SingleModifier> singleModifiersList = gifts.get(i).getSingleModifiers();
                List<GroupModifier> groupModifiersList = gifts.get(i).getGroupModifiers();
                for (int j = 0; j < singleModifiersList.size(); j++) {
                    if (singleModifiersList.get(j).getCount() > 0) {
                        JSONObject s = new JSONObject();
                        s.put("single_modifier_id", Long.parseLong(singleModifiersList.get(j).getModifier_id()));
                        s.put("quantity", singleModifiersList.get(j).getCount());
                        singleModifiers.put(s);
                    }
                }
                for (int j = 0; j < groupModifiersList.size(); j++) {
                    JSONObject s = new JSONObject();
                    s.put("group_modifier_id", Long.parseLong(groupModifiersList.get(j).getModifierId()));
                    s.put("choice", groupModifiersList.get(j).getChoices().get(groupModifiersList.get(j).getSelectedChoice()).getId());
                    s.put("quantity", 1);
                    groupModifiers.put(s);
                }
                item.put("single_modifiers", singleModifiers);
                item.put("group_modifiers", groupModifiers);
                giftsJSON.put(item);
            }
            params.put("gifts", giftsJSON.toString());

            // The delivery type is looked up in deliveryTypes; when none matches or it has no
            // slots, delivery_slot_id is left out.
            if (DeliveryType.getById(deliveryType, deliveryTypes) != null && DeliveryType.getById(deliveryType, deliveryTypes).getSlots().size() > 0) {
                params.put("delivery_slot_id", slotID + "");
            }
            // Formats in the device's default time zone, as year-month-day and
            // hours:minutes:seconds on a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // 0 (none chosen) and -1 (a slot from the spinner) mean "now". Otherwise timestamp is
            // in seconds: 1500000000 becomes Date(1500000000000L). The product is long arithmetic,
            // so it does not overflow.
            if (timestamp <= 0) {
                params.put("time_picker_value", sdf.format(System.currentTimeMillis()));
            } else {
                Date deliveryTime = new Date(timestamp * 1000);
                params.put("time_picker_value", sdf.format(deliveryTime));
            }
            // payment is a JSON object holding only type_id, for example {"type_id":1} for payment
            // type 1.
            JSONObject paymentJSON = new JSONObject();
            paymentJSON.put("type_id", paymentType);
            params.put("payment", paymentJSON.toString());
            params.put("delivery_type", deliveryType + "");
        } catch (JSONException e) {
            Log.e("show", "ebanulos nemnogo");
            e.printStackTrace();
        }
        // Each group becomes an object mapping field names to their stored module values, keyed by
        // the group field under client.groups; the values come from ModulesData for this profile
        // type.
        if (additionalProfileFields != null) {
            JSONObject client = new JSONObject();
            JSONObject jsonGroups = new JSONObject();
            for (Group group : additionalProfileFields.getGroups()) {
                JSONObject jsonGroup = new JSONObject();
                for (Field field : group.getFields()) {
                    try {
                        jsonGroup.put(field.getField(), ModulesData.getModuleInfo(additionalProfileFields.getType(), group.getGroupField(), field.getField(), mContext));
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
                try {
                    jsonGroups.put(group.getGroupField(), jsonGroup);
                    // Put again after each group, replacing the same jsonGroups object, so with no
                    // groups client is sent as {}.
                    client.put("groups", jsonGroups);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("client", client.toString());
        }

        // extraOrderFields must not be null; an empty map sends no extra_order_field.
        if (!extraOrderFields.isEmpty()) {
            JSONObject object = new JSONObject();
            for (String key : extraOrderFields.keySet()) {
                try {
                    object.put(key, extraOrderFields.get(key).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params.put("extra_order_field", object.toString());
        }
        Helper.logError("params: " + params.toString());
        return params;
    }
}
