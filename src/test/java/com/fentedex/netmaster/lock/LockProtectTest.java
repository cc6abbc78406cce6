/*
 * Drives the screen-lock protection through real broadcasts. When protection is on, screen off
 * stops running apps and opens the lock page; screen on closes the period, and the page then shows
 * the traffic used, the stopped apps and the saved traffic. Traffic is faked through the
 * ShadowTrafficStats totals and apps through the shadow package and activity managers. Singletons
 * and preferences carry state from step to step, so each assertion depends on the calls before it.
 */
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
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.activity.FirewallActivity;
import com.fentedex.netmaster.activity.ScreenLockProtectActivity;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import networkwif.antivirusi.security.R;

@RunWith(RobolectricTestRunner.class)
public class LockProtectTest {
    private static final String PKG = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the device-wide received total, with sent kept at 0, before broadcasting, so the
     * receiver reads that value as the period's start or end. It then drains the main looper so
     * the broadcast is handled before the caller asserts.
     */
    private void screen(String action, int totalRx) {
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(0);
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page reads the traffic on a thread and posts the result back. */
    private static void waitUntilVisible(View v) throws InterruptedException {
        // Polls for up to 200 rounds of 10 ms, about 2 s, and idles the main looper each round so
        // the posted result can run.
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
        // Protection must be on, or screen off starts nothing, as the second test shows.
        AppUsageUtils.setNetworkProtectStatus(app, true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // The only running process is PKG, so it is the one app screen off should stop.
        am.setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(PKG, 4242, new String[]{PKG})));

        screen(Intent.ACTION_SCREEN_OFF, 1000);
        // Screen off asked the activity manager to kill PKG's background processes.
        assertEquals(PKG, am.getBackgroundPackage());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockProtectActivity.class.getName(), lock.getComponent().getClassName());

        // The received total grows by 3 * 1024 * 1024 bytes over the locked period, which the page
        // formats as 3.0MB; with one app stopped, the same amount shows as saved.
        screen(Intent.ACTION_SCREEN_ON, 1000 + 3 * 1024 * 1024);
        Activity a = Robolectric.buildActivity(ScreenLockProtectActivity.class, lock).setup().get();
        waitUntilVisible(a.findViewById(R.id.ll_protect_on_info_dataflow));
        assertEquals("3.0MB", text(a, R.id.tv_protect_on_dataflow));
        assertEquals("1 apps stopped", text(a, R.id.tv_protect_on_appstoped_hint));
        assertEquals("3.0MB", text(a, R.id.tv_flow_save));

        a.findViewById(R.id.ll_protect_on_info).performClick();
        Intent fw = shadowOf(a).getNextStartedActivity();
        assertEquals(FirewallActivity.class.getName(), fw.getComponent().getClassName());
        // Opening the firewall list from the info row also finishes the lock page.
        assertTrue(a.isFinishing());
        ListView stopped = Robolectric.buildActivity(FirewallActivity.class, fw).setup().get().findViewById(R.id.list);
        assertEquals(1, stopped.getCount());
        // The label comes from nonLocalizedLabel, and the count is 1 because PKG was stopped in
        // one period.
        assertEquals("Chat: stopped 1 times", stopped.getItemAtPosition(0));
    }

    @Test
    public void lockPeriodsEmptyStateAndSavedTraffic() throws Exception {
        screen(Intent.ACTION_SCREEN_OFF, 0);
        // Protection is off in this test's fresh state, so no lock page starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        AppUsageUtils.setNetworkProtectStatus(app, true);
        TrafficManager tm = TrafficManager.getInstance(app);
        tm.addBlockApp("old.period");
        screen(Intent.ACTION_SCREEN_OFF, 0);
        // Starting a new period clears the block list left from before, here old.period.
        assertTrue(tm.getBlockAppAndCount().isEmpty());
        screen(Intent.ACTION_SCREEN_ON, 2048);
        ActivityController<ScreenLockProtectActivity> c =
                Robolectric.buildActivity(ScreenLockProtectActivity.class).setup();
        Activity a = c.get();
        waitUntilVisible(a.findViewById(R.id.ll_protect_on_info_dataflow));
        // 2048 received bytes between screen off at 0 and screen on at 2048 give 2.0KB.
        assertEquals("2.0KB", text(a, R.id.tv_protect_on_dataflow));
        // no app stopped: nothing saved
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_flow_save_empty).getVisibility());

        screen(Intent.ACTION_SCREEN_OFF, 2048);
        screen(Intent.ACTION_SCREEN_ON, 2048);
        // This period has no traffic (2048 to 2048); pausing and resuming reloads the page, which
        // now shows the empty info block instead of the traffic row.
        c.pause().resume();
        waitUntilVisible(a.findViewById(R.id.ll_protect_on_info_empty));
        assertEquals(View.GONE, a.findViewById(R.id.ll_protect_on_info_dataflow).getVisibility());

        // an open period is not saved; a closed one once
        screen(Intent.ACTION_SCREEN_OFF, 0);
        assertEquals(0, TrafficSaveManager.saveTraffic(700, 1));
        screen(Intent.ACTION_SCREEN_ON, 0);
        // Screen on closed the period, so 700 is recorded; the repeated call also returns 700
        // rather than a doubled 1400.
        assertEquals(700, TrafficSaveManager.saveTraffic(700, 1));
        assertEquals(700, TrafficSaveManager.saveTraffic(700, 1));
        // Backdating the stored day makes today's saved total read 0, because the counter now
        // belongs to another day.
        app.getSharedPreferences("traffic_save", 0).edit().putString("day", "20000101").commit();
        assertEquals(0, TrafficSaveManager.getTodayTrafficSave());
    }

    /** Each day has its own counter ("yyyyMMdd"); day i before today holds 2^i bytes. */
    @Test
    public void dayCountersRollOver() {
        TrafficManager tm = TrafficManager.getInstance(app);
        SharedPreferences days = app.getSharedPreferences("traffic_days", 0);
        Calendar day = Calendar.getInstance();
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 40; i++) {
            // Keys use yyyyMMdd in Locale.US. Each value 1L << i is distinct, so each sum below
            // shows exactly which days were counted.
            days.edit().putLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()), 1L << i).commit();
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        tm.addMobileBytes(4096);
        // Negative byte counts are ignored, so today stays 1 + 4096 = 4097.
        tm.addMobileBytes(-5);
        assertEquals(4097, tm.getTodayFlow());
        // The week covers today and six earlier days: 1 + 2 + ... + 64 = 127, plus today's added
        // 4096.
        assertEquals(127 + 4096, tm.getWeekFlow());
        // The month covers the days back to the first. On the 5th that is days 0..4, so 1 + ... +
        // 16 = 31 = 2^5 - 1, plus 4096.
        assertEquals((1L << dayOfMonth) - 1 + 4096, tm.getMonthFlow());
    }
}
