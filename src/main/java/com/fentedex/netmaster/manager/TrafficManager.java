/*
 * Keeps mobile-data totals per calendar day and sums them over today, the last seven days or the
 * current month. It also records a numbered lock period, with traffic totals taken at its start
 * and end, and how many times each app was stopped during it. All state lives in three private
 * SharedPreferences files, so it survives process restarts. Each lock period starts with
 * startLockPeriod and ends with endLockPeriod, and TrafficSaveManager reads the period number and
 * lock flag to count each finished period once.
 */
package com.fentedex.netmaster.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Daily mobile-data counters, the lock period's traffic totals and the apps stopped in the last
 * lock period, all kept in SharedPreferences.
 */
public class TrafficManager {
    private static TrafficManager instance;

    private final Context context;
    /** "yyyyMMdd" -> mobile bytes of that day. */
    private final SharedPreferences days;
    /** Start/end totals of the lock period, its number and whether it is still open. */
    private final SharedPreferences lock;
    /** Package -> times stopped in the last lock period. */
    private final SharedPreferences blocked;

    private TrafficManager(Context context) {
        this.context = context;
        days = context.getSharedPreferences("traffic_days", Context.MODE_PRIVATE);
        lock = context.getSharedPreferences("traffic_lock", Context.MODE_PRIVATE);
        blocked = context.getSharedPreferences("block_apps", Context.MODE_PRIVATE);
    }

    public static synchronized TrafficManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The instance is rebuilt when a different application context is passed, so the
        // preferences are always opened from the current one.
        if (instance == null || instance.context != app) {
            instance = new TrafficManager(app);
        }
        return instance;
    }

    static String dayKey(Calendar day) {
        // A new formatter per call, because SimpleDateFormat holds state between format calls. The
        // fixed pattern and Locale.US keep keys like "20240105" the same whatever the user's
        // language.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
    }

    /**
     * Synchronized so two callers can't both read the same day's value and lose one addition. Zero
     * or negative amounts are ignored.
     */
    public synchronized void addMobileBytes(long bytes) {
        if (bytes > 0) {
            String key = dayKey(Calendar.getInstance());
            days.edit().putLong(key, days.getLong(key, 0L) + bytes).apply();
        }
    }

    /** Mobile bytes of today and the count - 1 days before it. */
    private long sumDays(int count) {
        Calendar day = Calendar.getInstance();
        long sum = 0;
        // Walks back one day per step through today's key and earlier ones; days with no entry add
        // 0. On day 3 with count 3 it sums days 3, 2 and 1.
        for (int i = 0; i < count; i++) {
            sum += days.getLong(dayKey(day), 0L);
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return sum;
    }

    public long getTodayFlow() {
        return sumDays(1);
    }

    public long getWeekFlow() {
        return sumDays(7);
    }

    public long getMonthFlow() {
        // The day of the month doubles as the count, so on the 5th it sums the 5th back to the
        // 1st. This limits the total to the current calendar month.
        return sumDays(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public long getMonthPlan() {
        return new FlowPrefs(context).getLong("month_plan", 0L);
    }

    /** Opens a lock period with the traffic totals at its start and an empty stopped-apps map. */
    public synchronized void startLockPeriod(long all, long mobile) {
        // The stopped-app counts of the previous period are cleared here, so getBlockAppAndCount
        // always describes only the latest period.
        blocked.edit().clear().apply();
        // The period number rises by one on every start; TrafficSaveManager compares it to tell
        // one finished period from the next.
        lock.edit().putLong("period", lock.getLong("period", 0L) + 1).putBoolean("locked", true)
                .putLong("start_all", all).putLong("start_mobile", mobile).apply();
    }

    /** Closes the open lock period with the totals at its end. */
    public synchronized void endLockPeriod(long all, long mobile) {
        // Only an open period is closed, so a second call does not overwrite the end totals
        // already recorded.
        if (isLocked()) {
            lock.edit().putBoolean("locked", false)
                    .putLong("end_all", all).putLong("end_mobile", mobile).apply();
        }
    }

    public boolean isLocked() {
        return lock.getBoolean("locked", false);
    }

    /** "start_all", "start_mobile", "end_all", "end_mobile" or "period"; 0 when not set. */
    public long getLockValue(String key) {
        return lock.getLong(key, 0L);
    }

    public synchronized void addBlockApp(String pkg) {
        blocked.edit().putInt(pkg, blocked.getInt(pkg, 0) + 1).apply();
    }

    public Map<String, Integer> getBlockAppAndCount() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (Map.Entry<String, ?> e : blocked.getAll().entrySet()) {
            // Every entry in this file is written by addBlockApp as an int, which the cast relies
            // on.
            map.put(e.getKey(), (Integer) e.getValue());
        }
        return map;
    }
}
