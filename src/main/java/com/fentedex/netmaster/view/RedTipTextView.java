/*
 * TextView that, after its normal drawing, paints a red circle near the top right corner when
 * showTip is set. Radius and inset are in dp and converted to pixels on each draw.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a red dot in its top right corner while shown.
 */
public class RedTipTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean showTip;
    /** Dot radius and its inset from the top right corner, in dp. */
    protected float radius = 4, insetX, insetY;

    public RedTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setShowRedTip(boolean show) {
        showTip = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showTip) {
            float d = getResources().getDisplayMetrics().density;
            // Example: density 2, radius 4, no inset and width 100 give centre (92, 8) and radius
            // 8 px, touching the top and right edges.
            canvas.drawCircle(getWidth() - (radius + insetX) * d, (radius + insetY) * d, radius * d, paint);
        }
    }
}
