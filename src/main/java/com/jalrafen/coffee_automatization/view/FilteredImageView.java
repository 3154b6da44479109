/*
 * Tints whatever image it shows with the colour resource main, applied once in the three-argument
 * constructor that the other two delegate to.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrafen.coffee_automatization.R;

/**
 * ImageView that tints its image with the app's main colour.
 */
public class FilteredImageView extends ImageView {

    public FilteredImageView(Context context) {
        this(context, null);
    }

    public FilteredImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilteredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The single-argument setColorFilter uses SRC_ATOP, so transparent pixels stay transparent
        // and opaque ones take the colour.
        setColorFilter(getResources().getColor(R.color.main));
    }
}
