/*
 * Drops the layout to 60% opacity on touch down and restores full opacity on up or cancel, then
 * passes the event to LinearLayout's own handling.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that dims while touched; onUp restores it.
 */
public class TouchLinearLayout extends LinearLayout {

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.6f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            onUp();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Public, so callers can restore full opacity outside the touch flow.
     */
    public void onUp() {
        setAlpha(1f);
    }
}
