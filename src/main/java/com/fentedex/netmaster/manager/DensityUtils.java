/*
 * Converts density-independent pixels to physical pixels using the system display density.
 */
package com.fentedex.netmaster.manager;

import android.content.res.Resources;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2Px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
