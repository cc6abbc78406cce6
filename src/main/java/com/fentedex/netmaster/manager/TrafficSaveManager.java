/*
 * Keeps one running total of traffic saved today, stored with the day it belongs to, and adds each
 * finished lock period's traffic to it at most once. The lock period's number and open flag come
 * from TrafficManager, and the last period added is stored next to the total so repeated calls for
 * the same period change nothing. A new day starts the total again from zero.
 */
package com.fentedex.netmaster.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.netmaster.ApplicationEx;

import java.util.Calendar;

/** Today's traffic saved by the lock-screen protection. */
public final class TrafficSaveManager {

    private static SharedPreferences prefs() {
        return ApplicationEx.getInstance().getSharedPreferences("traffic_save", Context.MODE_PRIVATE);
    }

    public static long getTodayTrafficSave() {
        SharedPreferences prefs = prefs();
        String today = TrafficManager.dayKey(Calendar.getInstance());
        // A total stored under an earlier day counts as 0, which resets the total at the first
        // read after midnight.
        return today.equals(prefs.getString("day", null)) ? prefs.getLong("total", 0L) : 0L;
    }

    /**
     * Adds the last lock period's traffic to today's total once, when the period has ended and
     * apps were stopped in it; returns today's total.
     */
    public static synchronized long saveTraffic(long flowAll, int countAll) {
        // Starts from today's total, or from 0 if the stored day is not today, so the first save
        // of a new day replaces yesterday's figure.
        long total = getTodayTrafficSave();
        TrafficManager tm = TrafficManager.getInstance(ApplicationEx.getInstance());
        long period = tm.getLockValue("period");
        SharedPreferences prefs = prefs();
        // Adds only when apps were stopped, the period has been closed, and this period number has
        // not been added yet. For example, if the stored period is 2 and period 3 has ended,
        // flowAll is added and 3 is stored, so a second call for period 3 adds nothing.
        if (countAll > 0 && !tm.isLocked() && prefs.getLong("period", 0L) != period) {
            // Negative traffic is clamped to 0 so it can't lower the total.
            total += Math.max(0L, flowAll);
            prefs.edit().putString("day", TrafficManager.dayKey(Calendar.getInstance()))
                    .putLong("total", total).putLong("period", period).apply();
        }
        return total;
    }
}
