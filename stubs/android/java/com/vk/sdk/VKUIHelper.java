// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Lifecycle hooks of the SDK's login screens; there are none here, so each does nothing.
 */
public class VKUIHelper {
    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
