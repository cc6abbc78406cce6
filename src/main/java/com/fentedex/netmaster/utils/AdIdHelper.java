/*
 * Records an ad placement name on an AdManager by writing its placement field.
 */
package com.fentedex.netmaster.utils;

import com.fentedex.netmaster.manager.AdManager;

/**
 * Ads stand-in helper: no ad SDK is in the build, so a placement is only a name kept on the
 * AdManager.
 */
public final class AdIdHelper {
    private AdIdHelper() {
    }

    public static void setAdId(AdManager adManager, String placement) {
        adManager.placement = placement;
    }
}
