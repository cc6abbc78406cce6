/*
 * Posts events on the default EventBus. Sticky posts are kept by the bus, so a subscriber that
 * registers later still receives the latest one of each type.
 */
package com.fentedex.netmaster.eventbus.message;

import de.greenrobot.event.EventBus;

/**
 * Posts on the one bus of the app; the app runs in one process, so remote and local are the same.
 */
public final class EventPoster {
    private EventPoster() {
    }

    public static void postRemote(Object event, boolean sticky) {
        if (sticky) {
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
    }

    public static void postRemoteAndLocal(Object event, boolean sticky) {
        postRemote(event, sticky);
    }
}
