/*
 * Bus message that NetworkUtils.openWifi posts with true right after requesting Wi-Fi on.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventWifiToggle {
    public final boolean opening;

    public EventWifiToggle(boolean opening) {
        this.opening = opening;
    }
}
