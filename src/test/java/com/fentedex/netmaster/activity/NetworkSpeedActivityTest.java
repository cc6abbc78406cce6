/*
 * Tests NetworkSpeedActivity against TrafficStats counters that grow with wall-clock time, so the
 * speeds it should measure are known in advance. launchWithApps installs five running apps and
 * waits in real time for the list plus one more sampling pass. The tests then read the rows, the
 * footer and the header, or click through to other screens. Speeds on screen are parsed back to
 * KB/s and compared within a 10% margin.
 */
package com.fentedex.netmaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkSpeedActivityTest.Traffic.class)
public class NetworkSpeedActivityTest {
    /** Counters growing in real time: uid 10000+k gets 2^(k-1) KB/s, the device 100 KB/s. */
    @Implements(TrafficStats.class)
    public static class Traffic extends ShadowTrafficStats {
        /**
         * Wall-clock start shared by all counters; it is set just before the activity launches, so
         * every counter begins near zero.
         */
        static long start;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // uid 10001 gets 1024 bytes a second and each later uid doubles that: after 2000 ms,
            // uid 10003 has received 2000·4096/1000 = 8192 bytes.
            return (System.currentTimeMillis() - start) * (1024 << (uid - 10001)) / 1000;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Upload is one eighth of download, so uid 10004 sends 1 KB/s against 8 KB/s received.
            return getUidRxBytes(uid) / 8;
        }

