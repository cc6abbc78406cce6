/*
 * Bus message with one flag saying whether network protection is on.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventNetworkProtectingChanged {
    public final boolean protecting;

    public EventNetworkProtectingChanged(boolean protecting) {
        this.protecting = protecting;
    }
}
