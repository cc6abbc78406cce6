package com.fentedex.netmaster.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.PowerManager;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.activity.ScreenLockProtectActivity;
import com.fentedex.netmaster.beans.AppTrafficInfo;
import com.fentedex.netmaster.utils.AppUsageUtils;
import com.fentedex.netmaster.utils.RunningAppHelper;

/** Screen-off/on side of the lock-screen protection and the traffic of its last lock period. */
public final class LockDataFlowHelper {

    /** TrafficStats reports -1 where unsupported; that counts as 0. */
    private static long sum(long rx, long tx) {
        return Math.max(0L, rx) + Math.max(0L, tx);
    }

    private static long totalAll() {
        return sum(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());
    }

    private static long totalMobile() {
        return sum(TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
    }

    /**
     * {Long all bytes, Long mobile bytes} used between the last screen-off and screen-on. A period
     * still open is ended here once the screen is on (the page may resume before the screen-on
     * broadcast); while the screen is off it counts up to now.
     */
    public static Object[] getLastLockDataFlow(TrafficManager tm, Activity activity) {
        // isScreenOn: isInteractive needs API 20, the app runs from 16
        if (tm.isLocked() && ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            onScreenOn(activity);
        }
        // onScreenOn above may just have ended the period, so this is read again: with the screen
        // on it is false and the stored end totals are used.
        boolean open = tm.isLocked();
        // Example: start_all 1,000,000 with the screen still off and 1,300,000 now gives 300,000.
        long all = (open ? totalAll() : tm.getLockValue("end_all")) - tm.getLockValue("start_all");
        long mobile = (open ? totalMobile() : tm.getLockValue("end_mobile"))
                - tm.getLockValue("start_mobile");
        // Counters restart from 0 after a reboot, so an end below its start gives 0 rather than a
        // negative count.
        return new Object[]{Long.valueOf(Math.max(0L, all)), Long.valueOf(Math.max(0L, mobile))};
    }

    /**
     * With protection on: opens a lock period, stops the running user apps not on the ignore list,
     * counts each and shows the lock page.
     */
    public static void onScreenOff(Context ctx) {
        if (!AppUsageUtils.isNetworkProtectEnabled(ctx)) {
            return;
        }
        TrafficManager tm = TrafficManager.getInstance(ctx);
        // The start totals are stored before any app is stopped.
        tm.startLockPeriod(totalAll(), totalMobile());
        RunningAppHelper helper = new RunningAppHelper();
        for (AppTrafficInfo app : helper.formatList(ctx,
                helper.getRunningAppData(ctx, ApplicationEx.getInstance(), null))) {
            // checked == true: not on the ignore list
            if (app.checked) {
                // Only apps flagged checked are stopped and recorded, each once per screen-off.
                helper.killApp(ctx, app.packageName);
                tm.addBlockApp(app.packageName);
            }
        }
        // CLEAR_TOP: one lock page, however often the screen goes off
        ctx.startActivity(new Intent(ctx, ScreenLockProtectActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** Ends the open lock period with the current totals. */
    public static void onScreenOn(Context ctx) {
        // Runs on every screen-on broadcast, whether or not protection is on.
        TrafficManager.getInstance(ctx).endLockPeriod(totalAll(), totalMobile());
    }
}
