// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * An API call. There is no network to VK here, so start() sends nothing; it only remembers the
 * request. Test hooks: getLastRequest() and deliver(json), which hands the listener the answer VK
 * would give.
 */
public class VKRequest {
    private static VKRequest sLastRequest;

    private VKRequestListener mListener;

    public void addExtraParameter(String key, Object value) {
    }

    public void executeWithListener(VKRequestListener listener) {
        mListener = listener;
    }

    public void start() {
        sLastRequest = this;
    }

    /** Test hook: the last started request, or null. */
    public static VKRequest getLastRequest() {
        return sLastRequest;
    }

    /** Test hook: passes a response with this json to the listener's onComplete. */
    public void deliver(JSONObject json) {
        VKResponse response = new VKResponse();
        response.json = json;
        mListener.onComplete(response);
    }

    /**
     * Receives the request's result.
     */
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }
    }
}
