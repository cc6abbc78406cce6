/*
 * Bus message with the airplane broadcast's "state" extra, which is false when the extra is
 * absent.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventFlightmodeChanged {
    public final boolean isFlightMode;

    public EventFlightmodeChanged(boolean isFlightMode) {
        this.isFlightMode = isFlightMode;
    }
}
