/*
 * Immutable data for one settings row: its text, a type code, a drawable resource id and the click
 * handler the row runs.
 */
package com.jalrafen.coffee_automatization.model;

import android.view.View;

/**
 * A row of the settings list. type: 0 icon and text, 1 notifications switch, 2 PayPal.
 */
public class SettingsMenuItem {

    private final String title;
    private final int type;
    private final int imageResource;
    /**
     * The listener is stored exactly as given, and nothing here checks it for null.
     */
    private final View.OnClickListener onClickListener;

    public SettingsMenuItem(String title, int type, int imageResource, View.OnClickListener onClickListener) {
        this.title = title;
        this.type = type;
        this.imageResource = imageResource;
        // All four fields are final and have no setters, so a changed row needs a new instance.
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getImageResource() {
        return imageResource;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
