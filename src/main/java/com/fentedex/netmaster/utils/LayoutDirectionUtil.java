/*
 * Reads the primary locale of the current configuration and tells whether it lays text out right
 * to left.
 */
package com.fentedex.netmaster.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public final class LayoutDirectionUtil {
    private LayoutDirectionUtil() {
    }

    public static Locale getLocale(Context context) {
        // Only the first entry of the locale list counts, so later preferred languages are
        // ignored.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * True for right-to-left locales such as Arabic.
     */
    public static boolean isLayoutReverse(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(getLocale(context)) == View.LAYOUT_DIRECTION_RTL;
    }
}
