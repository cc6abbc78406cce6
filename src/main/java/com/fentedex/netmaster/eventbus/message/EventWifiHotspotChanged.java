/*
 * Bus message with one flag saying whether the Wi-Fi hotspot is on.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventWifiHotspotChanged {
    public final boolean enabled;

    public EventWifiHotspotChanged(boolean enabled) {
        this.enabled = enabled;
    }
}
