/*
 * Draws number bars side by side in equal slots, each half its slot wide and centred. Bar i has
 * its top at height*(number-1-i)/number, so height 100 with four bars gives tops at 75, 50, 25 and
 * 0.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Mobile signal: number rising bars, the first state of them filled.
 */
public class SignalView extends WifiView {

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) number;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < number; i++) {
            paint.setColor(i < state ? fillColor : backColor);
            canvas.drawRect(i * w + w / 4, getHeight() * (number - 1 - i) / (float) number, (i + 1) * w - w / 4, getHeight(), paint);
        }
    }
}
