/*
 * Date helpers: whole days since a timestamp, and whether today is Saturday.
 */
package com.fentedex.netmaster.utils;

import java.util.Calendar;

public final class DateUtils {
    private DateUtils() {
    }

    /**
     * Whole days since the given time; 0 within the first 24 hours.
     */
    public static int getDistanceInstallTime(long installTime) {
        // Integer division rounds down, so 36 hours gives 1. A time in the future is clamped to 0.
        return (int) Math.max(0, (System.currentTimeMillis() - installTime) / (24L * 60 * 60 * 1000));
    }

    public static boolean isSaturday() {
        // Uses the device's default time zone.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }
}
