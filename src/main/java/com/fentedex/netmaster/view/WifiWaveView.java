/*
 * Draws a white circle with one white ring behind it that grows and fades; start sends the ring
 * outward three times, one second each. wave stays at -1 until start is called, which keeps onDraw
 * to the bare circle.
 */
package com.fentedex.netmaster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.netmaster.manager.DensityUtils;

/** A filled circle with waves spreading out of it. */
public class WifiWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleRadius;
    private float wave = -1;

    public WifiWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /** Radius of the inner circle in dp. */
    public void setCircleRadius(int dp) {
        // The radius is kept as the pixel value that DensityUtils.dp2Px returns.
        circleRadius = DensityUtils.dp2Px(dp);
        invalidate();
    }

    /** Sends waves out, one a second, three times. */
    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        // Two repeats after the first run give three waves.
        animator.setRepeatCount(2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wave = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (wave >= 0) {
            float max = Math.min(cx, cy);
            // Only the alpha changes on the white paint, fading from 120 to 0, so wave 0.25 gives
            // 90. After the last run wave stays at 1, so the ring is still drawn but fully
            // transparent.
            paint.setAlpha((int) (120 * (1 - wave)));
            canvas.drawCircle(cx, cy, circleRadius + (max - circleRadius) * wave, paint);
        }
        // Reset to opaque and drawn after the ring, so the circle covers the inner part of the
        // ring.
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, circleRadius, paint);
    }
}
