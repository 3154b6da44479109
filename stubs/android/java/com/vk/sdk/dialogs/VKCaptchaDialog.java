// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

/**
 * Captcha prompt; no captcha can be fetched here, so show() shows nothing.
 */
public class VKCaptchaDialog {
    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show() {
    }
}
