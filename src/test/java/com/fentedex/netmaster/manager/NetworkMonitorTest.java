/*
 * Checks NetworkMonitor's outputs end to end. A faked connectivity change becomes sticky EventBus
 * events and screen text, and ARP-table reads feed both the device list and NetworkUtils.checkArp.
 * One-second TrafficStats samples become speed events and the day's mobile total, and phone signal
 * updates become strength events. The test registers itself on the default greenrobot EventBus,
 * which calls its onEvent methods by parameter type to fill the speeds and signals lists.
 * Activities are built before the broadcasts so their receivers and subscribers are live when
 * events arrive.
 */
package com.fentedex.netmaster.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.TextView;

import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.activity.NetworkSpeedActivity;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventMobilSignalStrengthsChanged;
import com.fentedex.netmaster.eventbus.message.EventRefreshSpeed;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.eventbus.message.EventTodayWeekMonthFolw;
import com.fentedex.netmaster.utils.FileSizeUtils;
import com.fentedex.netmaster.utils.SignalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import networkwif.antivirusi.security.R;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled only while the test is registered with EventBus.
     */
    private final List<EventRefreshSpeed> speeds = new ArrayList<EventRefreshSpeed>();
    private final List<Integer> signals = new ArrayList<Integer>();

    public void onEvent(EventRefreshSpeed event) {
        speeds.add(event);
    }

    public void onEvent(EventMobilSignalStrengthsChanged event) {
        signals.add(event.strength);
    }

    /**
     * Installs the given type and subtype as the active network and sends the connectivity
     * broadcast. It then idles the main looper so the receivers, and the events they post, finish
     * before the caller asserts.
     */
    private void connect(int type, int subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectivityBroadcastReachesHomeWifiTabAndSpeedScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity speed = Robolectric.buildActivity(NetworkSpeedActivity.class).setup().get();
        // The operator name is read when the mobile change is handled, so it must be set before
        // connect.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("TestTel");

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
        assertEquals(8196, event.connectionType);
        assertEquals("TestTel", event.networkName);
        String title = "TestTel " + context.getString(R.string.network_4g);
        // Home shows the operator and generation directly, while connect_name and network_name
        // show the same text built from the network_4g string.
        assertEquals("TestTel 4G", text(main, R.id.text_wifi_checked_activity_main));
        assertEquals(title, text(main, R.id.connect_name));
        assertEquals(title, text(speed, R.id.network_name));

        // Wi-Fi: no operator name, and the ARP table is read (header and incomplete entries skipped).
        File arp = File.createTempFile("arp", null);
        FileWriter writer = new FileWriter(arp);
        // After the header, the .7 row (flags 0x0 and an all-zero hardware address) must be
        // dropped, which leaves two devices: .1 and .9.
        writer.write("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.1      0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0\n"
                + "192.168.1.7      0x1         0x0         00:00:00:00:00:00     *        wlan0\n"
                + "192.168.1.9      0x1         0x2         aa:bb:cc:dd:ee:09     *        wlan0\n");
        writer.close();
        // The static path field lets the reader use the temp table; the finally block restores the
        // system path so other tests read the usual location.
        NetworkMonitor.arpPath = arp.getPath();
        try {
            // Connecting to Wi-Fi makes the monitor read the table and post the device list now,
            // before the spoof row is added, which is why that list later has two entries.
            connect(ConnectivityManager.TYPE_WIFI, 0);
            // The safety check's ARP step reads the same table: one hardware address on two
            // addresses is an attack.
            assertFalse(new NetworkUtils(context).checkArp());
            FileWriter spoof = new FileWriter(arp, true);
            spoof.write("192.168.1.5      0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0\n");
            spoof.close();
            assertTrue(new NetworkUtils(context).checkArp());
        } finally {
            NetworkMonitor.arpPath = "/proc/net/arp";
        }
        event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
        assertEquals(4096, event.connectionType);
        assertNull(event.networkName);
        EventScanWifiDeviceUpdate devices = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
        assertEquals(2, devices.devices.size());
        // The map is keyed by IP address, with the hardware address as the value.
        assertEquals("aa:bb:cc:dd:ee:09", devices.devices.get("192.168.1.9"));
    }

    /** Mobile traffic of the 1 s samples reaches Home's text by itself; unsupported counters (-1) count as none. */
    @Test
    public void trafficSamplesGiveSpeedAndReachHome() {
        // The SIM is set ready before Home is built and sampling starts.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowTrafficStats.setTotalRxBytes(10000);
        ShadowTrafficStats.setTotalTxBytes(2000);
        ShadowTrafficStats.setMobileRxBytes(-1);
        ShadowTrafficStats.setMobileTxBytes(-1);
        // In this first sample the totals are 10000/2000 and the mobile counters are -1, which
        // must count as zero. Otherwise the step to 0 in the next sample would add 1 each way, and
        // today's total would be 2202 instead of 2200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The test is registered only for the third sample, so exactly one speed event is
        // captured.
        EventBus.getDefault().register(this);
        try {
            ShadowTrafficStats.setTotalRxBytes(14000);
            ShadowTrafficStats.setTotalTxBytes(2500);
            ShadowTrafficStats.setMobileRxBytes(1700);
            ShadowTrafficStats.setMobileTxBytes(500);
            // Over one second, download is 14000 - 10000 = 4000 and upload is 2500 - 2000 = 500;
            // mobile 1700 + 500 = 2200 becomes today's flow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            EventBus.getDefault().unregister(this);
            // ShadowTrafficStats values are static, so they are reset for later tests.
            ShadowTrafficStats.restoreDefaults();
        }
        assertEquals(1, speeds.size());
        assertEquals(500, speeds.get(0).uploadSpeed);
        assertEquals(4000, speeds.get(0).downloadSpeed);

        EventTodayWeekMonthFolw flows = EventBus.getDefault().getStickyEvent(EventTodayWeekMonthFolw.class);
        assertEquals(2200, flows.todayFlow);
        assertEquals(2200, flows.usedDataSize);
        // Home's report text is the HTML string with 2200 formatted into it, compared as plain
        // text.
        assertEquals(Html.fromHtml(context.getString(R.string.data_usage_today_title, FileSizeUtils.formatFileSize(context, 2200))).toString(),
                text(main, R.id.tv_report_des));
    }

    /** A weak LTE cell gives fewer bars than a strong one; GSM keeps its ASU. */
    @Test
    public void signalStrengthOnGsmScale() {
        // The rssi is -73; this cell's ASU is what the third event must carry unchanged.
        CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build();
        EventBus.getDefault().register(this);
        // The cells come in this order: weak LTE (rsrp -110), strong LTE (-80), then GSM. Each
        // setSignalStrength followed by idle delivers one event, so the list order matches.
        for (CellSignalStrength cell : new CellSignalStrength[]{CellSignalStrengthLteBuilder.newBuilder().setRsrp(-110).build(),
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build(), gsm}) {
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(cell)).build());
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().unregister(this);
        // Both LTE readings go through the same level function with 3 bars, and the -110 cell must
        // land lower.
        assertTrue(SignalUtils.getSignalLevel(signals.get(0), 3) < SignalUtils.getSignalLevel(signals.get(1), 3));
        // subList(2, 3) picks only the third event and fails if fewer than three arrived.
        assertEquals(Arrays.asList(gsm.getAsuLevel()), signals.subList(2, 3));
    }
}
