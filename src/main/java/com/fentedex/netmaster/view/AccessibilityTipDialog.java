/*
 * Wraps a single long toast that shows a fixed settings tip; newInstance builds it and show
 * displays it.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.widget.Toast;

import networkwif.antivirusi.security.R;

/**
 * A short tip shown over the system settings page just opened: a toast, as it stays above other apps.
 */
public class AccessibilityTipDialog {
    private final Toast toast;

    private AccessibilityTipDialog(Context context) {
        // The application context keeps the toast from holding on to the calling activity.
        toast = Toast.makeText(context.getApplicationContext(), R.string.settings_tip, Toast.LENGTH_LONG);
    }

    public static AccessibilityTipDialog newInstance(Context context) {
        return new AccessibilityTipDialog(context);
    }

    /**
     * Every call shows the same Toast object.
     */
    public void show() {
        toast.show();
    }
}
