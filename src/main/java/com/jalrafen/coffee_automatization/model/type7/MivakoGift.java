package com.jalrafen.coffee_automatization.model.type7;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The gift screen module (type 7); its text is under "info".
 */
@JsonObject
public class MivakoGift {

    @JsonField
    private GiftInfo info;

    public GiftInfo getInfo() {
        return info;
    }

    public void setInfo(GiftInfo info) {
        this.info = info;
    }

    /**
     * The text shown on the gift screen.
     */
    @JsonObject
    public static class GiftInfo {

        @JsonField
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
