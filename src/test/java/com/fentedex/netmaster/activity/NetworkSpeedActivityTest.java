package com.fentedex.netmaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.beans.AppTrafficInfo2;
import com.fentedex.netmaster.database.AppRecordDao;
import com.fentedex.netmaster.dialog.UsageAccessDialog;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.utils.AppUsageUtils;

import de.greenrobot.event.EventBus;
import networkwif.antivirusi.security.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkSpeedActivityTest.UidTraffic.class)
public class NetworkSpeedActivityTest {
    /** Per-uid counters, which Robolectric's own TrafficStats shadow does not keep. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        static final Map<Integer, Long> RX = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            Long v = RX.get(uid);
            return v == null ? 0 : v;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return getUidRxBytes(uid) / 10;
        }
    }

    private ActivityController<NetworkSpeedActivity> controller;

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Five running apps, app k receiving k KB per second, the device 20 KB/s beyond them. */
    private ListView launchWithApps() throws Exception {
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (int k = 1; k <= 5; k++) {
            PackageInfo p = new PackageInfo();
            p.packageName = "app.p" + k;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            p.applicationInfo.uid = 10000 + k;
            shadowOf(app().getPackageManager()).installPackage(p);
            procs.add(new ActivityManager.RunningAppProcessInfo(p.packageName, 100 + k, null));
            UidTraffic.RX.put(10000 + k, 0L);
        }
        ActivityManager am = (ActivityManager) app().getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(procs);
        ShadowTrafficStats.setTotalRxBytes(0);
        controller = Robolectric.buildActivity(NetworkSpeedActivity.class).setup();
        ListView lv = (ListView) controller.get().findViewById(R.id.listview);
        Thread.sleep(150); // the monitor thread takes its baselines
        for (int k = 1; k <= 5; k++) UidTraffic.RX.put(10000 + k, k * 1000L);
        ShadowTrafficStats.setTotalRxBytes(35000);
        for (int i = 0; i < 100 && lv.getFooterViewsCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return lv;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(controller.get().getWindow().getDecorView(), id);
    }

    @Test
    public void listsFastestFourAppsAndDeviceSpeed() throws Exception {
        ListView lv = launchWithApps();
        assertEquals(4, lv.getAdapter().getCount() - 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) names.add(((AppTrafficInfo2) lv.getAdapter().getItem(i)).getpName());
        assertEquals(Arrays.asList("app.p5", "app.p4", "app.p3", "app.p2"), names);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("↓ 4.00 KB/s", text(row, R.id.app_down_speed));
        assertEquals("↑ 400 B/s", text(row, R.id.app_up_speed));
        assertEquals("35.0 KB/s", text(R.id.network_speed_num));
        assertEquals(View.GONE, controller.get().findViewById(R.id.getting_speed).getVisibility());
    }

    @Test
    public void networkNameFollowsConnectionEvents() {
        controller = Robolectric.buildActivity(NetworkSpeedActivity.class).setup();
        EventBus.getDefault().post(new EventConnectionTypeChanged(8196, "Op"));
        assertEquals("Op 4G", text(R.id.network_name));
        EventBus.getDefault().post(new EventConnectionTypeChanged(268435458, null));
        assertEquals("No network", text(R.id.network_name));
    }

    @Test
    public void protectTurnsOnWithUsageAccessAndOffByClose() throws Exception {
        shadowOf((AppOpsManager) app().getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), "networkwif.antivirusi.security", AppOpsManager.MODE_ALLOWED);
        ListView lv = launchWithApps();
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.findViewById(R.id.btn_open_protable_layout).performClick();
        assertTrue(AppUsageUtils.isNetworkProtectEnabled(controller.get()));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.view_clean_history_layout).getVisibility());
        assertEquals("Protecting", text(R.id.state_text));
        footer.findViewById(R.id.colose_protect).performClick();
        assertFalse(AppUsageUtils.isNetworkProtectEnabled(controller.get()));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.btn_open_protable_layout).getVisibility());
        assertEquals("Not protected", text(R.id.state_text));
    }

    @Test
    public void protectWithoutUsageAccessShowsDialogThatOpensSettings() throws Exception {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.android.settings";
        ri.activityInfo.name = "Usage";
        shadowOf(app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), ri);
        ListView lv = launchWithApps();
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.findViewById(R.id.btn_open_protable_layout).performClick();
        assertFalse(AppUsageUtils.isNetworkProtectEnabled(controller.get()));
        UsageAccessDialog dialog = (UsageAccessDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.usage_access_open).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void buttonsAndRowsStartTheirScreens() throws Exception {
        ListView lv = launchWithApps();
        NetworkSpeedActivity a = controller.get();
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.app_ignore).performClick();
        assertEquals("app.p5", new AppRecordDao().findAllItems().get(0).getPackageinfo().getPackagsname());
        assertEquals("Ignored", text(lv.getAdapter().getView(0, null, lv), R.id.app_ignore));
        a.findViewById(R.id.battery_saver_titleimg_add).performClick();
        assertEquals(AppIgnoreListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.findViewById(R.id.view_clean_history).performClick();
        assertEquals(CleanHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        lv.performItemClick(row, 1, 1);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("app.p4", details.getStringExtra(ActivityNavigator.EXTRA_PACKAGE));
    }

    @Test
    public void rankingPutsHigherTotalSpeedFirst() {
        List<AppTrafficInfo2> items = new ArrayList<>();
        long[][] speeds = {{10, 0}, {0, 50}, {30, 30}, {5, 5}};
        for (long[] s : speeds) {
            AppTrafficInfo2 item = new AppTrafficInfo2();
            item.setDownSpeedLong(s[0]);
            item.setUpSpeedLong(s[1]);
            items.add(item);
        }
        Collections.sort(items);
        assertEquals(60, items.get(0).getDownSpeedLong() + items.get(0).getUpSpeedLong());
        assertEquals(50, items.get(1).getUpSpeedLong());
        assertEquals(10, items.get(2).getDownSpeedLong());
        assertEquals(10, items.get(3).getDownSpeedLong() + items.get(3).getUpSpeedLong());
    }
}
