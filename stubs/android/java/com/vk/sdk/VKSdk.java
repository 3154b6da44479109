// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk;

/**
 * Keeps the listener; no login ever takes place. Test hook: getListener(), to hand it a token as
 * the SDK would after a login.
 */
public class VKSdk {
    private static VKSdkListener sListener;

    /**
     * A saved token is accepted at once, as the SDK did for a token that had not expired.
     */
    public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
        sListener = listener;
        if (token != null)
            listener.onAcceptUserToken(token);
    }

    /**
     * Does nothing: the VK login page cannot be reached here.
     */
    public static void authorize(String... scope) {
    }

    /** Test hook: the listener given to initialize. */
    public static VKSdkListener getListener() {
        return sListener;
    }
}
