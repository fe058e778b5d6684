/*
 * Forwards drawing and paint settings to one wrapped Drawable, with fallbacks when it is null;
 * AnimatedDrawable extends it to add motion. Bounds set on the wrapper are not forwarded, so the
 * wrapped drawable draws with its own bounds.
 */
package com.zalvenix.smmantra;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {

    private Drawable wrapped;

    public DrawableWrapper(Drawable drawable) {
        wrapped = drawable;
    }

    public Drawable getDrawable() {
        return wrapped;
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped != null) wrapped.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 is the Drawable convention for no intrinsic size, and is reported when nothing is
        // wrapped.
        return wrapped != null ? wrapped.getIntrinsicHeight() : -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped != null ? wrapped.getIntrinsicWidth() : -1;
    }

    @Override
    public int getOpacity() {
        // With nothing to draw, the wrapper reports itself as fully transparent.
        return wrapped != null ? wrapped.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public void setAlpha(int i) {
        if (wrapped != null) wrapped.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrapped != null) wrapped.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        if (wrapped != null) wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        if (wrapped != null) wrapped.setFilterBitmap(filter);
    }

}
