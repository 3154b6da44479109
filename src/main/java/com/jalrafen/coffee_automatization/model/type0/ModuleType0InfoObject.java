/*
 * Plain JSON bean pairing a title with a description; each stays null when its key is absent.
 */
package com.jalrafen.coffee_automatization.model.type0;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A title and description of the subscription module.
 */
@JsonObject
public class ModuleType0InfoObject {

    @JsonField
    private String title;

    /**
     * Neither field is checked or trimmed; both keep the text exactly as the JSON gives it.
     */
    @JsonField
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
