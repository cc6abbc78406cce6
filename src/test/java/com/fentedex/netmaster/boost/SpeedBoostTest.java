/*
 * Drives the boost screen under Robolectric with a fixed set of installed, running apps and a
 * shadowed per-uid receive counter, then checks the scanned list, the three cleanup buttons and
 * the accessibility service that presses Force stop. Each test first marks some packages as
 * ignored through AppRecordDao, launches SpeedBoostActivity and waits for its scan to fill the
 * list, clicks a button, and then steps the main looper by its clock to watch each background stop
 * in turn. The fixture's uids fix each app's traffic: Beta 10 MB, Gamma 20 MB, Alpha 30 MB, Sys 40
 * MB.
 */
package com.fentedex.netmaster.boost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.activity.ActivityNavigator;
import com.fentedex.netmaster.activity.BoostResultActivity;
import com.fentedex.netmaster.activity.CleanHistoryActivity;
import com.fentedex.netmaster.activity.SpeedBoostActivity;
import com.fentedex.netmaster.beans.AppTrafficInfo;
import com.fentedex.netmaster.database.AppEntry;
import com.fentedex.netmaster.database.AppRecordDao;
import com.fentedex.netmaster.database.DaoFactory;
import com.fentedex.netmaster.database.HistoryRecord;
import com.fentedex.netmaster.database.HistoryRecordDao;
import com.fentedex.netmaster.database.PackageNameRecord;
import com.fentedex.netmaster.dialog.AccessibilityGuideDialog;
import com.fentedex.netmaster.service.PowerAccessibilityService;
import com.fentedex.netmaster.utils.FileSizeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

