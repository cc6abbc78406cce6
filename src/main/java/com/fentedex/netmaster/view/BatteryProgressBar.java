/*
 * Draws a grey full-size rectangle with an orange one over it whose width follows a stored
 * percentage; setProgress clamps the value and redraws.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A flat bar filled to a percentage. */
public class BatteryProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public BatteryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0-100; values outside are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // invalidate schedules onDraw with the new value.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFE0E0E0);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFFFF9800);
        // Float division keeps partial pixels: a width of 200 at 45 gives 90.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
