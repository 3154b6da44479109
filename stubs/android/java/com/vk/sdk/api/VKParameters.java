// Plain stand-in of the VK SDK's old API (no served version has it); sign-in cannot complete here.
package com.vk.sdk.api;

import java.util.HashMap;

/**
 * Method parameters by name.
 */
public class VKParameters extends HashMap<String, Object> {
    /**
     * Takes names and values in turn: from("owner_id", "1,2").
     */
    public static VKParameters from(Object... args) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2)
            parameters.put(String.valueOf(args[i]), args[i + 1]);
        return parameters;
    }
}
