package com.fentedex.netmaster.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fentedex.netmaster.activity.ActivityNavigator;
import com.fentedex.netmaster.beans.AppTrafficInfo;
import com.fentedex.netmaster.domain.BoostItem;
import com.fentedex.netmaster.utils.AppUsageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Strong boost: opens the system details page of each app in turn; PowerAccessibilityService
 * presses its force-stop button and calls onAppStopped. After the last app the result screen
 * opens and the boost screen closes.
 */
public class BoostManager {
    /**
     * Only one boost is reachable at a time; init replaces any earlier one.
     */
    private static BoostManager running;

    private final Activity activity;
    private final List<AppTrafficInfo> apps;
    private final int extraCount;
    private List<BoostItem> optimizeItems = new ArrayList<BoostItem>();
    private boolean fromToolbar;
    private int index;

    /** mode, ratio and pushMode do not change how the apps are stopped. */
    public BoostManager(Context context, List<AppTrafficInfo> apps, int mode, int extraCount, double ratio,
                        boolean pushMode) {
        // The context must be an Activity, or the cast throws ClassCastException.
        this.activity = (Activity) context;
        this.apps = apps;
        this.extraCount = extraCount;
    }

    /** The boost in progress, null when none runs. */
    public static BoostManager getRunning() {
        return running;
    }

    public void init() {
        index = 0;
        running = this;
    }

    public void setWirelessOptimizeList(List<BoostItem> items) {
        optimizeItems = items;
    }

    public void setFromToolbar(boolean fromToolbar) {
        this.fromToolbar = fromToolbar;
    }

    public void doBoost() {
        openCurrent();
    }

    /** The app being stopped now. */
    public AppTrafficInfo getCurrentApp() {
        // Returns null once index passes the last app, and at once for an empty list; openCurrent
        // then goes straight to the result.
        return index < apps.size() ? apps.get(index) : null;
    }

    public void onAppStopped() {
        // Each call moves on one app. The next details page opens, or the results open after the
        // last one.
        index++;
        openCurrent();
    }

    private void openCurrent() {
        AppTrafficInfo app = getCurrentApp();
        if (app != null) {
            // NO_HISTORY keeps the details page off the back stack once it is left.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + app.packageName)).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            return;
        }
        // Cleared before the results open, so getRunning reports no boost from here on.
        running = null;
        long bytes = 0;
        int connections = 0;
        // Example: apps with rxBytes of 10 MB and 5 MB plus a system_cache item report 65 MB.
        for (AppTrafficInfo a : apps) {
            bytes += a.rxBytes;
            connections += a.getTcpEstablishedCount() + a.getTcpListenCount();
        }
        for (BoostItem item : optimizeItems) {
            // the same fixed estimate the boost screen counts for the system cache
            if ("system_cache".equals(item.id)) bytes += 50 * 1024 * 1024;
        }
        AppUsageUtils.countBoostFrequency(activity);
        // The reported app count adds extraCount: 3 apps with extraCount 2 show 5.
        ActivityNavigator.toSaveResultSpeedBoost(activity, false, 3, bytes, fromToolbar, apps.size() + extraCount,
                connections);
        activity.finish();
    }
}
