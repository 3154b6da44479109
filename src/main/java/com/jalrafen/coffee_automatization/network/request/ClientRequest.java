/*
 * Posts the profile stored in UserData, plus any additional profile fields, to the client
 * endpoint. The field definition comes from LoadedData. For each group and field, the current
 * value is looked up in ModulesData and nested into a JSON object, which is sent as one "groups"
 * string. Replies are parsed but ignored, and errors are only logged.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.Field;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.Group;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRequest extends PrettyBaseRequest<JSONObject> {

    public ClientRequest(final Context mContext) {
        super(mContext, Method.POST,
                Constants.CLIENT_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) error.printStackTrace();
                    }
                });
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", UserData.getClientID(mContext));
        params.put("client_name", UserData.getUserName(mContext));
        params.put("client_phone", UserData.getUserPhone(mContext));
        params.put("client_email", UserData.getUserMail(mContext));

        AdditionalProfileFields fields = LoadedData.getAdditionalFields(mContext);
        // Without a stored definition, the groups key is omitted entirely.
        if(fields != null) {
            // The shape is {groupField: {field: value}}, so a group "address" with a field "city"
            // whose module value is "x" gives {"address":{"city":"x"}}.
            JSONObject jsonGroups = new JSONObject();
            for(Group group : fields.getGroups()) {
                JSONObject jsonGroup = new JSONObject();
                for(Field field : group.getFields()) {
                    // A field whose put fails is skipped, and the rest of the group still goes in.
                    try {
                        jsonGroup.put(field.getField(),
                                ModulesData.getModuleInfo(fields.getType(),
                                        group.getGroupField(), field.getField(), mContext));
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
            // Sent as a single form parameter holding the JSON text.
            params.put("groups",
                    jsonGroups.toString());
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            result = Response.success(new JSONObject(new String(response.data)),
                    null);
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
