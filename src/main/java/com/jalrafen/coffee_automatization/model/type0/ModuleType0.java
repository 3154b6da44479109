package com.jalrafen.coffee_automatization.model.type0;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The subscription module (type 0); its texts are under "info".
 */
@JsonObject
public class ModuleType0 {

    @JsonField
    private ModuleType0Info info;

    public ModuleType0Info getInfo() {
        return info;
    }

    public void setInfo(ModuleType0Info info) {
        this.info = info;
    }
}
