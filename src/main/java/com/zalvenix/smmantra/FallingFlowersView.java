/*
 * Animates a shower of flowers: each size change builds 70 AnimatedDrawables that share one flower
 * image, each with its own random start column, drift and delay. onDraw paints them all and
 * immediately invalidates to keep the animation running. The shared drawable's bounds are set once
 * from its intrinsic size.
 */
package com.zalvenix.smmantra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FallingFlowersView extends View {

    private int flowerCount = 2;
    private final List<Drawable> flowerDrawables = new ArrayList<Drawable>();
    private final Drawable flowerDrawable;
    private int[][] offsets;

    public FallingFlowersView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Flower Drawable.
        flowerDrawable=context.getResources().getDrawable(R.drawable.flower_new);
        flowerDrawable.setBounds(0,0,flowerDrawable.getIntrinsicWidth(),
                flowerDrawable.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the falling flowers.
        for (int i = 0; i < flowerCount; i++) {
            Drawable flowerDrawable = flowerDrawables.get(i);
            canvas.save();
            canvas.translate(offsets[i][0], offsets[i][1]);
            flowerDrawable.draw(canvas);
            canvas.restore();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int pw, int ph) {
        super.onSizeChanged(w, h, pw, ph);
        final Random random = new Random();
        LinearInterpolator interpolator = new LinearInterpolator();
        flowerCount = 70;
        offsets = new int[flowerCount][];
        flowerDrawables.clear();
        for (int i = 0; i < flowerCount; i++) {
            // X drifts from 0 to h/10 minus a random value below h/5, e.g. h = 1000 gives -99..100
            // px; Y falls from -100 to h + 1000 so the flower leaves the screen. Random.nextInt
            // throws unless h is at least 5 and w is above 30.
            Animation animation = new TranslateAnimation(0, h / 10 - random.nextInt(h / 5), -100, h + 1000);

            animation.setDuration(5000);
            animation.initialize(20, 20, 20, 20);
            animation.setInterpolator(interpolator);
            offsets[i] = new int[] {
                    random.nextInt(w - 30), -30
            };
            flowerDrawables.add(new AnimatedDrawable(flowerDrawable, animation));
            // A delay of up to 5h ms spreads the flowers out so they don't all fall together.
            animation.setStartOffset(random.nextInt(h * 5));
            animation.startNow();
        }
    }

}
