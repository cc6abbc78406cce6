/*
 * Adds a size choice and an inset to the parent's red dot before showing or hiding it.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon view with the red dot of RedTipTextView; the dot can be made small and inset.
 */
public class RedTipFontIconView extends RedTipTextView {

    public RedTipFontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowRedTip(boolean show, boolean small) {
        // Resets the inset to the corner.
        setShowRedTip(show, small, 0, 0);
    }

    /** insetX / insetY: dp from the top right corner. */
    public void setShowRedTip(boolean show, boolean small, int insetX, int insetY) {
        // 3 dp when small, 4 dp otherwise.
        radius = small ? 3 : 4;
        this.insetX = insetX;
        this.insetY = insetY;
        // This call invalidates, so the radius and inset changes show in the same redraw.
        setShowRedTip(show);
    }
}
