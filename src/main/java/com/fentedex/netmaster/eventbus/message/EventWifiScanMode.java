/*
 * Bus message with one flag telling subscribers whether scanning runs.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventWifiScanMode {
    public final boolean scanning;

    public EventWifiScanMode(boolean scanning) {
        this.scanning = scanning;
    }
}
