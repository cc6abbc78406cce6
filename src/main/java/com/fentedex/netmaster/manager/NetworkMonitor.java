package com.fentedex.netmaster.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventFlightmodeChanged;
import com.fentedex.netmaster.eventbus.message.EventMobilSignalStrengthsChanged;
import com.fentedex.netmaster.eventbus.message.EventPoster;
import com.fentedex.netmaster.eventbus.message.EventRefreshSpeed;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.eventbus.message.EventTodayWeekMonthFolw;
import com.fentedex.netmaster.eventbus.message.EventTrafficReports;
import com.fentedex.netmaster.eventbus.message.EventWifiStateChanged;
import com.fentedex.netmaster.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Turns the system's network, Wi-Fi, airplane, signal, screen and traffic signals into bus events.
 * One instance lives in the process; ApplicationEx creates it.
 */
public final class NetworkMonitor {
    /**
     * Package-level and not final, so code in this package can point readArpTable at another file.
     */
    static String arpPath = "/proc/net/arp";

    /**
     * The instance now registered on the bus; the next constructor unregisters it.
     */
    private static NetworkMonitor current;

    private final Context context;
    /**
     * Main-looper handler, so the sampler and its posts run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastRx;
    private long lastTx;
    private long lastMobile;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Registered without a handler, so this runs on the main thread; a screen-off runs the
        // whole app stopping inline.
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                postConnectionType();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // A missing extra reads as UNKNOWN and is posted as off; ENABLING counts as on.
                EventPoster.postRemote(new EventWifiStateChanged(state == WifiManager.WIFI_STATE_ENABLED
                        || state == WifiManager.WIFI_STATE_ENABLING), false);
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                EventPoster.postRemote(new EventFlightmodeChanged(intent.getBooleanExtra("state", false)), false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LockDataFlowHelper.onScreenOff(context);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LockDataFlowHelper.onScreenOn(context);
            }
        }
    };

    /** Every second: device speed, and the mobile bytes since the last sample with the new totals. */
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            long mobile = mobileBytes();
            // The interval is one second, so the deltas are bytes per second: sent growing from
            // 5,000 to 7,000 posts an upload of 2,000. max keeps a counter drop from giving a
            // negative speed.
            EventPoster.postRemote(new EventRefreshSpeed(Math.max(0, tx - lastTx), Math.max(0, rx - lastRx)), false);
            // Only growth counts: lastMobile 10,000 and mobile 10,400 add 400 and repost the
            // totals. Ticks with no mobile growth post no flow event.
            if (mobile > lastMobile) {
                TrafficManager.getInstance(context).addMobileBytes(mobile - lastMobile);
                postFlows();
            }
            // The baseline moves every tick, even with no growth, so a counter that drops is
            // measured from its new value.
            takeSample(rx, tx, mobile);
            // Reschedules itself for the life of the process; no code here cancels it.
            handler.postDelayed(this, 1000);
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context;
        // A new monitor (a new Application, as in tests) replaces the old one on the bus.
        if (current != null) {
            // Stops the old instance's onEvent from answering EventTrafficReports a second time.
            EventBus.getDefault().unregister(current);
        }
        current = this;
        // This EventBus finds subscriber methods by the name onEvent, so
        // onEvent(EventTrafficReports) below is what it calls.
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, filter);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // Strength in GSM's ASU (0-31), as SignalUtils reads it; newer systems report it
                // per cell, and a cell of another kind gives its level (0-4) on that scale.
                int asu = signalStrength.getGsmSignalStrength();
                // getCellSignalStrengths exists only from API 29, hence the version check.
                if (Build.VERSION.SDK_INT >= 29 && !signalStrength.getCellSignalStrengths().isEmpty()) {
                    CellSignalStrength cell = signalStrength.getCellSignalStrengths().get(0);
                    // Integer division: an LTE level of 3 gives 93 / 4 = 23, and level 4 gives 31.
                    asu = cell instanceof CellSignalStrengthGsm ? cell.getAsuLevel() : cell.getLevel() * 31 / 4;
                }
                EventPoster.postRemote(new EventMobilSignalStrengthsChanged(asu), false);
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // These first posts are sticky, so screens that subscribe after start still get the
        // current values.
        postConnectionType();
        postFlows();
        takeSample(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes(), mobileBytes());
        handler.postDelayed(sampler, 1000);
    }

    /** Mobile bytes received and sent; TrafficStats' -1 (unsupported) counts as none. */
    private static long mobileBytes() {
        return Math.max(0, TrafficStats.getMobileRxBytes()) + Math.max(0, TrafficStats.getMobileTxBytes());
    }

    private void takeSample(long rx, long tx, long mobile) {
        lastRx = rx;
        lastTx = tx;
        lastMobile = mobile;
    }

    private void postConnectionType() {
        // With no network this is null; getType maps null to the no-network code.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int type = NetworkUtils.getType(info);
        String name = null;
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        }
        EventPoster.postRemote(new EventConnectionTypeChanged(type, name), true);
        // 4096 is the Wi-Fi code, so each connectivity broadcast on Wi-Fi rereads the ARP table on
        // the main thread.
        if (type == 4096) {
            scanDevices();
        }
    }

    private void postFlows() {
        TrafficManager tm = TrafficManager.getInstance(context);
        // Posted sticky, with the month flow in the usedDataSize slot.
        EventPoster.postRemote(new EventTodayWeekMonthFolw(tm.getTodayFlow(), tm.getWeekFlow(), tm.getMonthFlow(), tm.getMonthPlan()), true);
    }

    /**
     * Runs on the thread that posted the event, whatever its refresh flag.
     */
    public void onEvent(EventTrafficReports event) {
        postFlows();
    }

    /** Devices in the ARP table (address -> hardware address), incomplete entries left out. */
    public static void scanDevices() {
        // Static, so it works without the monitor instance; an unreadable table posts an empty
        // map.
        EventPoster.postRemote(new EventScanWifiDeviceUpdate(readArpTable()), true);
    }

    static Map<String, String> readArpTable() {
        Map<String, String> devices = new LinkedHashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(arpPath));
            // Skips the header row of the table.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                // Short rows are skipped. If an address repeats, the later row wins in the map.
                if (fields.length > 3 && !"00:00:00:00:00:00".equals(fields[3])) {
                    devices.put(fields[0], fields[3]);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged and leaves the map with the rows read so far.
            LogUtil.e("NetworkMonitor", "arp: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return devices;
    }
}
