package com.fentedex.netmaster.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentedex.netmaster.eventbus.message.EventPoster;
import com.fentedex.netmaster.eventbus.message.EventWifiToggle;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import networkwif.antivirusi.security.R;

/**
 * SSID helpers, connection type codes, and a wrapper of WifiManager that turns the Wi-Fi
 * broadcasts into WifiStateListener calls and runs the safety checks.
 */
public class NetworkUtils {
    /**
     * handleEvent calls these from the state each broadcast carries, on the thread that calls
     * handleEvent.
     */
    public interface WifiStateListener {
        void onScanning();

        void onObtainAddress();

        void onScanResultAvailable();

        void onConnected(NetworkInfo networkInfo);

        void onDisconnected();

        void onConnecting();

        void onPasswordError();

        void onEnabling();

        void onEnabled();

        void onDisabling();

        void onDisabled();

        void onUnknown();
    }

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Only one listener at a time: setting another replaces it, and null makes handleEvent drop
     * every broadcast.
     */
    private WifiStateListener listener;

    public NetworkUtils(Context context) {
        // The application context, so a long-lived instance keeps no Activity.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static String removeQuotedString(String ssid) {
        // The length check keeps a lone quote from reaching substring. "\"Home\"" becomes Home;
        // Home and null come back unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String convertToQuotedString(String ssid) {
        if (ssid == null) {
            return "";
        }
        // null gives "", not a pair of quotes. Home becomes "\"Home\"", and a quoted name is kept
        // as is.
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid : "\"" + ssid + "\"";
    }

    /** The name without quotes, or "" for null and the platform's placeholders of no SSID. */
    public static String convertValidString(String ssid) {
        String s = removeQuotedString(ssid);
        if (s == null || WifiManager.UNKNOWN_SSID.equals(s) || "0x".equals(s)) {
            return "";
        }
        return s;
    }

    public static boolean isSameSSID(String a, String b) {
        // Quotes are ignored but case is not: "\"Home\"" matches Home. A null on either side gives
        // false.
        return a != null && b != null && removeQuotedString(a).equals(removeQuotedString(b));
    }

    public static boolean isInvalidSSID(WifiInfo info) {
        return info == null || TextUtils.isEmpty(convertValidString(info.getSSID()));
    }

    /** Connection type codes (no network 268435458, Wi-Fi 4096, mobile 0x2000|class). */
    public static int getType(NetworkInfo info) {
        // A NetworkInfo that is not connected counts the same as none.
        if (info == null || !info.isConnected()) {
            return 268435458;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4096;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Any other connected type, such as Ethernet, gets 268435457.
            return 268435457;
        }
        // Class bits: 1 for the first group, 2 for the UMTS, EVDO and HSPA group, and 4 for LTE
        // and IWLAN, so LTE is 0x2000|4 = 8196. Subtypes not listed, NR among them, give 8192.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 8193;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 8194;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 8196;
            default:
                return 8192;
        }
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public boolean startScan() {
        // True only means the request was accepted; results arrive later with
        // SCAN_RESULTS_AVAILABLE_ACTION.
        return wifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        return wifiManager.getScanResults();
    }

