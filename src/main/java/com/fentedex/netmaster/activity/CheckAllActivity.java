/*
 * Runs network checks on a background thread and posts each result to its row on the UI thread.
 * onCreate picks which rows to show from type, index and the active network. The worker then runs
 * the visible checks: speed test, then safety, then signal. Each stored result posts
 * EventHomeRefresh, so Home reloads from WifiLabelManager or the shared preferences. Hidden rows
 * are null, and that is how the worker skips them.
 */
package com.fentedex.netmaster.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.eventbus.message.EventHomeRefresh;
import com.fentedex.netmaster.manager.NetworkUtils;
import com.fentedex.netmaster.manager.WifiLabelManager;
import com.fentedex.netmaster.utils.AppNameUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;
import networkwif.antivirusi.security.R;

/**
 * The check screen: speed test (index 1), safety check (index 2), signal percent (index 3 or
 * type 3); index 0 runs all three in that order. Results are stored for the current network and
 * Home is refreshed.
 */
public class CheckAllActivity extends BaseActivity {
    /** Texts of the safety results 1..5, in SafeCheckThread's wording. */
    private static final int[] SAFE_TEXTS = {R.string.wifi_weak_encryption, R.string.dns_hijacking,
            R.string.arp_attack, R.string.ssl_hijacking, R.string.wifi_safe};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_all);
        int type = getIntent().getIntExtra(ActivityNavigator.EXTRA_TYPE, 1);
        // NetworkUtils.getType turns the active network info into an int. The code treats
        // 268435458 as no network and 4096 as Wi-Fi.
        final int networkType = NetworkUtils.getType(((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        // Without a network no row is shown, only the status.
        int index = networkType == 268435458 ? -1 : type == 3 ? 3 : getIntent().getIntExtra(ActivityNavigator.EXTRA_INDEX, 0);
        final TextView status = (TextView) findViewById(R.id.check_status);
        final TextView speedText = show(R.id.check_speed, index == 0 || index == 1);
        final TextView safeText = show(R.id.check_safe, index == 0 || index == 2);
        final TextView signalText = show(R.id.check_signal, index == 0 || index == 3);
        // Returns before the worker starts, so no check runs and nothing is stored.
        if (networkType == 268435458) {
            status.setText(R.string.no_networks);
            return;
        }
        status.setText(R.string.check_running);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtils utils = new NetworkUtils(getApplicationContext());
                boolean wifi = networkType == 4096;
                // Connection info is read only on Wi-Fi. Elsewhere info stays null, and the signal
                // row shows N/A.
                WifiInfo info = wifi ? utils.getConnectionInfo() : null;
                // A network with no valid SSID gets no stored record.
                String ssid = NetworkUtils.isInvalidSSID(info) ? null : NetworkUtils.convertValidString(info.getSSID());
                if (speedText != null) {
                    post(speedText, speedTest(wifi, ssid));
                }
                if (safeText != null) {
                    // With no valid SSID the safety check is skipped entirely. Otherwise its code
                    // 1..5 minus 1 indexes SAFE_TEXTS: code 3 reads SAFE_TEXTS[2], the ARP text.
                    post(safeText, ssid == null ? "N/A" : getString(SAFE_TEXTS[safetyCheck(utils, ssid) - 1]));
                }
                if (signalText != null) {
                    post(signalText, info == null ? "N/A" : getString(R.string.check_signal_percent,
                            AppNameUtils.levelPercentAndSingleImprove(getApplicationContext(), info.getRssi(), info.getBSSID())));
                }
                // Posted after every requested row, and runnables posted from one thread run in
                // order, so "done" appears only after the last result.
                post(status, getString(R.string.check_done));
            }
        }).start();
    }

    /**
     * Hides a row that was not requested and returns null for it, so the worker's null checks skip
     * that check.
     */
    private TextView show(int id, boolean requested) {
        TextView view = (TextView) findViewById(id);
        view.setVisibility(requested ? View.VISIBLE : View.GONE);
        return requested ? view : null;
    }

    /**
     * The worker thread may not touch views, so each text is handed to the UI thread.
     */
    private void post(final TextView view, final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    /** Times a download of speed_test_url; stores bytes/s for a valid SSID on Wi-Fi, else as the mobile speed. */
    private String speedTest(boolean wifi, String ssid) {
        long speed;
        try {
            long start = System.nanoTime();
            HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.speed_test_url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The connect and read timeouts of 10 seconds each bound how long a stalled test can
            // block the worker.
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long bytes = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes += n;
            }
            in.close();
            connection.disconnect();
            // Bytes per second from nanoseconds. For example, 5,000,000 bytes in 2,000,000,000 ns
            // gives 5,000,000 × 1,000,000,000 / 2,000,000,000 = 2,500,000. Math.max(1, ...) keeps
            // the divisor above zero.
            speed = bytes * 1000000000L / Math.max(1, System.nanoTime() - start);
        } catch (Exception e) {
            return getString(R.string.speed_test_failed);
        }
        // A non-Wi-Fi speed overwrites a single preference value. A Wi-Fi speed is stored per
        // SSID. Wi-Fi without a valid SSID keeps no record, but Home is still told to refresh.
        if (!wifi) {
            getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).edit().putLong("4gdata_download_speed", speed).commit();
        } else if (ssid != null) {
            WifiLabelManager.getInstance(this).updateHistorySpeed(ssid, speed);
        }
        EventBus.getDefault().post(new EventHomeRefresh());
        return getString(R.string.check_speed_result, AppNameUtils.formatSpeed(speed));
    }

    /** SafeCheckThread's order: encryption, DNS, ARP, HTTPS. Returns the stored code 1..5. */
    private int safetyCheck(NetworkUtils utils, String ssid) {
        int encryption = utils.getEncryptionType();
        int result;
        // The first failing test decides the code, and later tests are skipped. For example, an
        // encryption type of 1 or -1 returns 1 without any DNS, ARP or HTTPS test.
        if (encryption == 1 || encryption == -1) {
            result = 1;
        } else if (!utils.checkDns()) {
            result = 2;
        } else if (utils.checkArp()) {
            result = 3;
        } else if (utils.checkHttpsHook()) {
            result = 4;
        } else {
            result = 5;
        }
        // Stored before the refresh event is posted, so Home reads the new code.
        WifiLabelManager.getInstance(this).updateSafeTestResult(ssid, result);
        EventBus.getDefault().post(new EventHomeRefresh());
        return result;
    }
}
