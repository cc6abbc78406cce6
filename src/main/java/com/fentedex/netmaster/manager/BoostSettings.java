package com.fentedex.netmaster.manager;

import android.content.Context;

import com.fentedex.netmaster.eventbus.message.EventPoster;
import com.fentedex.netmaster.eventbus.message.EventRedPointChange;

/**
 * The red dot on Home's boost icon: shown until the boost screen is first opened.
 */
public final class BoostSettings {
    private final FlowPrefs prefs;

    private BoostSettings(Context context) {
        prefs = new FlowPrefs(context.getApplicationContext());
    }

    public static BoostSettings getInstance(Context context) {
        // There is no caching: each call wraps the preferences anew.
        return new BoostSettings(context);
    }

    public boolean isShowModBoost() {
        return prefs.getBoolean("redpoint_mod_boost", true);
    }

    public void tryDismissRedpointModBoost() {
        // Only the first dismissal writes and posts; later calls find the flag false and do
        // nothing.
        if (isShowModBoost()) {
            prefs.setBoolean("redpoint_mod_boost", false);
            EventPoster.postRemote(new EventRedPointChange(1001, false), false);
        }
    }
}
