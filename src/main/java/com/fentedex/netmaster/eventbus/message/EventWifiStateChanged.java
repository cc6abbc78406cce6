/*
 * Bus message from NetworkMonitor; the flag is true when Wi-Fi is enabled or still enabling.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventWifiStateChanged {
    public final boolean enable;

    public EventWifiStateChanged(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
