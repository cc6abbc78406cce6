/*
 * Exercises several secondary screens through a plain host Activity. The host starts screens
 * through ActivityNavigator and gives access to the shadowed system services, and next takes the
 * recorded start request and builds the target with that same intent. Background results are
 * awaited by sleeping in real time and idling the main looper. Network state is faked with
 * connected Wi-Fi info, and stored results are read back through the DAO session by SSID.
 */
package com.fentedex.netmaster.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.beans.AppTrafficInfo;
import com.fentedex.netmaster.dao.DaoHolder;
import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;
import com.fentedex.netmaster.database.AppRecordDao;
import com.fentedex.netmaster.domain.WifiConfigurationBean;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.manager.TrafficManager;
import com.fentedex.netmaster.utils.AppNameUtils;
import com.sun.net.httpserver.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

import de.greenrobot.event.EventBus;
import networkwif.antivirusi.security.R;

import static com.fentedex.netmaster.utils.FileSizeUtils.formatFileSize;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Each test gets a fresh host, because JUnit creates a new instance for every test method.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = "2.1";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the app a fixed label without string resources; the ignore list
        // shows these labels as its rows.
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(host.getPackageManager()).installPackage(p);
    }

    /** Builds the screen the caller just started. */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // Takes and removes the oldest recorded start, so each call uses up one request.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets worker threads post to the main looper until the view shows the text. */
    private static void await(Activity a, int id, String expected) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, then asserts, so a timeout fails
        // showing the last text seen.
        for (int i = 0; i < 200 && !expected.equals(text(a, id)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text(a, id));
    }

    private void connectWifi(String ssid) {
        // The active network is a connected Wi-Fi network, and the WifiInfo supplies the SSID and
        // a fixed BSSID.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) host.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private WifiConfigurationBean record(String ssid) {
        // Takes the first stored configuration for this SSID and fails with an index error when
        // none was stored.
        return DaoHolder.getSession(host).getWifiConfigurationBeanDao().queryBuilder()
                .where(WifiConfigurationBeanDao.Properties.Ssid.eq(ssid)).list().get(0);
    }

    /** The ignore list from the boost screen: the app ticked is saved as ignored and, back there, unchecked. */
    @Test
    public void ignoreListChangeReachesBoostScreen() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        shadowOf((ActivityManager) host.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.alpha", 1, null),
                new ActivityManager.RunningAppProcessInfo("com.example.beta", 2, null)));
        SpeedBoostActivity boost = Robolectric.buildActivity(SpeedBoostActivity.class).setup().get();
        // Waits up to three seconds of real time for the boost screen's background load to fill
        // appList, then idles so posted updates run.
        for (int i = 0; i < 300 && boost.appList.size() < 2; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        boost.findViewById(R.id.battery_saver_titleimg_add).performClick();
        // The add button starts the ignore list for a result, with request code 0.
        assertEquals(0, shadowOf(boost).peekNextStartedActivityForResult().requestCode);
        // Peeked rather than taken, so next can still consume it and receiveResult can later match
        // the same intent.
        Intent request = shadowOf(boost).peekNextStartedActivity();
        Activity ignore = next(boost, AppIgnoreListActivity.class);
        ListView list = (ListView) ignore.findViewById(R.id.list);
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i));
        int alpha = rows.indexOf("Alpha");
        // this app is not offered: a boost never stops it
        assertTrue(alpha >= 0 && rows.contains("Beta") && rows.size() == 2);
        // Clicking Alpha stores it as the first ignore record.
        list.performItemClick(list.getChildAt(alpha), alpha, alpha);
        assertEquals("com.example.alpha", new AppRecordDao().findAllItems().get(0).getPackageInfo().getPackageName());
        ignore.onBackPressed();
        // Leaving the ignore list reports RESULT_OK back to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(ignore).getResultCode());
        // Delivers the result to the boost screen, which must then leave Alpha unchecked and every
        // other app checked.
        shadowOf(boost).receiveResult(request, Activity.RESULT_OK, null);
        for (AppTrafficInfo app : boost.appList) assertEquals(!app.packageName.endsWith("alpha"), app.checked);
    }

    /** The devices screen lists the last scan's devices. */
    @Test
    public void devicesOfLastScan() {
        Map<String, String> devices = new LinkedHashMap<String, String>();
        devices.put("192.168.1.1", "aa:bb:cc:00:00:01");
        devices.put("192.168.1.7", "aa:bb:cc:00:00:07");
        // Posted sticky, so the devices screen still receives it even though it is created after
        // the post.
        EventBus.getDefault().postSticky(new EventScanWifiDeviceUpdate(devices));
        ActivityNavigator.toDevices(host);
        ListView list = (ListView) next(host, DevicesActivity.class).findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Rows keep the map's insertion order and read as the IP address, a middle dot, then the
        // MAC address.
        assertEquals("192.168.1.7 · aa:bb:cc:00:00:07", list.getItemAtPosition(1));
    }

    /** Hotspot: the platform's refusal is shown. Data usage: today's and the month's mobile data. */
    @Test
    public void hotspotRefusalAndDataUsage() {
        ActivityNavigator.toPortableHotspot(host);
        Activity hotspot = next(host, PortableHotspotActivity.class);
        // In this environment the platform refuses to turn the hotspot on, so the screen shows the
        // refusal as a toast and stays off.
        hotspot.findViewById(R.id.hotspot_switch).performClick();
        assertEquals(host.getString(R.string.hotspot_refused), ShadowToast.getTextOfLatestToast());
        assertEquals(host.getString(R.string.hotspot_off), text(hotspot, R.id.hotspot_state));
        // 2 << 20 is 2 MiB of mobile data and the only usage recorded, so today and this month
        // both show it.
        TrafficManager.getInstance(host).addMobileBytes(2 << 20);
        ActivityNavigator.toDataUsageReport(host);
        Activity usage = next(host, DataUsageReportActivity.class);
        assertEquals("Used today: " + formatFileSize(host, 2 << 20), text(usage, R.id.usage_today));
        assertEquals("Used this month: " + formatFileSize(host, 2 << 20), text(usage, R.id.usage_month));
    }

    /** The check screen from Home's speed button: the local download's speed is stored for the SSID and Home shows it. */
    @Test
    public void speedTestFromHomeStoresSpeedThatHomeShows() throws Exception {
        // A local server on port 18089 answers every request to /speedtest with 262144 zero bytes
        // and a matching content length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        server.createContext("/speedtest", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 256 << 10);
                exchange.getResponseBody().write(new byte[256 << 10]);
                exchange.close();
            }
        });
        server.start();
        try {
            connectWifi("HomeNet");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Posted sticky, so it reaches subscribers whether or not they have registered yet.
            EventBus.getDefault().postSticky(new EventConnectionTypeChanged(4096, null));
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.ll_wifi_speed).performClick();
            Activity check = next(main, CheckAllActivity.class);
            // The check screen does its work on other threads, so its status is polled until it
            // reads done.
            await(check, R.id.check_status, host.getString(R.string.check_done));
            // The speed stored for HomeNet, formatted the way the app shows it, must match both
            // the check screen and Home's speed label.
            String shown = AppNameUtils.formatSpeed(record("HomeNet").getHistorySpeed());
            assertEquals("Download speed: " + shown, text(check, R.id.check_speed));
            await(main, R.id.tv_wifi_speed, shown);
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    /** The check screen's safety check: an open network stops at the encryption step, stored as code 1. */
    @Test
    public void safetyCheckOfOpenNetworkStoresWeakEncryption() throws Exception {
        connectWifi("Cafe");
        ScanResult open = new ScanResult();
        open.SSID = "Cafe";
        // Capabilities with no encryption token mark the network as open.
        open.capabilities = "[ESS]";
        shadowOf((WifiManager) host.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(open));
        ActivityNavigator.toCheckAll(host, 1, 2);
        Activity check = next(host, CheckAllActivity.class);
        await(check, R.id.check_safe, host.getString(R.string.wifi_weak_encryption));
        // Besides showing the weak encryption text, the stored record must carry safety result 1.
        assertEquals(1, record("Cafe").getSafeTestResult());
    }

    /** The check screen without a network says so and shows no row; on a network with no SSID it stores nothing. */
    @Test
    public void checkWithoutNetworkOrSsidStoresNothing() throws Exception {
        // With no active network the screen says so at once and hides the signal row.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityNavigator.toCheckAll(host, 3);
        Activity check = next(host, CheckAllActivity.class);
        assertEquals(host.getString(R.string.no_networks), text(check, R.id.check_status));
        assertEquals(View.GONE, check.findViewById(R.id.check_signal).getVisibility());

        // WifiManager.UNKNOWN_SSID is what the platform reports when no SSID is known; the check
        // still completes but saves no configuration.
        connectWifi(WifiManager.UNKNOWN_SSID);
        ActivityNavigator.toCheckAll(host, 1, 2);
        await(next(host, CheckAllActivity.class), R.id.check_status, host.getString(R.string.check_done));
        assertTrue(DaoHolder.getSession(host).getWifiConfigurationBeanDao().loadAll().isEmpty());
    }
}
