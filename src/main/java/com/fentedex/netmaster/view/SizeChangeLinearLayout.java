/*
 * LinearLayout that passes each new width and height to one optional listener after its own size
 * handling; the old size is not passed on.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes.
 */
public class SizeChangeLinearLayout extends LinearLayout {
    public interface OnSizeChangeListener {
        void onSizeChange(float w, float h);
    }

    private OnSizeChangeListener listener;

    public SizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a listener, size changes are ignored; the values arrive as floats.
        if (listener != null)
            listener.onSizeChange(w, h);
    }
}
