/*
 * ScrollView that tells one listener about scrolling: each change, along with the first two
 * children of its content, plus leaving the top and reaching the bottom. It also latches whether
 * the page has been scrolled and can fling once after the next layout.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes together with the first two views of its content.
 */
public class HomePageScrollView extends ScrollView {
    public interface ScrollViewListener {
        void onScrollChanged(int currentScroll, int previousScroll, View[] views);

        void showAd(int previousScroll);

        void onPullToLoad();
    }

    private ScrollViewListener listener;
    /**
     * Latched: set on any scroll away from the top and never cleared.
     */
    private boolean moved;
    private boolean first;

    public HomePageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    /** True once the page has been scrolled. */
    public boolean getIsMoved() {
        return moved;
    }

    /** Defers a fling(1) to the next layout. */
    public void setFirst(boolean first) {
        this.first = first;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // One-shot: the flag is reset before the fling, so later layouts don't fling again.
        if (first) {
            first = false;
            fling(1);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t != 0)
            moved = true;
        ViewGroup content = (ViewGroup) getChildAt(0);
        // Needs a listener and content with at least two children; the moved flag is still set
        // above either way.
        if (listener == null || content == null || content.getChildCount() < 2)
            return;
        listener.onScrollChanged(t, oldt, new View[]{content.getChildAt(0), content.getChildAt(1)});
        // Fires only on leaving the very top, so oldt is always 0 here.
        if (oldt == 0 && t > 0)
            listener.showAd(oldt);
        // Example: content 2000 high, view 800 and scroll 1200 reach the bottom; this fires on
        // every change while at the bottom.
        if (t + getHeight() >= content.getHeight())
            listener.onPullToLoad();
    }
}
