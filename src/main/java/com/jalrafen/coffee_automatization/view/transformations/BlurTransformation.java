/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur. The source is copied into an input
 * allocation and blurred into an output allocation of the same type. That output is then copied
 * into a mutable ARGB_8888 copy, which is returned.
 */
package com.jalrafen.coffee_automatization.view.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the image with RenderScript (API 17+); the radius is 1 to 25.
 */
public class BlurTransformation implements Transformation {

    private final Context mContext;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        // Only the application context is kept, so the transformation holds no reference to an
        // activity.
        this.mContext = context.getApplicationContext();
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(mContext);
        Allocation input = Allocation.createFromBitmap(rs, source);
        Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 is four unsigned bytes per pixel, the layout of ARGB_8888.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // setRadius throws for values not above 0 or above 25.
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(output);
        output.copyTo(result);
        // Destroyed on each call, since a new RenderScript context is created per image.
        rs.destroy();
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The radius is part of the key, so blur(5) and blur(10) results are cached apart by
        // Picasso.
        return "blur(" + radius + ")";
    }
}
