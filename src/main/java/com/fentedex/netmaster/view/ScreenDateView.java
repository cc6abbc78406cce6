/*
 * Vertical pair of white text views, a large time over a smaller date, both filled from the
 * current clock by updateTime. The constructor calls it once and nothing here refreshes it
 * afterwards, so the owner must call updateTime as time passes.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/** The time above the date, as the lock screen shows them. */
public class ScreenDateView extends LinearLayout {
    private final TextView timeText;
    private final TextView dateText;

    public ScreenDateView(Context context) {
        // No attributes when built in code.
        this(context, null);
    }

    public ScreenDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        timeText = new TextView(context);
        timeText.setTextSize(56);
        timeText.setTextColor(0xFFFFFFFF);
        dateText = new TextView(context);
        dateText.setTextSize(16);
        dateText.setTextColor(0xFFFFFFFF);
        addView(timeText);
        addView(dateText);
        updateTime();
    }

    public void updateTime() {
        long now = System.currentTimeMillis();
        // Follows the user's 12 or 24 hour setting.
        timeText.setText(DateFormat.getTimeFormat(getContext()).format(new Date(now)));
        // Shows the weekday with the date, formatted for the locale.
        dateText.setText(DateUtils.formatDateTime(getContext(), now,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
    }
}
