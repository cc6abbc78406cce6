/*
 * Exercises the home page of MainActivity, the fragment tagged "page0", by posting connection-type
 * events on the greenrobot EventBus and checking the card texts, polls, dialogs and buttons that
 * follow. Each test seeds state first (Wi-Fi info, WifiLabelManager results, preferences, files),
 * then home() posts a sticky connection event and builds the activity so the page reads that event
 * when it starts. Later events are posted plainly and the main looper is idled before views are
 * read. tearDown runs the lifecycle to its end and clears sticky events, since the default bus is
 * process-wide and would otherwise hand an old connection to the next test.
 */
package com.fentedex.netmaster.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.netmaster.activity.*;
import com.fentedex.netmaster.dialog.UpdateDialog;
import com.fentedex.netmaster.eventbus.message.*;
import com.fentedex.netmaster.manager.WifiLabelManager;
import com.fentedex.netmaster.popup.BoostDialog;
import com.fentedex.netmaster.utils.AppNameUtils;
import com.fentedex.netmaster.utils.AppPrefs;
import com.fentedex.netmaster.utils.FileSizeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.greenrobot.event.EventBus;
import networkwif.antivirusi.security.R;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    /**
     * The same codes NetworkUtils.getType returns in WifiTabTest: 4096 for connected Wi-Fi,
     * 268435458 for null or disconnected network info.
     */
    private static final int WIFI = 4096, NONE = 268435458;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Every test sees a connection to "Home" at -60; the signal poll test expects that RSSI to
        // show as "80%".
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-60);
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // controller stays null when a test never called home(); otherwise destroying the activity
        // stops its polls before the next test.
        if (controller != null)
            controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private View home(int type, String name) {
        // Posted sticky before the activity exists, so the page receives it when it registers even
        // though it was not yet listening.
        EventBus.getDefault().postSticky(new EventConnectionTypeChanged(type, name));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The framework fragment manager holds the home page under tag "page0".
        return controller.get().getFragmentManager().findFragmentByTag("page0").getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void connection(int type, String name) {
        EventBus.getDefault().post(new EventConnectionTypeChanged(type, name));
        idle();
    }

    private Intent next() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void cardFollowsConnection() {
        // Result 5 is what WifiTabTest's safety check stores for a network that passes every
        // check, and here it shows as wifi_safe.
        WifiLabelManager.getInstance(ctx).updateSafeTestResult("Home", 5);
        WifiLabelManager.getInstance(ctx).updateHistorySpeed("Home", 3 << 20);
        View v = home(WIFI, null);
        assertEquals(ctx.getString(R.string.wifi_safe), text(v, R.id.tv_wifi_safe));
        assertEquals(AppNameUtils.formatSpeed(3 << 20), text(v, R.id.tv_wifi_speed));
        assertEquals(ctx.getString(R.string.wifi_is_safe_name, "Home"), text(v, R.id.text_wifi_checked_activity_main));

        // The cellular speed is read from this preferences file and key, so 5 MB appears once the
        // type switches.
        ctx.getSharedPreferences("com.powerwifi_pref", 0).edit().putLong("4gdata_download_speed", 5 << 20).commit();
        // 8196 is the code getType gives for LTE; the title becomes the operator name plus " 4G",
        // and with no safety result for cellular the field reads "N/A".
        connection(8196, "Operator");
        assertEquals("Operator 4G", text(v, R.id.text_wifi_checked_activity_main));
        assertEquals(AppNameUtils.formatSpeed(5 << 20), text(v, R.id.tv_wifi_speed));
        assertEquals("N/A", text(v, R.id.tv_wifi_safe));
        assertEquals(View.VISIBLE, v.findViewById(R.id.signalView).getVisibility());

        // With the NONE code the page switches to the flight-mode title, button text and view.
        connection(NONE, null);
        assertEquals(ctx.getString(R.string.flighting_mode), text(v, R.id.text_wifi_checked_activity_main));
        assertEquals(ctx.getString(R.string.shutdown_flight), text(v, R.id.optimize_text));
        assertEquals(View.VISIBLE, v.findViewById(R.id.flightView).getVisibility());
    }

    @Test
    public void safetyCodesMapToTextsAndUnsafeOffersOptimize() {
        View v = home(WIFI, null);
        assertEquals(ctx.getString(R.string.wifi_not_test), text(v, R.id.tv_wifi_safe));
        int[] texts = {R.string.wifi_not_encryption, R.string.dns_hijacking, R.string.arp_attack, R.string.ssl_hijacking};
        // Results 1 to 4 pick texts[result - 1], the same codes runSecurityChecks returns in
        // WifiTabTest for encryption, DNS, ARP and HTTPS problems; each re-post makes the page
        // reread the stored result, and every one of them turns the button into Optimize.
        for (int result = 1; result <= 4; result++) {
            WifiLabelManager.getInstance(ctx).updateSafeTestResult("Home", result);
            connection(WIFI, null);
            assertEquals(ctx.getString(texts[result - 1]), text(v, R.id.tv_wifi_safe));
            assertEquals(ctx.getString(R.string.main_text_optimize_button), text(v, R.id.optimize_text));
            assertEquals(ctx.getString(R.string.wifi_is_not_checked_name, "Home"), text(v, R.id.text_wifi_checked_activity_main));
        }
    }

    @Test
    public void signalPollShowsPercent() throws Exception {
        View v = home(WIFI, null);
        // Real sleep because the poll runs on a timer thread; the test relies on one reading being
        // posted within 1.5 s, which idle() then runs.
        Thread.sleep(1500);
        idle();
        assertEquals("80%", text(v, R.id.tv_wifi_signal_tools));
    }

    /** A Wi-Fi event while paused starts the poll; resuming keeps that one, so a pause stops every poll. */
    @Test
    public void connectionWhilePausedLeavesOnePoll() throws Exception {
        // Snapshot taken before launch so Timer threads from other tests are not counted.
        Set<Thread> before = timers();
        home(WIFI, null);
        controller.pause();
        // The Wi-Fi event arrives while paused and starts a poll; resume must reuse it rather than
        // start a second, or the final pause would leave one running.
        connection(WIFI, null);
        controller.resume();
        controller.pause();
        // Gives cancelled Timer threads time to end before they are listed.
        Thread.sleep(200);
        Set<Thread> left = timers();
        left.removeAll(before);
        assertTrue(left.toString(), left.isEmpty());
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number, so this gathers every
            // Timer thread in the JVM.
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    /** The house-ad banner stands in Home's container, one at a time across resumes. */
    @Test
    public void houseAdBannerShowsOnceAcrossResumes() {
        View v = home(WIFI, null);
        // A second resume must not add another banner: exactly one child remains in the container.
        controller.pause().resume();
        idle();
        assertEquals(1, ((ViewGroup) v.findViewById(R.id.lion_ad_container)).getChildCount());
        assertEquals(ctx.getString(R.string.activity_result_pc_title), text(v, R.id.lion_ad_title));
    }

    @Test
    public void deviceAndDataTextsFollowEvents() {
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        View v = home(WIFI, null);
        Map<String, String> devices = new HashMap<>();
        devices.put("192.168.1.2", "aa:aa:aa:aa:aa:aa");
        devices.put("192.168.1.3", "bb:bb:bb:bb:bb:bb");
        EventBus.getDefault().post(new EventScanWifiDeviceUpdate(devices));
        // The count is the size of the posted map; two entries use the plural string, one entry a
        // singular sentence.
        assertEquals("2", text(v, R.id.tv_wifi_device));
        assertEquals(Html.fromHtml(ctx.getString(R.string.device_sharing_bandwidth_color, "2")).toString(), text(v, R.id.tv_wifi_device2));
        EventBus.getDefault().post(new EventScanWifiDeviceUpdate(Collections.singletonMap("192.168.1.2", "aa:aa:aa:aa:aa:aa")));
        assertEquals("1 device shares this Wi-Fi", text(v, R.id.tv_wifi_device2));

        // Today's figure is the first argument, 7 MB, formatted by FileSizeUtils into the report
        // text.
        EventBus.getDefault().post(new EventTodayWeekMonthFolw(7 << 20, 9 << 20, 9 << 20, 0));
        idle();
        String today = FileSizeUtils.formatFileSize(ctx, 7 << 20);
        assertEquals(Html.fromHtml(ctx.getString(R.string.data_usage_today_title, today)).toString(), text(v, R.id.tv_report_des));
    }

    /** The suggestion's Boost opens the boost screen; turned off, it no longer shows on resume. */
    @Test
    public void boostDialogOpensBoostScreenUntilTurnedOff() {
        // Ten recorded cleans before launch make the boost suggestion appear when the page starts.
        AppPrefs.setCleanTimes(ctx, 10);
        home(WIFI, null);
        BoostDialog dialog = (BoostDialog) ShadowDialog.getLatestDialog();
        // button1 is Boost; it starts SpeedBoostActivity and leaves the suggestion able to show
        // again on the next resume.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(SpeedBoostActivity.class.getName(), next().getComponent().getClassName());
        idle();
        controller.pause().resume();
        idle();
        assertTrue(dialog.isShowing());
        // button2 turns the suggestion off, so the following resume keeps it hidden.
        dialog.findViewById(android.R.id.button2).performClick();
        idle();
        controller.pause().resume();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newerUpdateShowsDialogAndInstallsExtractedApk() throws Exception {
        // The update check reads this folder: update.properties names the zip and the apk inside
        // it, and versionCode 2 must count as newer for the dialog to show.
        File dir = new File(ctx.getFilesDir(), "update");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "src.zip")))) {
            zip.putNextEntry(new ZipEntry("app.apk"));
            zip.write(new byte[]{1, 2, 3});
        }
        Files.write(new File(dir, "update.properties").toPath(),
                "versionCode=2\ntitle=New\ndescription=Fixes\nzip=src.zip\napk=app.apk\n".getBytes());
        home(WIFI, null);
        // The check runs off the main thread, so the test sleeps and idles up to 50 times, about 5
        // s, until an UpdateDialog is the latest dialog.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof UpdateDialog); i++) {
            Thread.sleep(100);
            idle();
        }
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        Intent install = null;
        // Extraction also runs in the background, so the same bounded poll waits for a recorded
        // activity start.
        for (int i = 0; i < 50 && install == null; i++) {
            Thread.sleep(100);
            idle();
            install = next();
        }
        File apk = new File(dir, "app.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The apk must be extracted next to the zip in the same folder and handed over by file
        // path with the package-archive MIME type.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void buttonsStartTheirScreens() {
        View v = home(WIFI, null);
        // ids and screens are parallel arrays: clicking ids[i] must start screens[i], and the four
        // card areas all open CheckAllActivity.
        int[] ids = {R.id.small_circle, R.id.ll_wifi_speed, R.id.ll_wifi_signal, R.id.ll_wifi_safe, R.id.speed_booster,
                R.id.network_speed, R.id.personal_hotspot, R.id.anti_rub_network, R.id.data_usage_report};
        Class<?>[] screens = {CheckAllActivity.class, CheckAllActivity.class, CheckAllActivity.class, CheckAllActivity.class,
                SpeedBoostActivity.class, NetworkSpeedActivity.class, PortableHotspotActivity.class, DevicesActivity.class,
                DataUsageReportActivity.class};
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void checkButtonWithoutNetworkOpensWifiTabOrSettings() {
        View v = home(NONE, null);
        v.findViewById(R.id.securitycheck_button).performClick();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Tab 2 is the same extra WifiTabTest passes to open the Wi-Fi connect page.
        assertEquals(2, main.getIntExtra("tab", 0));

        // With airplane mode on, the same button opens system settings instead.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        v.findViewById(R.id.securitycheck_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
    }
}
