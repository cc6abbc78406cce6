/*
 * Bus message with a signal strength that NetworkMonitor gives on the GSM ASU scale, 0 to 31.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventMobilSignalStrengthsChanged {
    public final int strength;

    public EventMobilSignalStrengthsChanged(int strength) {
        this.strength = strength;
    }
}
