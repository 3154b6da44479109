// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk.api;

/**
 * An SDK or API error with its message.
 */
public class VKError {
    public String errorMessage;
}
