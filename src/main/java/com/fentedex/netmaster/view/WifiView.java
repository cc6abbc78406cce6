/*
 * Draws a Wi-Fi style fan of number concentric quarter arcs, centred on the bottom middle of the
 * view and opening upward from 225° to 315°. The first state arcs, counted from the centre, use
 * the fill colour. Each setter stores its value and redraws.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wi-Fi fan of number arcs; the inner state arcs are filled, the rest drawn in the back colour.
 */
public class WifiView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int fillColor;
    protected int backColor;
    protected int number = 4;
    protected int state;

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setBackColor(int color) {
        backColor = color;
        invalidate();
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each arc owns one step of radius: its radius is step·(i+0.75) and its stroke is step/2,
        // so arc i spans step·(i+0.5) to step·(i+1). A 200 px view with 4 arcs gets radii 37.5,
        // 87.5, 137.5 and 187.5 with a 25 px stroke.
        float step = Math.min(getWidth(), getHeight()) / (float) number;
        float cx = getWidth() / 2f, cy = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(step / 2);
        for (int i = 0; i < number; i++) {
            float r = step * (i + 0.75f);
            // state 2 fills the two innermost arcs; 0 fills none, and any value at or above number
            // fills them all.
            paint.setColor(i < state ? fillColor : backColor);
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), 225, 90, false, paint);
        }
    }
}
