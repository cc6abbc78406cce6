/*
 * Helpers for usage-access permission, the network-protect switch and boost counting kept in
 * FlowPrefs, a system-app check, and opening the store page of the promoted app.
 */
package com.fentedex.netmaster.utils;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.fentedex.netmaster.manager.FlowPrefs;

import networkwif.antivirusi.security.R;

public final class AppUsageUtils {
    private AppUsageUtils() {
    }

    public static boolean isUsageStatsPermissionGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted, so a default or ignored mode reads as not granted.
        // A missing AppOpsManager also gives false.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasUsageAccessSetting(Context context) {
        // True only when some activity can open the usage-access settings, since some devices have
        // none.
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isNetworkProtectEnabled(Context context) {
        return new FlowPrefs(context).getBoolean("network_protect", false);
    }

    public static void setNetworkProtectStatus(Context context, boolean enabled) {
        new FlowPrefs(context).setBoolean("network_protect", enabled);
    }

    public static boolean isUserApp(String packageName, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // An app with the system flag is not a user app. An unknown package also gives false.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void countBoostFrequency(Context context) {
        FlowPrefs prefs = new FlowPrefs(context);
        // Read and write are separate, so two calls at once can count once.
        prefs.setInt("boost_count", prefs.getInt("boost_count", 0) + 1);
    }

    /**
     * Opens the store page of the promoted app.
     */
    public static void switchPromoteApp(Context context, int source, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="
                + Uri.encode(context.getString(R.string.activity_result_pc_title))));
        // Needed when the context is not an Activity, since starting an activity from such a
        // context requires a new task.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("AppUsageUtils", "no store app");
        }
    }
}