    public List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, for example with Wi-Fi off, so callers always get
        // a list to loop over.
        return list == null ? new ArrayList<WifiConfiguration>() : list;
    }

    /** mode 1 open, 2 WEP, 3 WPA. */
    public WifiConfiguration createWifiInfo(String ssid, String password, int mode) {
        // Any mode other than 2 or 3, 1 included, builds an open network.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = convertToQuotedString(ssid);
        if (mode == 3) {
            config.preSharedKey = convertToQuotedString(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            if (mode == 2) {
                config.wepKeys[0] = convertToQuotedString(password);
                config.wepTxKeyIndex = 0;
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            }
        }
        return config;
    }

    /** Adds the configuration when it has no id yet, then enables it and reconnects. */
    public boolean connectNetwork(WifiConfiguration config) {
        int id = config.networkId;
        // -1 means not added yet. The new id is stored back, so a second call enables the same
        // entry. A failed add stays -1 and returns false before enabling.
        if (id == -1) {
            id = wifiManager.addNetwork(config);
            config.networkId = id;
        }
        // Short-circuit: reconnect runs only if enabling succeeded.
        return id != -1 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
    }

    public boolean connectNetworkAndDeleteOldConfig(WifiConfiguration config) {
        // Saved entries may carry the name with or without quotes, so both forms are deleted: Home
        // and "\"Home\"".
        deleteNetwork(removeQuotedString(config.SSID));
        deleteNetwork(convertToQuotedString(config.SSID));
        // Reset so connectNetwork adds a fresh entry instead of enabling the id just removed.
        config.networkId = -1;
        return connectNetwork(config);
    }

    public void disconnectWifi(WifiConfiguration config) {
        // Disabled first, so the system does not rejoin the network right after disconnecting.
        wifiManager.disableNetwork(config.networkId);
        wifiManager.disconnect();
    }

    /** Removes every configuration whose SSID equals ssid as given. */
    public boolean deleteNetwork(String ssid) {
        boolean removed = false;
        for (WifiConfiguration config : getConfiguration()) {
            // Exact match with quotes included, which is why connectNetworkAndDeleteOldConfig
            // passes both forms.
            if (config.SSID != null && config.SSID.equals(ssid)) {
                // |= keeps removing after the first success and returns true if any entry went.
                removed |= deleteNetwork(config);
            }
        }
        return removed;
    }

    public boolean deleteNetwork(WifiConfiguration config) {
        boolean removed = wifiManager.removeNetwork(config.networkId);
        // Saves the list so the removal persists.
        wifiManager.saveConfiguration();
        return removed;
    }

    public void openWifi() {
        wifiManager.setWifiEnabled(true);
        // Posted right after the request, before Wi-Fi is actually on; WIFI_STATE_CHANGED follows
        // later.
        EventPoster.postRemote(new EventWifiToggle(true), false);
    }

    /** Of the connected network, from the scan: 1 open, 2 WEP, 3 WPA, -1 unknown. */
    public int getEncryptionType() {
        WifiInfo info = getConnectionInfo();
        List<ScanResult> results = getWifiList();
        if (info == null || results == null) {
            return -1;
        }
        for (ScanResult r : results) {
            // The first scan result with the same SSID decides; others of that name with other
            // security are ignored.
            if (isSameSSID(r.SSID, info.getSSID())) {
                // WPA is tested before WEP, so "[WPA2-PSK-CCMP][ESS]" gives 3, "[WEP][ESS]" gives
                // 2 and "[ESS]" gives 1.
                if (r.capabilities.contains("WPA") || r.capabilities.contains("RSN") || r.capabilities.contains("SAE")) {
                    return 3;
                }
                return r.capabilities.contains("WEP") ? 2 : 1;
            }
        }
        return -1;
    }

    /** true when the check host resolves to its expected address (both string resources). */
    public boolean checkDns() {
        try {
            String expected = context.getString(R.string.wifitab_dns_check_address);
            // Blocks on a network lookup; call it off the main thread, where Android rejects
            // network use. Any one matching address passes.
            for (InetAddress address : InetAddress.getAllByName(context.getString(R.string.wifitab_dns_check_host))) {
                if (expected.equals(address.getHostAddress())) {
                    return true;
                }
            }
        } catch (IOException e) {
            // unresolved counts as a failed check
        }
        return false;
    }

    /** true when one hardware address answers for two IP addresses in the ARP table. */
    public boolean checkArp() {
        Map<String, String> devices = NetworkMonitor.readArpTable();
        // Example: three rows with two sharing a hardware address give 2 distinct values for 3
        // entries, so true. An empty table gives false.
        return new HashSet<String>(devices.values()).size() < devices.size();
    }

    /** true when the HTTPS check URL (string resource) fails its TLS handshake. */
    public boolean checkHttpsHook() {
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(context.getString(R.string.wifitab_https_check_url)).openConnection();
            // Up to 5 seconds each for connect and read, so a call can block about 10 seconds;
            // keep it off the main thread.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Forces the connection and handshake. Any HTTP status, even an error, means the
            // handshake passed.
            conn.getResponseCode();
            return false;
        } catch (SSLException e) {
            // Certificate and handshake failures arrive as SSLException subclasses.
            return true;
        } catch (IOException e) {
            // unreachable: nothing to judge
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void setWifiStateListener(WifiStateListener listener) {
        this.listener = listener;
    }

    public void handleEvent(Intent intent) {
        // With no listener set, broadcasts are dropped here.
        if (listener == null || intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // A missing extra reads as UNKNOWN and reaches onUnknown.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        listener.onEnabling();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        listener.onEnabled();
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        listener.onDisabling();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        listener.onDisabled();
                        break;
                    default:
                        listener.onUnknown();
                }
                break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
            // A change of network ids is reported the same as new scan results.
            case WifiManager.NETWORK_IDS_CHANGED_ACTION:
                listener.onScanResultAvailable();
                break;
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                // Only an authentication error is reported; every other supplicant change is
                // ignored.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    listener.onPasswordError();
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) {
                    return;
                }
                // AUTHENTICATING is reported as connecting. States not listed, DISCONNECTING and
                // FAILED among them, report nothing.
                switch (info.getDetailedState()) {
                    case SCANNING:
                        listener.onScanning();
                        break;
                    case CONNECTING:
                    case AUTHENTICATING:
                        listener.onConnecting();
                        break;
                    case OBTAINING_IPADDR:
                        listener.onObtainAddress();
                        break;
                    case CONNECTED:
                        listener.onConnected(info);
                        break;
                    case DISCONNECTED:
                        listener.onDisconnected();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
