/*
 * Draws a green shield with a white ring around it that grows and fades as progress goes from 0 to
 * 1. An animator created on the first startAnimator drives progress on an endless two-second loop;
 * stopAnimator and detaching cancel it. The shield path is built lazily in onDraw and cleared on a
 * size change or resetMeasure, so it fits the current size.
 */
package com.fentedex.netmaster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A shield with a ring that keeps spreading out from it while the animator runs. */
public class LockShieldView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shield = new Path();
    private ValueAnimator animator;
    /**
     * The last animated value, from 0 to 1; it is kept when the animator is cancelled, so the ring
     * stays as it was.
     */
    private float progress;

    public LockShieldView(Context context) {
        super(context);
    }

    public LockShieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimator() {
        // Created only once; later calls reuse it.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(2000L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Guard so a running loop isn't restarted from 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /** Drops the shield outline so it is rebuilt for the view's new size. */
    public void resetMeasure() {
        shield.reset();
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Emptied here so onDraw rebuilds the path for the new size.
        shield.reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation from invalidating a view that is no longer attached.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        // Zero-size views draw nothing.
        if (r <= 0) {
            return;
        }
        if (shield.isEmpty()) {
            // The shield spans 60% of the radius: a top point, the right shoulder, a curve to a
            // bottom point and back up the left side.
            float s = r * 0.6f;
            shield.moveTo(cx, cy - s);
            shield.lineTo(cx + s * 0.8f, cy - s * 0.6f);
            shield.quadTo(cx + s * 0.8f, cy + s * 0.6f, cx, cy + s);
            shield.quadTo(cx - s * 0.8f, cy + s * 0.6f, cx - s * 0.8f, cy - s * 0.6f);
            shield.close();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.04f);
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha((int) (255 * (1 - progress)));
        // Ring radius grows from 0.6r to r as alpha falls from 255 to 0; at progress 0.5 the
        // radius is 0.8r at alpha 127.
        canvas.drawCircle(cx, cy, r * (0.6f + 0.4f * progress), paint);
        // Filled last, so the shield is drawn over the ring.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF4CAF50);
        canvas.drawPath(shield, paint);
    }
}
