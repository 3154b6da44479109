// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk.api;

/**
 * Entry to the API method groups.
 */
public class VKApi {
    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}
