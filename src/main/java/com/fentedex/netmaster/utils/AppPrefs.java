/*
 * Reads and writes boost counters, the time of the last boost and the boost-suggestion switch in
 * one private preferences file. It also checks monthly mobile data against the plan through
 * TrafficManager.
 */
package com.fentedex.netmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.netmaster.manager.TrafficManager;

/**
 * Boost counters and the boost-suggestion switch.
 */
public final class AppPrefs {
    private AppPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE);
    }

    public static int getCleanTimes(Context context) {
        return prefs(context).getInt("clean_times", 0);
    }

    public static void setCleanTimes(Context context, int times) {
        prefs(context).edit().putInt("clean_times", times).apply();
    }

    public static int getTodayBoostTimes(Context context) {
        return prefs(context).getInt("today_boost_times", 0);
    }

    public static void setTodayBoostTimes(Context context, int times) {
        prefs(context).edit().putInt("today_boost_times", times).apply();
    }

    public static long getLastBoostTime(Context context) {
        return prefs(context).getLong("last_boost_time", 0);
    }

    public static void setLastBoostTime(Context context, long time) {
        prefs(context).edit().putLong("last_boost_time", time).apply();
    }

    public static boolean getIsAgreeShowDialog(Context context) {
        // Defaults to true, so the suggestion shows until the user chooses "never".
        return prefs(context).getBoolean("agree_show_dialog", true);
    }

    public static void setIsAgreeShowDialog(Context context, boolean agree) {
        prefs(context).edit().putBoolean("agree_show_dialog", agree).apply();
    }

    /**
     * True when a monthly plan is set and this month's mobile data has passed it.
     */
    public static boolean isOverData(Context context) {
        TrafficManager manager = TrafficManager.getInstance(context);
        // A plan of 0 means none is set and is never exceeded. With a plan of 1000 and this
        // month's usage of 1200 bytes it returns true.
        return manager.getMonthPlan() > 0 && manager.getMonthFlow() > manager.getMonthPlan();
    }
}
