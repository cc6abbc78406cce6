/*
 * Bus message with a red-dot type and a show flag; BoostSettings posts type 1001 with false.
 */
package com.fentedex.netmaster.eventbus.message;

public final class EventRedPointChange {
    public final int type;
    public final boolean show;

    public EventRedPointChange(int type, boolean show) {
        this.type = type;
        this.show = show;
    }
}
