/*
 * Builds the intents for the app's screens, so every target reads its extras under the keys
 * declared here. Most methods start the screen at once. getFirewallIntent only returns its intent,
 * and the caller starts it. newTask adds FLAG_ACTIVITY_NEW_TASK on request, and
 * AppDetailsActivity.openApp uses it too, so both places set that flag the same way.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.Intent;

import com.fentedex.netmaster.beans.BlockAppBean;

/**
 * Intents of the app's screens. Extras are named once here and read by the screens.
 */
public final class ActivityNavigator {
    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_ENTER_TOOLS_BAR = "enter_tools_bar";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_BYTES = "bytes";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_CONN_COUNT = "conn_count";
    public static final String EXTRA_BLOCK_APPS = "block_apps";
    public static final String EXTRA_PACKAGE = "package";

    private ActivityNavigator() {
    }

    /** Opens the main screen on a tab: 2 Wi-Fi, else Home. */
    public static void toMain(Activity activity, int tab) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task. The screens above
        // it finish, and the intent goes to onNewIntent, which switches the page, so no second
        // main screen is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void toSpeedBoost(Activity activity, boolean enterToolsBar) {
        activity.startActivity(new Intent(activity, SpeedBoostActivity.class).putExtra(EXTRA_ENTER_TOOLS_BAR, enterToolsBar));
    }

    public static void toNetworkSpeed(Activity activity) {
        activity.startActivity(new Intent(activity, NetworkSpeedActivity.class));
    }

    /**
     * type 3: signal only; type 1: index 0 all checks, 1 speed test, 2 safety, 3 signal.
     * fromHome changes nothing: Home follows the stored results through EventHomeRefresh.
     */
    public static void toCheckAll(Activity activity, int type, int index, boolean fromHome) {
        // Only type and index go into the intent. CheckAllActivity reads type first: with type 3
        // the index extra is ignored, and a missing index means 0, all checks.
        activity.startActivity(new Intent(activity, CheckAllActivity.class).putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_INDEX, index));
    }

    /**
     * The shorter overloads default index to 0 (all checks) and fromHome to false.
     */
    public static void toCheckAll(Activity activity, int type, int index) {
        toCheckAll(activity, type, index, false);
    }

    public static void toCheckAll(Activity activity, int type) {
        toCheckAll(activity, type, 0, false);
    }

    public static void toDevices(Activity activity) {
        activity.startActivity(new Intent(activity, DevicesActivity.class));
    }

    public static void toPortableHotspot(Activity activity) {
        activity.startActivity(new Intent(activity, PortableHotspotActivity.class));
    }

    public static void toDataUsageReport(Activity activity) {
        activity.startActivity(new Intent(activity, DataUsageReportActivity.class));
    }

    /** The result (RESULT_OK) comes back to the caller's onActivityResult with requestCode. */
    public static void toAppIgnoreList(Activity activity, int requestCode) {
        // The result code comes from AppIgnoreListActivity, which sets RESULT_OK before finishing
        // on back. Its list changes are already stored by then.
        activity.startActivityForResult(new Intent(activity, AppIgnoreListActivity.class), requestCode);
    }

    public static void toCleanHistory(Activity activity) {
        activity.startActivity(new Intent(activity, CleanHistoryActivity.class));
    }

    /** newTask starts the result screen in a new task. */
    public static void toSaveResultSpeedBoost(Activity activity, boolean newTask, int type, long bytes,
                                              boolean enterToolsBar, int count, int connCount) {
        // Example: a boost that stopped 4 apps, closed 7 connections and freed 3145728 bytes sends
        // type 3, count 4, conn_count 7 and bytes 3145728. BoostResultActivity shows these numbers
        // only when type is 3.
        Intent intent = new Intent(activity, BoostResultActivity.class).putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_BYTES, bytes).putExtra(EXTRA_ENTER_TOOLS_BAR, enterToolsBar)
                .putExtra(EXTRA_COUNT, count).putExtra(EXTRA_CONN_COUNT, connCount);
        activity.startActivity(newTask(intent, newTask));
    }

    /** newTask: the firewall screen starts in a new task (the lock screen finishes). */
    public static Intent getFirewallIntent(Activity activity, BlockAppBean bean, boolean newTask) {
        // The bean travels as a Serializable extra, and FirewallActivity reads it back with
        // getSerializableExtra. The intent is returned, not started.
        return newTask(new Intent(activity, FirewallActivity.class).putExtra(EXTRA_BLOCK_APPS, bean), newTask);
    }

    /**
     * Package-private so AppDetailsActivity can share it. addFlags returns the same intent, so the
     * flag lands on the caller's own intent object, which is then returned.
     */
    static Intent newTask(Intent intent, boolean newTask) {
        return newTask ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
    }
}
