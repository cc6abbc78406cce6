/*
 * SwipeRefreshLayout whose pull can be turned off through setEnabled. It also takes colour ints
 * for the progress bar by reaching the bar's private field and method through reflection. Any
 * reflective failure leaves the colours as they were.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * SwipeRefreshLayout whose pull can be switched off, with the colour-int scheme setter that
 * support-v4 19.1.0 lacks (its public setter takes colour resources).
 */
public class DisableSwipeRefreshLayout extends SwipeRefreshLayout {
    public DisableSwipeRefreshLayout(Context context) {
        super(context);
    }

    public DisableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 19.1.0 starts a pull only while the layout is enabled. */
    public void setRefreshable(boolean able) {
        setEnabled(able);
    }

    /** Up to four colours, repeated to fill the progress bar's four. */
    public void setColorSchemeColors(int... colors) {
        // An empty array returns early, so the modulo below never divides by zero.
        if (colors.length == 0) {
            return;
        }
        try {
            // Reads the private progress bar object that the parent holds.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mProgressBar");
            field.setAccessible(true);
            Object bar = field.get(this);
            Method method = bar.getClass().getDeclaredMethod("setColorScheme", int.class, int.class, int.class, int.class);
            method.setAccessible(true);
            // Colours repeat by index modulo length: {a, b} gives a, b, a, b; one colour fills all
            // four; colours beyond four are ignored.
            method.invoke(bar, colors[0], colors[1 % colors.length], colors[2 % colors.length], colors[3 % colors.length]);
        } catch (Exception e) {
            // the default colours stay
        }
    }
}
