/*
 * Draws a wrapped drawable through an Animation's current matrix, so a static image moves over
 * time while its own bounds stay fixed; callers must keep invalidating for the motion to advance.
 */
package com.zalvenix.smmantra;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class AnimatedDrawable extends DrawableWrapper {

    private Animation animation;
    private Transformation transformation;

    public AnimatedDrawable(Drawable drawable, Animation animation) {
        super(drawable);
        this.animation = animation;
        this.transformation = new Transformation();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d != null) {
            // The matrix is concatenated inside a save/restore pair, so it never affects later
            // drawing on the same canvas.
            int count = canvas.save();
            if (animation != null) {
                animation.getTransformation(
                        AnimationUtils.currentAnimationTimeMillis(), transformation);
                canvas.concat(transformation.getMatrix());
            }
            d.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

}
