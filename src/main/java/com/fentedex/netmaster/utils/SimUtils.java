/*
 * True only when the telephony service exists and reports the SIM as ready; no card, a locked card
 * or one still loading gives false.
 */
package com.fentedex.netmaster.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimUtils {
    private SimUtils() {
    }

    public static boolean isSimNormal(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
