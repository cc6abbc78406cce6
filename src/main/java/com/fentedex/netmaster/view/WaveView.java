/*
 * Draws one ring centred in the view that grows and fades as a ValueAnimator drives progress.
 * startWave replaces any running animator, and stopWave cancels it and resets progress. onDraw
 * draws nothing unless an animator is running, so the ring disappears once the last repeat ends.
 */
package com.fentedex.netmaster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that grow from the inner radius to the view's edge and fade out.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float innerRadius;
    private int color;
    private float alpha;
    private float progress;
    private ValueAnimator animator;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius in dp where each ring starts. */
    public void setInnerRadius(int dp) {
        // Converted to pixels once using the display density, so 20 dp at density 2 is 40 px; it
        // does not redraw, so the change shows from the next frame.
        innerRadius = dp * getResources().getDisplayMetrics().density;
    }

    /** Plays count rings of duration ms each, one after the other. */
    public void startWave(int duration, int count, int color, float alpha) {
        stopWave();
        this.color = color;
        this.alpha = alpha;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        // Repeats come on top of the first run, so count 3 gives 2 repeats; count 0 gives -1,
        // which ValueAnimator treats as infinite.
        animator.setRepeatCount(count - 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null || !animator.isRunning())
            return;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(color);
        // Fades linearly with progress on top of the colour's own alpha: colour alpha 255, factor
        // 0.5 and progress 0.4 give 76.
        paint.setAlpha((int) (Color.alpha(color) * alpha * (1 - progress)));
        // The radius moves from innerRadius to half the shorter side: a 40 px inner radius, a 200
        // px maximum and progress 0.5 give 120 px.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, innerRadius + (max - innerRadius) * progress, paint);
    }
}
