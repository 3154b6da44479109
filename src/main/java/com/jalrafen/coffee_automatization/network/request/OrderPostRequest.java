/*
 * Builds and posts a customer order as one form field named order that holds a JSON document, plus
 * an optional extra_order_field JSON string. The constructor stores the order, venue, payment
 * type, delivery choice, timestamp and wallet amount. getParams later combines these with cached
 * user, card, profile-field and slot data to build the JSON, so those caches must be filled before
 * the request is sent. On success the response goes to the callback and follow-up status and
 * abonement requests are queued. On failure the callback is told first; then a timeout sets the
 * stored order error flag, and any other error toasts the server's description.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.model.Client;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.Field;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response type is the parsed JSON body. parseNetworkResponse decodes the bytes with the
 * platform default charset and asks Volley not to cache the result.
 */
public class OrderPostRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * getParams changes this object: it overwrites the client, comment, device type, venue and
     * payment before serializing it.
     */
    private CurrentOrder currentOrder;
    /**
     * The callback passed to the most recently constructed OrderPostRequest; each request's
     * listeners report to the callback it was built with.
     */
    private static OrderPostCallback callback;
    private String venueId;
    /**
     * Payment type id. It is compared with PaymentTypesData.CARD_TYPE and PAYPAL_TYPE to decide
     * how the payment block is filled.
     */
    private int typeID;
    private Street street;
    /**
     * Sent as delivery_type. The value 2 also adds the serialized street as address, and the id is
     * looked up in deliveryTypes to decide whether a slot id is sent.
     */
    private int deliveryType;
    private List<DeliveryType> deliveryTypes;
    /**
     * Delivery time in seconds since the epoch; it is multiplied by 1000 before formatting.
     */
    private long timestamp;
    /**
     * Set as the payment's wallet amount. It is sent for every payment type except PayPal, whose
     * payment block is rebuilt without it.
     */
    private double walletPayment;
    /**
     * Must be non-null. Each value is turned into a string with toString and sent in a separate
     * extra_order_field parameter; an empty map sends no such parameter.
     */
    private Map<String,Object> extraOrderFields;

    public OrderPostRequest(final Context mContext,
                            OrderPostCallback callback,
                            CurrentOrder currentOrder,
                            String venueId,
                            int typeID,
                            int delType,
                            Street str,
                            long ts,
                            List<DeliveryType> types,
                            double walletPayment,
                            Map<String,Object>extraOrderFields) {
        // The URL carries the current time in milliseconds as a timestamp query parameter, so each
        // order URL differs from the last.
        super(mContext,
                Method.POST,
                Constants.ORDER_URL+"?timestamp="+System.currentTimeMillis(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The callback is notified before the follow-up requests are queued.
                        callback.successResponse(response);
                        // Queues a status request for the new order, using the order_id field of
                        // the success response.
                        VolleyRequestQueue.getInstance(mContext).add(new StatusRequest(
                                mContext,
                                response.optString("order_id")
                        ));
                        // Also queues an AbonementInfoRequest after every accepted order.
                        VolleyRequestQueue.getInstance(mContext).add(new AbonementInfoRequest(mContext));
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.errorResponse(error);

                        // Only a Volley TimeoutError with no HTTP response counts as a timeout. It
                        // is logged and the stored error flag is set, and the next order built
                        // reads that flag into after_error.
                        if(error.networkResponse==null&&error.getClass().equals(TimeoutError.class))
                        {
                            Helper.logError(mContext.getString(R.string.timeoutError));
                            OrderData.setErrorFlag(mContext,true);
                        }

                        else{
                            try {
                                // Any other error parses the response body as JSON. When
                                // networkResponse is null, for example a ParseError from
                                // parseNetworkResponse, or when the body is not JSON, the
                                // exception is caught and the generic internet-failed toast is
                                // shown instead.
                                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                                // A JSON error body without a description key shows no toast.
                                if(jsonObject.has("description")){
                                    Helper.toast(mContext,jsonObject.optString("description"));
                                }

                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                                Helper.toast(mContext,mContext.getString(R.string.internetFailed));
                            }
                        }


                    }
                }
        );
        OrderPostRequest.callback = callback;
        this.currentOrder = currentOrder;
        this.venueId = venueId;
        this.typeID = typeID;
        this.deliveryType = delType;
        this.street = str;
        this.timestamp = ts;
        this.deliveryTypes = types;
        this.walletPayment = walletPayment;
        this.extraOrderFields = extraOrderFields;

        // Replaces the base POST policy with a 60-second timeout and zero retries, so a slow order
        // is not resubmitted automatically. With no retries the backoff multiplier has no effect.
        setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Volley calls this when it builds the body. Each call rebuilds the client, comment and
     * payment on currentOrder from cached data, so the shared order object is changed as a side
     * effect.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        Client currentClient = new Client();
        currentClient.setEmail(UserData.getUserMail(mContext));
        currentClient.setPhone(UserData.getUserPhone(mContext));
        currentClient.setName(UserData.getUserName(mContext));
        currentClient.setId(UserData.getClientID(mContext));
        currentOrder.setClient(currentClient);

        // When the build flavor name contains shopbeta and a contract number is stored, the
        // contract number is appended to the user's comment after a label. Otherwise the stored
        // comment is sent unchanged.
        if(BuildConfig.FLAVOR.contains("shopbeta") && !UserData.getContractNumber(mContext).isEmpty()){
            currentOrder.setComment(UserData.getComment(mContext)+" номер договора: " + UserData.getContractNumber(mContext));
        }
        else{
            currentOrder.setComment(UserData.getComment(mContext));
        }


        currentOrder.setDeviceType(1);
        currentOrder.setVenueID(venueId);

        Payment payment = new Payment();
        payment.setTypeID(typeID);
        payment.setWallet(walletPayment);

        // For card payments, the saved card whose PAN equals the last used card supplies the
        // binding id and client id. If no card matches, the payment carries only the type and
        // wallet amount.
        if(typeID==PaymentTypesData.CARD_TYPE)
        {
            List<Card> cards = PaymentManager.getCards(mContext);

            for (int i = 0; i < cards.size(); i++)
            {
                // The loop does not stop at a match, so if several cards share the PAN, the last
                // one in the list wins.
                if (cards.get(i).getPan().equals(PaymentTypesData.getLastCard(mContext))) {
                    payment.setBindingID(cards.get(i).getBindingId());

                    String cardClientID = cards.get(i).getClientId();

                    // A card without its own client id falls back to the user's client id.
                    if(TextUtils.isEmpty(cardClientID)) {
                        payment.setClientID(UserData.getClientID(mContext));
                    }

                    else{

                        payment.setClientID(cards.get(i).getClientId());
                    }
                    payment.setReturnURL("url");
                }
            }
        }

        currentOrder.setPayment(payment);

        try{
            // Serializes the whole order with LoganSquare. The fields that are rebuilt by hand
            // below are then stripped: items and gifts are replaced by smaller arrays that hold
            // only ids, quantities and modifier choices.
            JSONObject jsonToSend = new JSONObject(LoganSquare.serialize(currentOrder));
            // venue_id is dropped when the cached shop id is empty.
            if(UserData.getShopId(mContext).equals("")) jsonToSend.remove("venue_id");
            jsonToSend.remove("items");
            jsonToSend.remove("gifts");

            // When additional profile fields are loaded, they are sent under client.groups as an
            // object keyed by group field. Each group holds its fields' values read from
            // ModulesData, and a field that fails to store is skipped.
            AdditionalProfileFields additionalProfileFields = LoadedData.getAdditionalFields(mContext);
            if (additionalProfileFields != null) {
                JSONObject jsonGroups = new JSONObject();
                for (Group group : additionalProfileFields.getGroups()) {
                    JSONObject jsonGroup = new JSONObject();
                    for (Field field : group.getFields()) {
                        try {
                            jsonGroup.put(field.getField(), ModulesData.getModuleInfo(additionalProfileFields.getType(),
                                    group.getGroupField(),
                                    field.getField(),
                                    mContext));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jsonGroups.put(group.getGroupField(), jsonGroup);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // getJSONObject throws if the serialized order has no client object, and that
                // exception reaches the outer catch.
                jsonToSend.getJSONObject("client").put("groups", jsonGroups);
            }

            // PayPal orders replace the serialized payment with just type_id and the PayPal client
            // metadata id as correlation_id. putOpt leaves correlation_id out if that id is null.
            if(typeID==PaymentTypesData.PAYPAL_TYPE){

                try{
                    JSONObject paymentJSON = new JSONObject();
                    paymentJSON.putOpt("type_id",typeID);
                    paymentJSON.putOpt("correlation_id",PayPalConfiguration.getClientMetadataId(mContext));

                    jsonToSend.remove("payment");
                    jsonToSend.put("payment",paymentJSON);

                }catch (JSONException ex){ex.printStackTrace();}

            }


            // Each order item becomes an object with quantity, item_id, single_modifiers and
            // group_modifiers. Single modifiers with a count of zero or less are left out, while
            // every group modifier is sent with its selected choice's id and quantity 1.
            List<CurrentOrderItem> items = currentOrder.getItems();
            JSONArray itemsJSON = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = new JSONObject();
                try {
                    item.put("quantity", items.get(i).getQuantity());
                    item.put("item_id", items.get(i).getItemID());

                    JSONArray singleModifiers = new JSONArray();
                    JSONArray groupModifiers = new JSONArray();


                    List<SingleModifier> singleModifiersList = items.get(i).getSingleModifiers();
                    List<GroupModifier> groupModifiersList = items.get(i).getGroupModifiers();

                    for (int j = 0; j < singleModifiersList.size(); j++) {

                        if(singleModifiersList.get(j).getCount()>0)
                        {
                        JSONObject s = new JSONObject();
                        s.put("single_modifier_id", singleModifiersList.get(j)
                                .getModifier_id());
                        s.put("quantity", singleModifiersList.get(j)
                                .getCount());
                        singleModifiers.put(s);
                        }

                    }
                    for (int j = 0; j < groupModifiersList.size(); j++) {
                        JSONObject s = new JSONObject();
                        s.put("group_modifier_id", groupModifiersList
                                .get(j).getModifierId());
                        // getSelectedChoice chooses which entry of getChoices supplies the id sent
                        // as choice.
                        s.put("choice", groupModifiersList.get(j).getChoices()
                                .get(groupModifiersList.get(j).getSelectedChoice()).getId());

                        s.put("quantity", 1);
                        groupModifiers.put(s);
                    }

                    item.put("single_modifiers", singleModifiers);
                    item.put("group_modifiers", groupModifiers);
                } catch (Exception ex) {
                    Helper.logError("exception"+ex.getMessage());
                    ex.printStackTrace();
                }
                itemsJSON.put(item);
            }
            jsonToSend.put("items", itemsJSON);


            // Gifts use the same shape as items, except that group modifiers whose selected choice
            // id is "-1" are left out. When gifts is null no gifts key is sent, because the
            // serialized one was removed above.
            List<CurrentOrderItem> gifts = currentOrder.getGifts();
            JSONArray giftsJSON = new JSONArray();

            if (gifts != null) {
                for (int i = 0; i < gifts.size(); i++) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("quantity", gifts.get(i).getQuantity());
                        item.put("item_id", gifts.get(i).getItemID());

                        JSONArray singleModifiers = new JSONArray();
                        JSONArray groupModifiers = new JSONArray();


                        List<SingleModifier> singleModifiersList = gifts.get(i).getSingleModifiers();
                        List<GroupModifier> groupModifiersList = gifts.get(i).getGroupModifiers();

                        for (int j = 0; j < singleModifiersList.size(); j++) {

                            if (singleModifiersList.get(j).getCount() > 0) {
                                JSONObject s = new JSONObject();
                                s.put("single_modifier_id", singleModifiersList.get(j)
                                        .getModifier_id());
                                s.put("quantity", singleModifiersList.get(j)
                                        .getCount());
                                singleModifiers.put(s);
                            }

                        }
                        for (int j = 0; j < groupModifiersList.size(); j++) {
                            if (!groupModifiersList.get(j).getChoices()
                                    .get(groupModifiersList.get(j).getSelectedChoice()).getId().equals("-1")) {
                                JSONObject s = new JSONObject();
                                s.put("group_modifier_id", groupModifiersList
                                        .get(j).getModifierId());
                                s.put("choice", groupModifiersList.get(j).getChoices()
                                        .get(groupModifiersList.get(j).getSelectedChoice()).getId());

                                s.put("quantity", 1);
                                groupModifiers.put(s);
                            }
                        }

                        item.put("single_modifiers", singleModifiers);
                        item.put("group_modifiers", groupModifiers);
                    } catch (Exception ex) {
                        // A failing gift is only printed, not logged through Helper, and is still
                        // appended with the keys set so far.
                        ex.printStackTrace();
                    }
                    giftsJSON.put(item);
                }


                jsonToSend.put("gifts", giftsJSON);
            }

            // Order gifts read different accessors from the same classes: getId for item and
            // modifier ids, getQuantity on single modifiers, and getChoice directly on group
            // modifiers. Group choices are not filtered.
            List<CurrentOrderItem> orderGifts = currentOrder.getOrderGifts();
            JSONArray orderGiftsJSON = new JSONArray();

            if (orderGifts != null) {
                for (int i = 0; i < orderGifts.size(); i++) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("quantity", orderGifts.get(i).getQuantity());
                        item.put("item_id", orderGifts.get(i).getId());

                        JSONArray singleModifiers = new JSONArray();
                        JSONArray groupModifiers = new JSONArray();


                        List<SingleModifier> singleModifiersList = orderGifts.get(i).getSingleModifiers();
                        List<GroupModifier> groupModifiersList = orderGifts.get(i).getGroupModifiers();

                        for (int j = 0; j < singleModifiersList.size(); j++) {

                            if (singleModifiersList.get(j).getQuantity()>0) {
                                JSONObject s = new JSONObject();
                                s.put("single_modifier_id", singleModifiersList.get(j)
                                        .getId());
                                s.put("quantity", singleModifiersList.get(j)
                                        .getQuantity());
                                singleModifiers.put(s);
                            }

                        }
                        for (int j = 0; j < groupModifiersList.size(); j++) {
                            JSONObject s = new JSONObject();
                            s.put("group_modifier_id", groupModifiersList
                                    .get(j).getId());
                            s.put("choice", groupModifiersList.get(j).getChoice());

                            s.put("quantity", 1);
                            groupModifiers.put(s);
                        }

                        item.put("single_modifiers", singleModifiers);
                        item.put("group_modifiers", groupModifiers);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    orderGiftsJSON.put(item);
                }


                // put replaces any order_gifts value already present from serialization.
                jsonToSend.put("order_gifts", orderGiftsJSON);
            }

            // Sends the flag set by an earlier timeout; this method does not clear it.
            jsonToSend.put("after_error",OrderData.getErrorFlag(mContext));

            jsonToSend.put("delivery_type", deliveryType);

            // Delivery type 2 sends the street as address. A street without coordinates is first
            // given a new Coordinates object.
            if (deliveryType == 2) {

                if(street!=null)
                {
                    if(street.coordinates==null)
                    {
                        street.coordinates = new Coordinates();
                    }
                }

                jsonToSend.put("address", new JSONObject(LoganSquare.serialize(street)));
            }

            // If the chosen delivery type has any slots, the slot stored for the current delivery
            // id is sent as a string in delivery_slot_id.
            if (DeliveryType.getById(deliveryType, deliveryTypes).getSlots().size() > 0) {
                long slotID = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                jsonToSend.put("delivery_slot_id", slotID + "");
            }
            // Times are formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Seconds are converted to milliseconds in long arithmetic; for example, 1500000000
            // becomes 1500000000000.
            Date deliveryTime = (new Date(timestamp * 1000));

            // A timestamp of 0 (none chosen) or -1 (a slot from the spinner) means "now".
            if (timestamp <= 0) {
                jsonToSend.put("time_picker_value", sdf.format(new Date(System.currentTimeMillis())));
            } else {
                jsonToSend.put("time_picker_value", sdf.format(deliveryTime));
            }


            // The serialized order_id is never sent with a new order.
            jsonToSend.remove("order_id");
            params.put("order", jsonToSend.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            Helper.logError(ex.getMessage());
            // An order that could not be built is not sent; the error listener reports it.
            throw new IllegalStateException("order not built", ex);
        }

        // Extra fields go in their own parameter, outside the order JSON. A key whose value is
        // null throws on toString, and that key is skipped.
        if(!extraOrderFields.isEmpty())
        {
            JSONObject object = new JSONObject();
            for (String key : extraOrderFields.keySet())
            {
                try {
                    object.put(key,extraOrderFields.get(key).toString());
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            params.put("extra_order_field",object.toString());
        }
        // Only the parameter names are logged; the payload carries payment and client identifiers
        Helper.logError("params: "+params.keySet().toString());
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            // Malformed JSON becomes a ParseError with no network response, so the error listener
            // shows the internet-failed toast.
            return Response.error(new ParseError(e));
        }
    }
}