        @Implementation
        protected static long getTotalRxBytes() {
            // The device total grows by 102400 bytes, that is 100 KB, every second.
            return (System.currentTimeMillis() - start) * 102400 / 1000;
        }
    }

    private ActivityController<NetworkSpeedActivity> controller;

    @After
    public void tearDown() {
        // Ends the activity's lifecycle so it gets its stop and destroy callbacks before the next
        // test; controller stays null in tests that never launched.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private NetworkSpeedActivity launch() {
        controller = Robolectric.buildActivity(NetworkSpeedActivity.class).setup();
        return controller.get();
    }

    /** Five running apps; waits for the list and one more monitor pass. */
    private ListView launchWithApps() throws Exception {
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        // Package k gets uid 10000+k to match the Traffic shadow, version 1.k, and a running
        // process with pid 100+k.
        for (int k = 1; k <= 5; k++) {
            PackageInfo p = new PackageInfo();
            p.packageName = "app.p" + k;
            p.versionName = "1." + k;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            p.applicationInfo.uid = 10000 + k;
            shadowOf(app().getPackageManager()).installPackage(p);
            procs.add(new ActivityManager.RunningAppProcessInfo(p.packageName, 100 + k, null));
        }
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(procs);
        // Set after the packages exist and right before launch, so traffic counts from the moment
        // the activity starts.
        Traffic.start = System.currentTimeMillis();
        ListView lv = (ListView) launch().findViewById(R.id.listview);
        long end = Long.MAX_VALUE;
        // Sleeps in real time because the counters follow the system clock, and idles the main
        // looper so results posted by background work reach the views. end stays at Long.MAX_VALUE
        // until a footer shows the list has loaded, then allows 1200 ms more for another sampling
        // pass.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            if (end == Long.MAX_VALUE && lv.getFooterViewsCount() > 0) end = System.currentTimeMillis() + 1200;
        }
        return lv;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(controller.get().getWindow().getDecorView(), id);
    }

    private static double kb(String speed) {
        Matcher m = Pattern.compile("([\\d.,]+) (K?)B/s").matcher(speed);
        assertTrue(speed, m.find());
        // Group 2 is either K or empty; without K the value is in bytes and is divided by 1024, so
        // "8.0 KB/s" gives 8 and "512 B/s" gives 0.5. Commas are treated as grouping separators
        // and removed.
        return Double.parseDouble(m.group(1).replace(",", "")) / (m.group(2).isEmpty() ? 1024 : 1);
    }

    private View footer(ListView lv) {
        // The adapter of a ListView with footers includes them, so its last position is the footer
        // view.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    @Test
    public void listsFastestFourAppsAndDeviceSpeed() throws Exception {
        ListView lv = launchWithApps();
        // Four app rows plus the footer: the slowest app, app.p1 at 1 KB/s, is left out.
        assertEquals(5, lv.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) names.add(((AppTrafficInfo2) lv.getAdapter().getItem(i)).getpName());
        assertEquals(Arrays.asList("app.p5", "app.p4", "app.p3", "app.p2"), names);
        View row = lv.getAdapter().getView(1, null, lv);
        // Row 1 is app.p4, which should show 8 KB/s down and 1 KB/s up, each within 10%.
        assertEquals(8, kb(text(row, R.id.app_down_speed)), 0.8);
        assertEquals(1, kb(text(row, R.id.app_up_speed)), 0.1);
        assertEquals(100, kb(text(R.id.network_speed_num)), 10);
        assertEquals(View.GONE, controller.get().findViewById(R.id.getting_speed).getVisibility());
    }

    @Test
    public void networkNameWithoutNetwork() {
        launch();
        // An EventConnectionTypeChanged with this type and no further data must show No network as
        // the network name.
        EventBus.getDefault().post(new EventConnectionTypeChanged(268435458, null));
        assertEquals("No network", text(R.id.network_name));
    }

    @Test
    public void protectTurnsOnWithUsageAccessAndOffByClose() throws Exception {
        View footer = footer(launchWithApps());
        // No usage-stats mode is set here, unlike the test below, and the click turns protection
        // on.
        footer.findViewById(R.id.btn_open_protable_layout).performClick();
        assertTrue(AppUsageUtils.isNetworkProtectEnabled(app()));
        // Advances the looper one second before checking the footer, so any delayed UI updates
        // after the click have run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.view_clean_history_layout).getVisibility());
        assertEquals("Protecting", text(R.id.state_text));
        // Closing protection turns the setting off and brings the enable button back.
        footer.findViewById(R.id.colose_protect).performClick();
        assertFalse(AppUsageUtils.isNetworkProtectEnabled(app()));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.btn_open_protable_layout).getVisibility());
        assertEquals("Not protected", text(R.id.state_text));
    }

    @Test
    public void protectWithoutUsageAccessShowsDialog() throws Exception {
        // Denies usage-stats access to this app, so the click must not enable protection.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.android.settings";
        ri.activityInfo.name = "Usage";
        // Registers an activity for the usage access settings action, so that intent resolves when
        // the dialog's button starts it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), ri);
        footer(launchWithApps()).findViewById(R.id.btn_open_protable_layout).performClick();
        assertFalse(AppUsageUtils.isNetworkProtectEnabled(app()));
        UsageAccessDialog dialog = (UsageAccessDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.usage_access_open).performClick();
        // The dialog's open button starts the usage access settings screen from this activity.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void buttonsAndRowsStartTheirScreens() throws Exception {
        ListView lv = launchWithApps();
        NetworkSpeedActivity a = controller.get();
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.app_ignore).performClick();
        // Ignoring row 0, app.p5 as the fastest app, saves it as the first ignore record and
        // relabels its button.
        assertEquals("app.p5", new AppRecordDao().findAllItems().get(0).getPackageInfo().getPackageName());
        assertEquals("Ignored", text(lv.getAdapter().getView(0, null, lv), R.id.app_ignore));
        a.findViewById(R.id.battery_saver_titleimg_add).performClick();
        assertEquals(AppIgnoreListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        footer(lv).findViewById(R.id.view_clean_history).performClick();
        assertEquals(CleanHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Position 1 is app.p4, so the details screen built from the resulting intent starts with
        // its package name and version 1.4.
        lv.performItemClick(row, 1, 1);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(text(Robolectric.buildActivity(AppDetailsActivity.class, details).setup().get().getWindow().getDecorView(),
                R.id.details_text).startsWith("app.p4\nVersion: 1.4\n"));
    }
}
