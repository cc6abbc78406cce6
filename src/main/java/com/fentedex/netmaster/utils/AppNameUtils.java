/*
 * Formatting helpers for numbers, transfer speeds and signal strength, plus a same-day test for
 * timestamps and the percentage a boost promises.
 */
package com.fentedex.netmaster.utils;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public final class AppNameUtils {
    private AppNameUtils() {
    }

    /**
     * Writes the number with the digits and separators of the screen's locale.
     */
    public static String formatNumber(Context context, double number) {
        // NumberFormat follows the locale LayoutDirectionUtil gives, so digits and grouping match
        // the screen, such as 1,234.5 or 1.234,5.
        return NumberFormat.getInstance(LayoutDirectionUtil.getLocale(context)).format(number);
    }

    /**
     * Bytes per second as text, for example 1536 gives "1.5 KB/s".
     */
    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        }
        // 1048576 bytes per second and above use MB/s, so 1048576 gives "1.0 MB/s".
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f KB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.getDefault(), "%.1f MB/s", bytesPerSecond / (1024f * 1024f));
    }

    /**
     * Signal percent of an RSSI: -100 dBm or weaker is 0, -50 dBm or stronger is 100.
     */
    public static int levelPercentAndSingleImprove(Context context, int rssi, String bssid) {
        // Linear between the two ends, for example -75 dBm gives 2 × 25 = 50.
        return Math.max(0, Math.min(100, 2 * (rssi + 100)));
    }

    /**
     * Null, zero or negative times are never today. Otherwise, year and day of year are compared
     * in the default time zone.
     */
    public static boolean thisTimeIsToday(Long time) {
        if (time == null || time <= 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Speed improvement a boost promises: one percent per MiB freed, from 1 to 80.
     */
    public static int computeSpeedImprove(long bytes) {
        // Whole MiB only, from integer division: 1.5 MiB gives 1, 0 bytes gives 1, 50 MiB gives 50
        // and 200 MiB is capped at 80.
        return (int) Math.max(1, Math.min(80, bytes / (1024 * 1024)));
    }
}
