/*
 * Draws a ring gauge as two stroked arcs: a translucent white arc and then an opaque white arc
 * that continues from where the first one ends. setDegrees stores both sweeps, and initAnimation
 * scales them together by a fraction that runs from 0 to 1 over one second, redrawing on every
 * frame. The stroke width and bounds are worked out again from the view size on every draw.
 */
package com.fentedex.netmaster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A gauge of two arcs drawn one after the other from the lower left, clockwise. */
public class SpeedBoostView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float firstDegrees;
    private float secondDegrees;
    /**
     * Starts at 1, so the arcs appear at their full sweep even if initAnimation is never called.
     */
    private float fraction = 1f;

    public SpeedBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sweeps of the plain arc and of the highlighted arc after it. */
    public void setDegrees(float first, float second) {
        firstDegrees = first;
        secondDegrees = second;
        invalidate();
    }

    /** Grows both arcs from nothing. */
    public void initAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a sixteenth of the shorter side, and the oval is inset by a full stroke so
        // the round caps stay inside the view; a 320×320 view gets a stroke of 20 and an oval from
        // 20 to 300.
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0x66FFFFFF);
        canvas.drawArc(oval, 135, firstDegrees * fraction, false, paint);
        paint.setColor(Color.WHITE);
        // The second arc starts at the first arc's scaled end: sweeps of 180 and 90 at fraction
        // 0.5 draw 135..225 and then 225..270.
        canvas.drawArc(oval, 135 + firstDegrees * fraction, secondDegrees * fraction, false, paint);
    }
}
