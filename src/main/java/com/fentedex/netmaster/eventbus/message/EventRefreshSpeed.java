/*
 * Bus message with byte counts; NetworkMonitor posts the sent and received growth over one second,
 * in that order.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventRefreshSpeed {
    public final long uploadSpeed;
    public final long downloadSpeed;

    public EventRefreshSpeed(long uploadSpeed, long downloadSpeed) {
        this.uploadSpeed = uploadSpeed;
        this.downloadSpeed = downloadSpeed;
    }
}
