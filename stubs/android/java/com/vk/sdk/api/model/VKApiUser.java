// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A user of the "users" methods; only the fields the app reads.
 */
public class VKApiUser {
    public String first_name;
    public String last_name;
    public String photo_200;

    /**
     * Missing keys keep the current values.
     */
    public VKApiUser parse(JSONObject from) {
        first_name = from.optString("first_name", first_name);
        last_name = from.optString("last_name", last_name);
        photo_200 = from.optString("photo_200", photo_200);
        return this;
    }
}
