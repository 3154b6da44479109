// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk.api;

/**
 * The "users" method group.
 */
public class VKApiUsers {
    public VKRequest get(VKParameters params) {
        return new VKRequest();
    }
}
