/*
 * Bus message that holds a list of package names; the list is kept as passed, not copied.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventBoostApps {
    public final java.util.List<String> packages;

    public EventBoostApps(java.util.List<String> packages) {
        this.packages = packages;
    }
}
