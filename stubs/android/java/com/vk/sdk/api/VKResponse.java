// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * An API answer as JSON.
 */
public class VKResponse {
    public JSONObject json;
}
