/*
 * Draws a white 300-degree open arc and spins the whole view with an endless one-second rotation
 * animator. start always replaces any running animator. Stopping on detach and restarting on
 * attach when visible keep it spinning only while attached.
 */
package com.fentedex.netmaster.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A spinning open ring shown while scanning and stopping apps. */
public class SpeedBoostCleanRote extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ObjectAnimator spin;

    public SpeedBoostCleanRote(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
    }

    /** Starts spinning. */
    public void start() {
        // Cancels any earlier animator so two never run together.
        stop();
        // Animates the view's own rotation property, turning the whole view with the arc; the
        // linear interpolator keeps the speed even.
        spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).setDuration(1000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        spin.start();
    }

    public void stop() {
        if (spin != null) {
            spin.cancel();
            spin = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts after re-attaching, but only if visible and not already spinning.
        if (getVisibility() == VISIBLE && spin == null) start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        paint.setStrokeWidth(stroke);
        // Example: 200 by 200 gives a stroke of 10 and an oval from 10 to 190, keeping the stroke
        // inside the bounds.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The 60-degree gap is what makes the turning visible.
        canvas.drawArc(oval, 0, 300, false, paint);
    }
}
