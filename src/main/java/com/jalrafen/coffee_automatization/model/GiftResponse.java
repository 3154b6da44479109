/*
 * Carries the server's answer to a gift request, parsed from JSON by LoganSquare with three plain
 * fields.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to sending a gift: the SMS text on success, otherwise a description.
 */
@JsonObject
public class GiftResponse {

    @JsonField
    private boolean success;

    /**
     * Read from the JSON key "sms_text"; when success is false this is not expected to be filled.
     */
    @JsonField(name = "sms_text")
    private String smsText;

    @JsonField
    private String description;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSmsText() {
        return smsText;
    }

    public void setSmsText(String smsText) {
        this.smsText = smsText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
