/*
 * Makes the activity's status bar transparent while the content stays laid out below the bar.
 */
package com.fentedex.netmaster.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    /**
     * Lets the screen's own title area show through a transparent status bar; the content keeps
     * its place below the bar.
     */
    public static void translucentStatusBar(Activity activity) {
        // The translucent flag has to go and the bar-background flag must be set, or
        // setStatusBarColor has no effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Clears any earlier system UI flags, so no full-screen layout flag keeps content under
        // the bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