import networkwif.antivirusi.security.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedBoostTest.UidRx.class)
public class SpeedBoostTest {
    /** App uid 10000 + n received 10 MB * n. */
    @Implements(TrafficStats.class)
    public static class UidRx extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            // The 10L makes the product a long, so uid 10003 gives 3 * 10 * 1048576 = 31457280
            // bytes for Alpha.
            return (uid - 10000) * 10L * 1024 * 1024;
        }
    }

    /**
     * SYS is installed with FLAG_SYSTEM and the tests expect only the three user packages to be
     * listed.
     */
    private static final String A = "com.example.alpha", B = "com.example.beta", C = "com.example.gamma",
            SYS = "com.example.sys";
    /**
     * Shared ActivityManager whose shadow keeps the last package passed to
     * killBackgroundProcesses, read back through getBackgroundPackage.
     */
    private final ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Activity.ACTIVITY_SERVICE);

    @Before
    public void runningApps() {
        install(A, "Alpha", 10003, 0);
        install(B, "Beta", 10001, 0);
        install(C, "Gamma", 10002, 0);
        install(SYS, "Sys", 10004, ApplicationInfo.FLAG_SYSTEM);
        // The app's own package is also reported as running, yet the list is expected to hold just
        // three entries, so it is not shown.
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (String p : new String[]{A, B, C, SYS, RuntimeEnvironment.getApplication().getPackageName()}) {
            procs.add(new ActivityManager.RunningAppProcessInfo(p, 1, new String[]{p}));
        }
        ShadowActivityManager sam = shadowOf(am);
        sam.setProcesses(procs);
    }

    /**
     * Registers a package with the shadow PackageManager; the label goes in nonLocalizedLabel so
     * it needs no string resource, and the uid ties the package to the traffic shadow above.
     */
    private static void install(String pkg, String label, int uid, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /**
     * Saves an AppEntry for pkg in the same store the screen writes when a row is unchecked; an
     * ignored app is expected in the list but unchecked.
     */
    private static void ignore(String pkg) {
        PackageNameRecord r = new PackageNameRecord();
        r.setPackageName(pkg);
        AppEntry e = new AppEntry();
        e.setPackageInfo(r);
        new AppRecordDao().saveItem(e);
    }

    /** Launches the screen and waits for the scan thread's list. */
    private SpeedBoostActivity launch() throws InterruptedException {
        SpeedBoostActivity a = Robolectric.buildActivity(SpeedBoostActivity.class).setup().get();
        ListView list = a.findViewById(R.id.power_consumption_list);
        // Polls at most 300 times with a 10 ms sleep, about 3 s, because the scan runs off the
        // main thread and posts its adapter back, and each idle runs that post. If the list never
        // arrives the method still returns and listed() then fails on the null adapter.
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    /**
     * Keeps only AppTrafficInfo items, so any other rows the adapter holds are skipped and indexes
     * here are app indexes, not adapter positions.
     */
    private static List<AppTrafficInfo> listed(Activity a) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.power_consumption_list)).getAdapter();
        List<AppTrafficInfo> apps = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof AppTrafficInfo) apps.add((AppTrafficInfo) ad.getItem(i));
        }
        return apps;
    }

    /** Runs the main looper's tasks for ms of its clock (idleFor skips ahead with the spinner running). */
    private static void idle(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        // Ends once the looper clock passes end or after 1000 tasks, so a repeating animation
        // cannot keep the loop running without bound.
        for (int i = 0; i < 1000 && SystemClock.uptimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void scanListsRunningUserAppsAndUncheckSavesIgnore() throws Exception {
        // Beta is ignored before launch, so it should appear unchecked while Alpha and Gamma start
        // checked.
        ignore(B);
        SpeedBoostActivity a = launch();
        List<AppTrafficInfo> apps = listed(a);
        assertEquals(3, apps.size());
        assertEquals(A, apps.get(0).packageName);
        assertTrue(apps.get(0).checked);
        // The rates match each app's bytes as a whole percent of the largest: Alpha 30/30 = 100,
        // Beta 10/30 = 33, Gamma 20/30 = 66 with the fraction dropped.
        assertEquals(100, apps.get(0).getRate());
        assertEquals(B, apps.get(1).packageName);
        assertFalse(apps.get(1).checked);
        assertEquals(33, apps.get(1).getRate());
        assertEquals(66, apps.get(2).getRate());
        // 30 + 10 + 20 MB received
        assertEquals("60%", ((TextView) a.findViewById(R.id.tv_network_promotion)).getText().toString());

        ListView list = a.findViewById(R.id.power_consumption_list);
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox)).setChecked(false);
        // Position 2 is an adapter position, which counts rows that listed() skips; the test
        // expects unchecking that row to store Alpha as ignored.
        List<String> ignored = new ArrayList<>();
        for (AppEntry e : new AppRecordDao().findAllItems()) ignored.add(e.getPackageInfo().getPackageName());
        assertTrue(ignored.contains(A));
    }

    /** Normal stops the checked apps under the spinning ring, the result follows; each boost is in the history. */
    @Test
    public void normalRecordsStopsCheckedAppsOneByOneAndOpensResult() throws Exception {
        ignore(B);
        SpeedBoostActivity a = launch();
        a.findViewById(R.id.bt_Normal).performClick();
        // With Beta ignored only Alpha and Gamma are checked; one history record is written at
        // once on the click, with Gamma second in its package list.
        List<HistoryRecord> records = ((HistoryRecordDao) DaoFactory.getInstance().createItemDao(3)).findAllItems();
        assertEquals(1, records.size());
        assertEquals(41, records.get(0).getType());
        assertEquals(C, records.get(0).getPackageInfo().get(1).getPackageName());
        assertTrue(a.findViewById(R.id.power_boost_clean_rote).isShown());
        // The stops are spaced out: after 300 ms of looper time Alpha has been stopped, after 200
        // ms more Gamma, and a further 2000 ms brings no other stop but starts the result and
        // finishes this screen.
        idle(300);
        assertEquals(A, shadowOf(am).getBackgroundPackage());
        idle(200);
        assertEquals(C, shadowOf(am).getBackgroundPackage());
        idle(2000);
        assertEquals(C, shadowOf(am).getBackgroundPackage());
        Intent result = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        String shown = ((TextView) Robolectric.buildActivity(BoostResultActivity.class, result).setup().get()
                .findViewById(R.id.result_text)).getText().toString();
        assertTrue(shown, shown.startsWith("2 apps stopped\n"));
        // The freed size is Alpha's 30 MB plus Gamma's 20 MB from the traffic shadow, 50 << 20
        // bytes.
        assertTrue(shown, shown.endsWith("\n" + FileSizeUtils.formatFileSize(a, 50 << 20) + " freed"));

        // Alpha is now ignored too, so the second boost stops Gamma alone and the history ends
        // with two records.
        ignore(A);
        launch().findViewById(R.id.bt_Normal).performClick();
        idle(3000);
        ListView history = Robolectric.buildActivity(CleanHistoryActivity.class).setup().get().findViewById(R.id.list);
        assertEquals(2, history.getCount());
        // The later one-app boost comes first, so the history lists newest first.
        assertTrue(((String) history.getItemAtPosition(0)).endsWith(" · 1 apps"));
        assertTrue(((String) history.getItemAtPosition(1)).endsWith(" · 2 apps"));
    }

    /** The list-only cleanup (the saver button) also stops just the checked apps, one by one, then the result follows. */
    @Test
    public void saverStopsEachCheckedAppThenOpensResult() throws Exception {
        // Alpha ignored leaves Beta and Gamma checked; they are stopped in list order, Beta by 300
        // ms and Gamma 200 ms later.
        ignore(A);
        SpeedBoostActivity a = launch();
        a.findViewById(R.id.bt_saver).performClick();
        idle(300);
        assertEquals(B, shadowOf(am).getBackgroundPackage());
        idle(200);
        assertEquals(C, shadowOf(am).getBackgroundPackage());
        idle(2000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void normalWithNothingCheckedShowsToast() throws Exception {
        // Every user app is ignored so nothing is checked; Normal must then only toast and write
        // no history record.
        ignore(A);
        ignore(B);
        ignore(C);
        SpeedBoostActivity a = launch();
        a.findViewById(R.id.bt_Normal).performClick();
        assertEquals(a.getString(R.string.activity_savebattery_no_item), ShadowToast.getTextOfLatestToast());
        assertTrue(((HistoryRecordDao) DaoFactory.getInstance().createItemDao(3)).findAllItems().isEmpty());
    }

    /**
     * Builds a node tree through the shadow's addChild; id is the view resource name, such as
     * android:id/button1 for the confirmation's OK.
     */
    private static AccessibilityNodeInfo node(String text, String id, boolean enabled, AccessibilityNodeInfo... kids) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText(text);
        n.setViewIdResourceName(id);
        n.setEnabled(enabled);
        for (AccessibilityNodeInfo k : kids) shadowOf(n).addChild(k);
        return n;
    }

    /**
     * The root is set before the event because the service reads the active window while handling
     * a window-state change.
     */
    private static void event(PowerAccessibilityService s, AccessibilityNodeInfo root) {
        shadowOf(s).setRootInActiveWindow(root);
        s.onAccessibilityEvent(new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    @Test
    public void strongGuidesWhenServiceOffElseForceStopsEachApp() throws Exception {
        // Gamma ignored leaves Alpha and Beta checked for the Strong path.
        ignore(C);
        SpeedBoostActivity a = launch();
        a.findViewById(R.id.bt_Strong).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccessibilityGuideDialog);
        TextView guide = ShadowDialog.getLatestDialog().findViewById(R.id.tv_guide_text);
        // The guide text must be dark, luminance under 0.2 on the 0 to 1 scale.
        assertTrue(Color.luminance(guide.getCurrentTextColor()) < 0.2f);
        assertNull(shadowOf(a).getNextStartedActivity());

        // The service is enabled through the secure setting in "package/class" form, which
        // isEnabled must recognise.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                a.getPackageName() + "/" + PowerAccessibilityService.class.getName());
        assertTrue(PowerAccessibilityService.isEnabled(a));
        a.findViewById(R.id.bt_Strong).performClick();
        // the list is handed over reversed: the last listed app first
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + B, details.getDataString());

        // The service walks the pages: a page titled with another app is left alone, Beta's
        // enabled Force stop is clicked, the confirmation OK is clicked, and only then is Alpha's
        // details page opened.
        PowerAccessibilityService s = Robolectric.setupService(PowerAccessibilityService.class);
        // another app's page is left alone
        AccessibilityNodeInfo other = node("Force stop", null, true);
        event(s, node(null, null, true, node("Alpha", null, true), other));
        assertTrue(shadowOf(other).getPerformedActions().isEmpty());
        AccessibilityNodeInfo stop = node("Force stop", null, true);
        event(s, node(null, null, true, node("Beta", null, true), stop));
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(stop).getPerformedActions().get(0));
        assertNull(shadowOf(a).getNextStartedActivity());
        AccessibilityNodeInfo ok = node("OK", "android:id/button1", true);
        event(s, node(null, null, true, ok));
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(ok).getPerformedActions().get(0));
        assertEquals("package:" + A, shadowOf(a).getNextStartedActivity().getDataString());

        // already stopped: the disabled button is passed over and the result opens
        event(s, node(null, null, true, node("Alpha", null, true), node("Force stop", null, false)));
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        // The count is 2 even though Alpha's page showed the button disabled, so an app already
        // stopped still counts.
        assertEquals(2, result.getIntExtra(ActivityNavigator.EXTRA_COUNT, -1));
        assertTrue(a.isFinishing());
    }
}
