package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.fentedex.netmaster.core.HomePageFragment;
import com.fentedex.netmaster.dao.WifiConfigurationQuery;
import com.fentedex.netmaster.domain.WifiConfigurationBean;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.utils.AppNameUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import networkwif.antivirusi.security.R;

@RunWith(RobolectricTestRunner.class)
public class CheckAllActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void connectWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Idles the main looper until the check's last text is posted. */
    private TextView finished(Activity check) throws InterruptedException {
        TextView status = (TextView) check.findViewById(R.id.check_status);
        for (int i = 0; i < 200 && !check.getString(R.string.check_done).equals(status.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(check.getString(R.string.check_done), status.getText().toString());
        return status;
    }

    private static WifiConfigurationBean record(String ssid) {
        b.a.a.c.g query = new b.a.a.c.g();
        query.add(com.fentedex.netmaster.dao.WifiConfigurationBeanDao.Properties.Ssid.eq(ssid));
        return WifiConfigurationQuery.queryWifiConfigurationBean(RuntimeEnvironment.getApplication(), query).get(0);
    }

    /** J21 from Home's speed button: the download from the local server is timed, stored for the SSID, and Home shows it. */
    @Test
    public void speedTestFromHomeStoresSpeedThatHomeShows() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        server.createContext("/speedtest", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, 256 * 1024);
                exchange.getResponseBody().write(new byte[256 * 1024]);
                exchange.close();
            }
        });
        server.start();
        try {
            connectWifi("HomeNet");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            EventBus.getDefault().postSticky(new EventConnectionTypeChanged(4096, null));
            shadowOf(Looper.getMainLooper()).idle();
            HomePageFragment home = (HomePageFragment) main.getFragmentManager().findFragmentByTag("page0");
            home.onSpeedTestAction(null);
            Activity check = Robolectric.buildActivity(CheckAllActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            finished(check);
            long speed = record("HomeNet").getHistorySpeed();
            assertTrue(speed > 0);
            String shown = AppNameUtils.formatSpeed(speed);
            assertTrue(((TextView) check.findViewById(R.id.check_speed)).getText().toString().contains(shown));
            for (int i = 0; i < 100 && !shown.equals(((TextView) main.findViewById(R.id.tv_wifi_speed)).getText().toString()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(shown, ((TextView) main.findViewById(R.id.tv_wifi_speed)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /** J21 safety from the Wi-Fi menu's call: an open network stops at the encryption step with code 1. */
    @Test
    public void safetyCheckOfOpenNetworkStoresWeakEncryption() throws Exception {
        connectWifi("Cafe");
        ScanResult open = new ScanResult();
        open.SSID = "Cafe";
        open.capabilities = "[ESS]";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(open));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.toCheckAll(caller, 1, 2);
        Activity check = Robolectric.buildActivity(CheckAllActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        finished(check);
        assertEquals(check.getString(R.string.wifi_weak_encryption), ((TextView) check.findViewById(R.id.check_safe)).getText().toString());
        assertEquals(1, record("Cafe").getSafeTestResult());
    }

    /** Without a network the check says so and runs nothing. */
    @Test
    public void noNetworkShowsItsMessage() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.toCheckAll(caller, 3);
        Activity check = Robolectric.buildActivity(CheckAllActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals(check.getString(R.string.no_networks), ((TextView) check.findViewById(R.id.check_status)).getText().toString());
    }
}
