/*
 * Tests the Wi-Fi connect page of MainActivity, the WifiConnectFragment tagged "page1", against
 * shadowed WifiManager scan results, saved configurations and broadcasts. setUp fixes six scan
 * results and three saved networks, launch() sets the current connection and opens the activity on
 * tab 2, and settle() idles both the page's "WifiConnectDevice" thread and the main looper so work
 * passed between them completes. The tests read the fragment's own fields (listItems, listView,
 * dialog, operationListDialog, checking, wifiManager) directly, tap rows and send broadcasts, then
 * check configurations, toasts, texts and greenDAO records. The last two tests call
 * NetworkUtils.getType and runSecurityChecks directly.
 */
package com.fentedex.netmaster.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.adapter.WifiCardAdapter;
import com.fentedex.netmaster.beans.FullListItem;
import com.fentedex.netmaster.dao.DaoHolder;
import com.fentedex.netmaster.dao.WifiConfigurationBeanDao.Properties;
import com.fentedex.netmaster.domain.WifiConfigurationBean;
import com.fentedex.netmaster.manager.NetworkUtils;
import com.fentedex.netmaster.manager.WifiLabelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import networkwif.antivirusi.security.R;

@RunWith(RobolectricTestRunner.class)
public class WifiTabTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    private MainActivity activity;
    private WifiConnectFragment fragment;

    @Before
    public void setUp() {
        wm.setWifiEnabled(true);
        // Home appears twice with different BSSIDs and levels, so the list must keep one entry,
        // the stronger -70; [ESS] is the open Cafe, while [WEP] and [WPA-PSK] need passwords.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:00", "[WPA2-PSK]", -80, 2412),
                ShadowScanResult.newInstance("Home", "aa:01", "[WPA2-PSK]", -70, 2412),
                ShadowScanResult.newInstance("Work", "bb:00", "[WPA2-PSK]", -40, 5180),
                ShadowScanResult.newInstance("Cafe", "cc:00", "[ESS]", -60, 2412),
                ShadowScanResult.newInstance("Guest", "dd:00", "[WEP]", -50, 2412),
                ShadowScanResult.newInstance("Locked", "ee:00", "[WPA-PSK]", -65, 2412)));
        // Home, Work and Guest are saved; Cafe and Locked are not.
        for (String ssid : new String[]{"Home", "Work", "Guest"}) {
            WifiConfiguration c = new WifiConfiguration();
            // WifiConfiguration keeps the SSID in double quotes, and id() compares in the same
            // form.
            c.SSID = "\"" + ssid + "\"";
            wm.addNetwork(c);
        }
        // A last connect state 1 (password typed) keeps a configured network in the password group.
        WifiLabelManager.getInstance(ctx).updateState("Guest", 1);
    }

    private void launch(String connectedSsid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With null the connection info stays empty and no network counts as connected.
        if (connectedSsid != null) {
            shadowOf(info).setSSID(connectedSsid);
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        }
        shadowOf(wm).setConnectionInfo(info);
        // Extra tab 2 opens the Wi-Fi page, which is added under tag "page1".
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", 2)).setup().get();
        fragment = (WifiConnectFragment) activity.getFragmentManager().findFragmentByTag("page1");
        settle();
    }

    private void settle() {
        // Three rounds because a task on one looper can post to the other, so one pass may leave
        // work queued; the isAlive check skips a thread that has ended.
        for (int i = 0; i < 3; i++) {
            for (Looper l : ShadowLooper.getAllLoopers()) {
                if (l.getThread().getName().equals("WifiConnectDevice") && l.getThread().isAlive()) {
                    shadowOf(l).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String rows() {
        StringBuilder s = new StringBuilder();
        // Labels print as [text] and networks as SSID plus signal level, for example "Home-70".
        for (FullListItem it : fragment.listItems) s.append(it.isLabel() ? "[" + it.getLabelText() + "]" : it.getSsid() + it.getLevel()).append(' ');
        return s.toString().trim();
    }

    private void tap(String ssid) {
        for (int i = 0; i < fragment.listItems.size(); i++) {
            if (ssid.equals(fragment.listItems.get(i).getSsid())) {
                // Clicks every row with that SSID; after deduplication there is only one.
                fragment.listView.performItemClick(null, i, i);
            }
        }
        settle();
    }

    private int id(String ssid) {
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) return c.networkId;
        }
        // -1 marks an SSID with no saved configuration, which configured() relies on.
        return -1;
    }

    private boolean configured(String ssid) {
        return id(ssid) != -1;
    }

    private void send(Intent intent) {
        ctx.sendBroadcast(intent);
        settle();
    }

    private WifiConfigurationBean record(de.greenrobot.dao.Property p, String v) {
        // Takes the first stored row matching the property; get(0) throws if nothing was stored.
        return DaoHolder.getSession(ctx).getWifiConfigurationBeanDao().queryBuilder().where(p.eq(v)).list().get(0);
    }

    /** The scan list and its grouping rules: saved / open / password groups, one entry per SSID, connected first. */
    @Test
    public void listGroupsDedupsAndSorts() {
        launch("Home");
        // The saved group puts connected Home first although Work is stronger; the password group
        // goes by signal, Guest -50 before Locked -65, and Guest stays there because of its last
        // state 1.
        assertEquals("[Saved Wi-Fi] Home-70 Work-40 [Public Wi-Fi] Cafe-60 [Password needed] Guest-50 Locked-65", rows());
        assertEquals(4, fragment.listItems.get(1).getStatus());
        assertEquals(2, fragment.listItems.get(2).getStatus());
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Saved connects at once; locked asks, refuses empty, connects; wrong password undoes it. */
    @Test
    public void connectSavedAndWithPasswordThenWrongPassword() {
        launch(null);
        // A saved network connects directly through enableNetwork, with no password dialog.
        tap("Work");
        assertNull(fragment.dialog);
        assertEquals(id("Work"), (int) shadowOf(wm).getLastEnabledNetwork().first);

        tap("Locked");
        Dialog d = fragment.dialog;
        assertTrue(d.isShowing());
        // Connect with an empty password keeps the dialog open and adds no configuration.
        d.findViewById(R.id.wifi_password_connect).performClick();
        assertTrue(d.isShowing());
        assertFalse(configured("Locked"));
        ((EditText) d.findViewById(R.id.wifi_password_edit)).setText("secret123");
        d.findViewById(R.id.wifi_password_connect).performClick();
        settle();
        assertFalse(d.isShowing());
        assertTrue(configured("Locked"));
        // The typed password is stored in the record keyed by Locked's BSSID.
        assertEquals("secret123", record(Properties.Bssid, "ee:00").getPassWord());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Locked");
        shadowOf(wm).setConnectionInfo(info);
        // An authentication error while Locked is current must remove its new configuration, toast
        // and set the title to "Connection failed".
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        assertEquals("Locked wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(configured("Locked"));
        assertEquals("Connection failed", text(R.id.connect_name));
    }

    /** Connectivity, then connected: the title shows "Connected", the check's steps and result; it is stored. */
    @Test
    public void connectedRunsSafetyCheck() throws Exception {
        launch("Home");
        final TextView state = (TextView) fragment.getView().findViewById(R.id.connect_state);
        final List<String> seen = new ArrayList<>();
        // Records each non-empty text the state line takes, marking any set while the view is
        // hidden, so the expected list also proves every step was visible.
        state.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable e) {
                if (e.length() > 0) seen.add(e + (state.isShown() ? "" : " (hidden)"));
            }
        });
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Connectivity first, then the network-state change carrying connected Wi-Fi info, which
        // starts the check.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        // The check runs off the main thread; waits up to 100 rounds of 100 ms for
        // fragment.checking to clear.
        for (int i = 0; i < 100 && fragment.checking; i++) {
            Thread.sleep(100);
            settle();
        }
        assertEquals("Home", text(R.id.connect_name));
        assertEquals(Arrays.asList("Connected", "Safety check…", "Getting Wi-Fi info…", "Checking encryption",
                "Checking DNS", "Checking ARP", "Checking SSL", "Safe"), seen);
        assertTrue(state.isShown());
        // Result 5 is stored under Home's SSID; HomePageFragmentTest shows 5 as the safe text.
        assertEquals(5, record(Properties.Ssid, "Home").getSafeTestResult());
    }

    /** Wi-Fi going off swaps in the card; its button turns Wi-Fi on. */
    @Test
    public void wifiOffShowsCardThatTurnsWifiOn() {
        launch("Home");
        wm.setWifiEnabled(false);
        // A DISABLING broadcast is enough to replace the list adapter with the Wi-Fi-off card.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        ListView list = fragment.listView;
        assertTrue(list.getAdapter() instanceof WifiCardAdapter);
        // getView with a null convertView builds the card row afresh, so its open button is wired
        // as the list's own would be.
        list.getAdapter().getView(0, null, list).findViewById(R.id.wifi_card_open).performClick();
        settle();
        assertTrue(wm.isWifiEnabled());
        assertEquals("Turning on Wi-Fi…", text(R.id.connect_name));
    }

    /** A tap opens the connected entry's menu, a row's button a saved one's; each row does its work. */
    @Test
    public void operationMenuOfConnectedAndSavedNetworks() {
        launch("Home");
        tap("Home");
        assertTrue(fragment.operationListDialog.isShowing());
        // The connected network's remove row deletes Home's configuration and leaves Work in
        // place.
        fragment.operationListDialog.findViewById(R.id.wifi_todo_remove_password).performClick();
        settle();
        assertFalse(configured("Home"));
        assertTrue(configured("Work"));

        saved("Work", R.id.wifi_todo_connect).performClick();
        assertEquals(id("Work"), (int) shadowOf(wm).getLastEnabledNetwork().first);
        // Changing Work's password is expected to fail with the reset-password toast.
        saved("Work", R.id.wifi_todo_modify_password).performClick();
        assertEquals(ctx.getString(R.string.operation_failed_reset_password), ShadowToast.getTextOfLatestToast());
        saved("Work", R.id.wifi_todo_remove_password2).performClick();
        settle();
        assertFalse(configured("Work"));
    }

    /** Opens the menu from the saved row's button; returns its row. */
    private View saved(String ssid, int row) {
        for (int i = 0; i < fragment.listItems.size(); i++) {
            if (ssid.equals(fragment.listItems.get(i).getSsid())) {
                // Builds a fresh row view for the SSID and clicks its more button, which must open
                // the same dialog with the connected-only group hidden.
                fragment.listView.getAdapter().getView(i, null, fragment.listView).findViewById(R.id.wifi_item_more).performClick();
            }
        }
        assertTrue(fragment.operationListDialog.isShowing());
        assertEquals(View.GONE, fragment.operationListDialog.findViewById(R.id.wifi_todo_connected_group).getVisibility());
        return fragment.operationListDialog.findViewById(row);
    }

    @Test
    public void typeCodes() {
        // Null info and a disconnected one give the same code 268435458; connected Wi-Fi gives
        // 4096 and Ethernet 268435457.
        assertEquals(268435458, NetworkUtils.getType(null));
        assertEquals(268435458, NetworkUtils.getType(net(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0)));
        assertEquals(4096, NetworkUtils.getType(net(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0)));
        // Type 0 is ConnectivityManager.TYPE_MOBILE, so the subtype alone picks the code: EDGE
        // 8193, HSPA 8194, LTE 8196, NR 8192.
        assertEquals(8193, NetworkUtils.getType(net(DetailedState.CONNECTED, 0, TelephonyManager.NETWORK_TYPE_EDGE)));
        assertEquals(8194, NetworkUtils.getType(net(DetailedState.CONNECTED, 0, TelephonyManager.NETWORK_TYPE_HSPA)));
        assertEquals(8196, NetworkUtils.getType(net(DetailedState.CONNECTED, 0, TelephonyManager.NETWORK_TYPE_LTE)));
        assertEquals(8192, NetworkUtils.getType(net(DetailedState.CONNECTED, 0, TelephonyManager.NETWORK_TYPE_NR)));
        assertEquals(268435457, NetworkUtils.getType(net(DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0)));
    }

    private static NetworkInfo net(DetailedState s, int type, int sub) {
        // isConnected is true only for CONNECTED, so the DISCONNECTED case matches on both state
        // and flag.
        return ShadowNetworkInfo.newInstance(s, type, sub, true, s == DetailedState.CONNECTED);
    }

    /** Check order encryption, DNS, ARP, HTTPS; the first problem ends it; a cleared flag aborts. */
    @Test
    public void checksRunInOrderAndStopAtFirstProblem() {
        launch(null);
        // Traces the order: encryption 1 stops at once with 1; otherwise getEncryptionType runs
        // twice before checkDns; a false DNS result gives 2, a true ARP result 3 and a true HTTPS
        // result 4.
        assertEquals("1 E", check(1, true, false, false));
        assertEquals("2 EED", check(3, false, false, false));
        assertEquals("3 EEDA", check(2, true, true, false));
        assertEquals("4 EEDAH", check(3, true, false, true));
        // With checking cleared before the call, runSecurityChecks returns 0.
        fragment.checking = false;
        assertEquals(0, fragment.runSecurityChecks());
    }

    private String check(final int enc, final boolean dns, final boolean arp, final boolean https) {
        final StringBuilder calls = new StringBuilder();
        // Replaces the page's NetworkUtils with one that logs E, D, A or H per call and returns
        // the given results, so the call order and stopping point show in calls.
        fragment.wifiManager = new NetworkUtils(ctx) {
            public int getEncryptionType() { calls.append('E'); return enc; }
            public boolean checkDns() { calls.append('D'); return dns; }
            public boolean checkArp() { calls.append('A'); return arp; }
            public boolean checkHttpsHook() { calls.append('H'); return https; }
        };
        // checking must be true or the run returns 0, as the last assertion of the test shows.
        fragment.checking = true;
        return fragment.runSecurityChecks() + " " + calls;
    }
}
