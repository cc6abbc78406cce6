/*
 * Turns byte counts into short localized size strings and reads per-uid traffic totals.
 * formatFileSize builds on formatFileSizeValueSuffix, which divides by 1024 until the value is
 * under 1024 or TB is reached. The rx and tx readers try TrafficStats first and fall back to the
 * proc files through readUidStat.
 */
package com.fentedex.netmaster.utils;

import android.content.Context;
import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileReader;

import networkwif.antivirusi.security.R;

public final class FileSizeUtils {
    /**
     * Only the GB and TB entries are ever shown; bytes and KB use localized strings instead.
     */
    private static final String[] SUFFIXES = {"B", "KB", "MB", "GB", "TB"};

    private FileSizeUtils() {
    }

    public static String formatFileSize(Context context, long size) {
        String[] parts = formatFileSizeValueSuffix(context, size, false);
        // A negative size gives null parts, so it is shown as a zero size.
        return parts == null ? formatFileSize(context, 0) : parts[0] + " " + parts[1];
    }

    /**
     * As formatFileSize, but zero or less gives zeroText.
     */
    public static String formatFileSize(Context context, long size, String zeroText) {
        return size <= 0 ? zeroText : formatFileSize(context, size);
    }

    /**
     * The size as {value, suffix}, value with one decimal in the locale's digits; with kbMinimum
     * sizes under 1 KB are given in KB. A negative size gives null.
     */
    public static String[] formatFileSizeValueSuffix(Context context, long size, boolean kbMinimum) {
        if (size < 0) {
            return null;
        }
        double value = size;
        int unit = 0;
        // Example: 1536 gives 1.5 at unit 1 (KB); 500 with kbMinimum gives about 0.49, shown as
        // "0.5" KB; anything above 1024 TB stays in TB.
        while ((value >= 1024 || (kbMinimum && unit == 0)) && unit < SUFFIXES.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes are formatted from the original long, so no decimal is shown.
        String text = unit == 0 ? AppNameUtils.formatNumber(context, size)
                : String.format(LayoutDirectionUtil.getLocale(context), "%.1f", value);
        String suffix = unit == 0 ? context.getString(R.string.byteShort)
                : unit == 1 ? context.getString(R.string.kilobyteShort) : SUFFIXES[unit];
        return new String[]{text, suffix};
    }

    /**
     * Bytes the uid received, from TrafficStats, or from /proc/uid_stat where TrafficStats is not
     * supported or not to be used.
     */
    public static long getRxBytesManual(int uid, boolean support) {
        long bytes = support ? TrafficStats.getUidRxBytes(uid) : TrafficStats.UNSUPPORTED;
        // Any negative result, UNSUPPORTED included, falls back to the file.
        return bytes >= 0 ? bytes : readUidStat(uid, "tcp_rcv");
    }

    public static long getTxBytesManual(int uid, boolean support) {
        long bytes = support ? TrafficStats.getUidTxBytes(uid) : TrafficStats.UNSUPPORTED;
        return bytes >= 0 ? bytes : readUidStat(uid, "tcp_snd");
    }

    private static long readUidStat(int uid, String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/uid_stat/" + uid + "/" + name))) {
            // A missing file, an empty first line or unparsable text all land in the catch and
            // give 0.
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
