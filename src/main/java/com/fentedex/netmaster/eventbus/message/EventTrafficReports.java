/*
 * Bus message that makes NetworkMonitor repost the flow totals, whatever refresh holds.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventTrafficReports {
    public final boolean refresh;

    public EventTrafficReports(boolean refresh) {
        this.refresh = refresh;
    }
}
