/*
 * Bus message that NetworkMonitor posts sticky at start and on each connectivity broadcast, so a
 * late subscriber still gets the current type.
 */
package com.fentedex.netmaster.eventbus.message;

/**
 * Connection type code (see NetworkUtils.getType) and the mobile operator's name (null on Wi-Fi or none).
 */
public final class EventConnectionTypeChanged {
    public final int connectionType;
    public final String networkName;

    public EventConnectionTypeChanged(int connectionType, String networkName) {
        this.connectionType = connectionType;
        this.networkName = networkName;
    }
}
