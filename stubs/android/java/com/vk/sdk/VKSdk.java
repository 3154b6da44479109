// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk;

/**
 * Keeps the listener and the last requested scope; no login ever takes place. Test hooks:
 * getListener() (to hand it a token as the SDK would after a login) and getRequestedScope().
 */
public class VKSdk {
    private static VKSdkListener sListener;
    private static String[] sRequestedScope;

    /**
     * A saved token is accepted at once, as the SDK did for a token that had not expired.
     */
    public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
        sListener = listener;
        if (token != null)
            listener.onAcceptUserToken(token);
    }

    /**
     * Records the request only: the VK login page cannot be reached here.
     */
    public static void authorize(String... scope) {
        sRequestedScope = scope;
    }

    /** Test hook: the listener given to initialize. */
    public static VKSdkListener getListener() {
        return sListener;
    }

    /** Test hook: the scope of the last authorize call, or null. */
    public static String[] getRequestedScope() {
        return sRequestedScope;
    }
}
