/*
 * Holds one app's name, package, icon, received bytes, checked state and TCP counts for the boost
 * list. It also has two static values shared by every instance.
 */
package com.fentedex.netmaster.beans;

import android.graphics.drawable.Drawable;

/** A running app in the boost list. */
public class AppTrafficInfo {
    /** Which list the section header names: 1 today, 2 since restart, 3 running, 4 pushed. */
    public static int listType;
    /** The bytes rates are measured against (the largest of the last scan). */
    public static long lastRxBytes;

    public String appName;
    public String packageName;
    public Drawable icon;
    public long rxBytes;
    public boolean checked;
    private int tcpEstablishedCount;
    private int tcpListenCount;

    /** Share of lastRxBytes in percent, 0-100. */
    public int getRate() {
        // Example: 300 bytes against a lastRxBytes of 1200 gives 25. Anything above lastRxBytes is
        // capped at 100, and with no reference value (0 or less) the rate is 0.
        return lastRxBytes <= 0 ? 0 : (int) Math.min(100, rxBytes * 100 / lastRxBytes);
    }

    public int getTcpEstablishedCount() {
        return tcpEstablishedCount;
    }

    public void setTcpEstablishedCount(int count) {
        tcpEstablishedCount = count;
    }

    public int getTcpListenCount() {
        return tcpListenCount;
    }

    public void setTcpListenCount(int count) {
        tcpListenCount = count;
    }
}
