/*
 * FrameLayout that watches touches without consuming them. A press on the list or header starts
 * tracking, and the first move past the touch slop sends one direction to the listener. The owner
 * sets the animation and draggedUp flags to hold reports back while the header is changing or
 * after a drag has been answered.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.FrameLayout;

/**
 * Holds the scalable header and the list. A drag that starts on either is reported once to the
 * OnDragListener, -1 upward and 1 downward, while no header animation runs and the last drag has
 * not been answered yet. Touches still reach the list.
 */
public class PullToScaleLayout extends FrameLayout {

    public interface OnDragListener {
        void onDrag(float y);
    }

    private View header;
    private ListView listView;
    private OnDragListener listener;
    private boolean upAniRunning;
    private boolean downAniRunning;
    private boolean draggedUp;
    /**
     * Distance a finger must move before a move counts as a drag.
     */
    private final int touchSlop;
    private float downY;
    /**
     * Cleared after a report, so each gesture reports at most once.
     */
    private boolean tracking;

    public PullToScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeader(View header) {
        this.header = header;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    public void setUpAnimationRunning(boolean running) {
        upAniRunning = running;
    }

    public void setDownAnimationRunning(boolean running) {
        downAniRunning = running;
    }

    /** True once a drag has been answered by scaling the header back. */
    public void setDraggedUp(boolean draggedUp) {
        this.draggedUp = draggedUp;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, matching the global rect used in isOn.
                downY = ev.getRawY();
                tracking = isOn(listView, ev) || isOn(header, ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                if (tracking && Math.abs(dy) > touchSlop && listener != null && !upAniRunning
                        && !downAniRunning && !draggedUp) {
                    tracking = false;
                    // Example: with a slop of 8, a move 12 px up gives dy -12.
                    listener.onDrag(dy < 0 ? -1 : 1);
                }
                break;
        }
        // Always passed on; this layout never intercepts.
        return super.dispatchTouchEvent(ev);
    }

    private static boolean isOn(View view, MotionEvent ev) {
        Rect rect = new Rect();
        // A null view, or one with no visible part on screen, never matches.
        return view != null && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
