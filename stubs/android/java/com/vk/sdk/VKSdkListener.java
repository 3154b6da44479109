// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Receives the SDK's authorisation events.
 */
public interface VKSdkListener {
    void onCaptchaError(VKError captchaError);

    void onTokenExpired(VKAccessToken expiredToken);

    void onAccessDenied(VKError authorizationError);

    void onReceiveNewToken(VKAccessToken newToken);

    void onAcceptUserToken(VKAccessToken token);
}
