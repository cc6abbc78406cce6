/*
 * Reads and switches the device's Wi-Fi hotspot by calling WifiManager's hotspot methods through
 * reflection. Any failure to find or call them counts as disabled or not switched. A switch that
 * succeeds posts a hotspot-changed event so other processes can update.
 */
package com.fentedex.netmaster.manager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.fentedex.netmaster.eventbus.message.EventPoster;
import com.fentedex.netmaster.eventbus.message.EventWifiHotspotChanged;

/**
 * Hotspot state and switching through the WifiManager methods the platform offers; where it
 * refuses (method gone or not permitted) the switch reports false.
 */
public class WifiApManager {
    private final WifiManager wifiManager;

    public WifiApManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiApEnabled() {
        try {
            // Any Throwable, including a missing method or a security refusal wrapped in the
            // reflection exception, is reported as not enabled.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean setWifiApEnabled(boolean enabled) {
        boolean done;
        try {
            // Passing a null configuration asks the method to use the hotspot settings already
            // stored.
            done = (Boolean) WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, null, enabled);
        } catch (Throwable e) {
            done = false;
        }
        // The event is posted only after the platform reports success, so listeners never hear
        // about a change that did not happen.
        if (done) {
            EventPoster.postRemote(new EventWifiHotspotChanged(enabled), false);
        }
        return done;
    }

    public void closeWifiAp() {
        // Checked first so that turning off a hotspot already off posts no event.
        if (isWifiApEnabled()) {
            setWifiApEnabled(false);
        }
    }
}
