package com.fentedex.netmaster.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.activity.ActivityNavigator;
import com.fentedex.netmaster.activity.FirewallActivity;
import com.fentedex.netmaster.activity.ScreenLockProtectActivity;
import com.fentedex.netmaster.beans.BlockAppBean;
import com.fentedex.netmaster.manager.TrafficManager;
import com.fentedex.netmaster.manager.TrafficSaveManager;
import com.fentedex.netmaster.utils.AppUsageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Collections;
import java.util.GregorianCalendar;

import networkwif.antivirusi.security.R;

@RunWith(RobolectricTestRunner.class)
public class LockProtectTest {
    private static final String PKG = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();

    private void screen(String action, int totalRx) {
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(0);
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page reads the traffic on a thread and posts the result back. */
    private static void waitUntilVisible(View v) throws InterruptedException {
        for (int i = 0; i < 200 && v.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffStopsAppsAndLockPageShowsThePeriod() throws Exception {
        AppUsageUtils.setNetworkProtectStatus(app, true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(PKG, 4242, new String[]{PKG})));

        screen(Intent.ACTION_SCREEN_OFF, 1000);
        assertEquals(PKG, am.getBackgroundPackage());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockProtectActivity.class.getName(), lock.getComponent().getClassName());

        screen(Intent.ACTION_SCREEN_ON, 1000 + 3 * 1024 * 1024);
        Activity a = Robolectric.buildActivity(ScreenLockProtectActivity.class, lock).setup().get();
        waitUntilVisible(a.findViewById(R.id.ll_protect_on_info_dataflow));
        assertEquals("3.0MB", text(a, R.id.tv_protect_on_dataflow));
        assertEquals("1 apps stopped", text(a, R.id.tv_protect_on_appstoped_hint));
        assertEquals("3.0MB", text(a, R.id.tv_flow_save));

        a.findViewById(R.id.ll_protect_on_info).performClick();
        Intent fw = shadowOf(a).getNextStartedActivity();
        assertEquals(FirewallActivity.class.getName(), fw.getComponent().getClassName());
        BlockAppBean bean = (BlockAppBean) fw.getSerializableExtra(ActivityNavigator.EXTRA_BLOCK_APPS);
        assertEquals(Collections.singletonMap(PKG, 1), bean.getMap());
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockPeriodsEmptyStateAndSavedTraffic() throws Exception {
        screen(Intent.ACTION_SCREEN_OFF, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        AppUsageUtils.setNetworkProtectStatus(app, true);
        TrafficManager tm = TrafficManager.getInstance(app);
        tm.addBlockApp("old.period");
        screen(Intent.ACTION_SCREEN_OFF, 0);
        assertTrue(tm.getBlockAppAndCount().isEmpty());
        screen(Intent.ACTION_SCREEN_ON, 2048);
        ActivityController<ScreenLockProtectActivity> c =
                Robolectric.buildActivity(ScreenLockProtectActivity.class).setup();
        Activity a = c.get();
        waitUntilVisible(a.findViewById(R.id.ll_protect_on_info_dataflow));
        assertEquals("2.0KB", text(a, R.id.tv_protect_on_dataflow));
        // no app stopped: nothing saved
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_flow_save_empty).getVisibility());

        screen(Intent.ACTION_SCREEN_OFF, 2048);
        screen(Intent.ACTION_SCREEN_ON, 2048);
        c.pause().resume();
        waitUntilVisible(a.findViewById(R.id.ll_protect_on_info_empty));
        assertEquals(View.GONE, a.findViewById(R.id.ll_protect_on_info_dataflow).getVisibility());

        // an open period is not saved; a closed one once
        screen(Intent.ACTION_SCREEN_OFF, 0);
        assertEquals(0, TrafficSaveManager.saveTraffic(700, 1));
        screen(Intent.ACTION_SCREEN_ON, 0);
        assertEquals(700, TrafficSaveManager.saveTraffic(700, 1));
        assertEquals(700, TrafficSaveManager.saveTraffic(700, 1));
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 86400000L);
        assertEquals(0, TrafficSaveManager.getTodayTrafficSave());
    }

    private static void setDay(int year, int month, int day) {
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis());
    }

    @Test
    public void dayCountersRollOver() {
        TrafficManager tm = TrafficManager.getInstance(app);
        setDay(2024, 2, 29);
        tm.addMobileBytes(1);
        setDay(2024, 3, 1);
        tm.addMobileBytes(10);
        setDay(2024, 3, 6);
        tm.addMobileBytes(100);
        setDay(2024, 3, 7);
        tm.addMobileBytes(1000);
        tm.addMobileBytes(-5);
        assertEquals(1000, tm.getTodayFlow());
        assertEquals(1110, tm.getWeekFlow());
        assertEquals(1110, tm.getMonthFlow());
        setDay(2024, 3, 8);
        assertEquals(0, tm.getTodayFlow());
        assertEquals(1100, tm.getWeekFlow());
        setDay(2024, 4, 1);
        assertEquals(0, tm.getMonthFlow());
    }
}
