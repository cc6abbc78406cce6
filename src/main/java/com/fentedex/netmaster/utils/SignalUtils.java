/*
 * Converts a mobile signal strength in ASU to a bar count.
 */
package com.fentedex.netmaster.utils;

public final class SignalUtils {
    private SignalUtils() {
    }

    /**
     * Maps a mobile signal strength in ASU (0 to 31, 99 unknown) onto 0 to numLevels bars.
     */
    public static int getSignalLevel(int asu, int numLevels) {
        if (asu <= 0 || asu == 99) {
            return 0;
        }
        // Rounds up: with 4 levels, ASU 1 gives (4+30)/31 = 1, 15 gives 90/31 = 2 and 31 gives
        // 154/31 = 4; min caps readings above 31.
        return Math.min(numLevels, (asu * numLevels + 30) / 31);
    }
}
