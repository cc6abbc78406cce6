/*
 * Pins the exact outputs of the size, speed, signal, date and percent helpers for chosen inputs,
 * so a moved unit boundary, clamp or rounding rule fails here; the last test checks that the boost
 * red dot posts its change event only once.
 */
package com.fentedex.netmaster.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fentedex.netmaster.eventbus.message.EventRedPointChange;
import com.fentedex.netmaster.manager.BoostSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sizeTextsChangeUnitAt1024AndUseZeroText() {
        assertEquals("1,023 B", FileSizeUtils.formatFileSize(context, 1023));
        // The unit changes at 1024, not 1000; 1536 * 1024 gives 1.5 MB with one decimal.
        assertEquals("1.0 KB", FileSizeUtils.formatFileSize(context, 1024));
        assertEquals("1.5 MB", FileSizeUtils.formatFileSize(context, 1536 * 1024));
        // The zero text replaces only a size of 0; 2048 still formats normally.
        assertEquals("0B", FileSizeUtils.formatFileSize(context, 0, "0B"));
        assertEquals("2.0 KB", FileSizeUtils.formatFileSize(context, 2048, "0B"));
    }

    @Test
    public void valueSuffixPairStartsAtKilobytesWhenAsked() {
        // With true, sizes below 1024 are shown in KB: 512 / 1024 = 0.5.
        assertArrayEquals(new String[]{"0.5", "KB"}, FileSizeUtils.formatFileSizeValueSuffix(context, 512, true));
        assertArrayEquals(new String[]{"512", "B"}, FileSizeUtils.formatFileSizeValueSuffix(context, 512, false));
        // 2L << 30 is 2 * 1024^3 bytes, one unit step above MB.
        assertArrayEquals(new String[]{"2.0", "GB"}, FileSizeUtils.formatFileSizeValueSuffix(context, 2L << 30, true));
        // A negative size gives null rather than a pair.
        assertNull(FileSizeUtils.formatFileSizeValueSuffix(context, -1, true));
    }

    @Test
    public void speedAndSignalTexts() {
        // Speed text has no digit grouping, unlike formatFileSize's 1,023 B.
        assertEquals("1023 B/s", AppNameUtils.formatSpeed(1023));
        assertEquals("1.5 KB/s", AppNameUtils.formatSpeed(1536));
        assertEquals("2.0 MB/s", AppNameUtils.formatSpeed(2 * 1024 * 1024));
        // The signal percent comes from the dBm value: -120 gives 0, -70 gives 60 and -30 gives
        // 100.
        assertEquals(0, AppNameUtils.levelPercentAndSingleImprove(context, -120, "b"));
        assertEquals(60, AppNameUtils.levelPercentAndSingleImprove(context, -70, "b"));
        assertEquals(100, AppNameUtils.levelPercentAndSingleImprove(context, -30, "b"));
        assertEquals("1,234", AppNameUtils.formatNumber(context, 1234));
        // ASU 99 gives level 0, while 1 and 31 give the lowest and highest of 3 levels.
        assertEquals(0, SignalUtils.getSignalLevel(99, 3));
        assertEquals(1, SignalUtils.getSignalLevel(1, 3));
        assertEquals(3, SignalUtils.getSignalLevel(31, 3));
    }

    @Test
    public void speedImproveStaysWithinOneToEighty() {
        // The result is clamped to 1..80: 0 bytes gives 1, 50 MB gives 50, and 2^40 bytes hits the
        // cap of 80.
        assertEquals(1, AppNameUtils.computeSpeedImprove(0));
        assertEquals(50, AppNameUtils.computeSpeedImprove(50L * 1024 * 1024));
        assertEquals(80, AppNameUtils.computeSpeedImprove(1L << 40));
    }

    @Test
    public void todayMeansTheSameCalendarDay() {
        assertTrue(AppNameUtils.thisTimeIsToday(System.currentTimeMillis()));
        assertFalse(AppNameUtils.thisTimeIsToday(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        // null counts as not today, with no exception.
        assertFalse(AppNameUtils.thisTimeIsToday(null));
        // 3 days and 5 ms ago still counts as 3 whole days.
        assertEquals(3, DateUtils.getDistanceInstallTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 5));
    }

    private final List<EventRedPointChange> events = new ArrayList<>();

    public void onEvent(EventRedPointChange event) {
        events.add(event);
    }

    @Test
    public void boostRedDotIsDismissedOnce() {
        // Registers so onEvent collects the red-dot changes that dismissing fires.
        EventBus.getDefault().register(this);
        try {
            assertTrue(BoostSettings.getInstance(context).isShowModBoost());
            // The first dismiss hides the dot and posts one event; the second finds it already
            // dismissed and posts none.
            BoostSettings.getInstance(context).tryDismissRedpointModBoost();
            BoostSettings.getInstance(context).tryDismissRedpointModBoost();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertFalse(BoostSettings.getInstance(context).isShowModBoost());
        assertEquals(1, events.size());
        assertEquals(1001, events.get(0).type);
        assertFalse(events.get(0).show);
    }
}
