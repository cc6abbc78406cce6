/*
 * An accessibility service that drives the system app-details page while BoostManager has a boost
 * running. It finds the "force stop" button on the page of the app BoostManager is currently
 * stopping and clicks it. On a later event it clicks the confirmation dialog's positive button,
 * then tells BoostManager to move on. The confirming flag carries that two-step sequence across
 * events. The static helpers check whether this service is enabled and open the accessibility and
 * usage-access settings screens.
 */
package com.fentedex.netmaster.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.fentedex.netmaster.beans.AppTrafficInfo;
import com.fentedex.netmaster.manager.BoostManager;

import networkwif.antivirusi.security.R;

/**
 * While a Strong boost runs: on the details page of the app being stopped, presses force stop,
 * then the dialog's confirm button, and lets BoostManager go on. An app already stopped (button
 * disabled) is passed over.
 */
public class PowerAccessibilityService extends AccessibilityService {
    /**
     * True between clicking force stop and clicking the confirm button. It is reset whenever no
     * boost runs or no window is readable, so a stale confirmation never clicks a later dialog.
     */
    private boolean confirming;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        BoostManager boost = BoostManager.getRunning();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (boost == null || root == null) {
            confirming = false;
            return;
        }
        if (confirming) {
            // The confirm dialog's positive button is matched by the platform id rather than its
            // text, which varies by language.
            AccessibilityNodeInfo ok = find(root, null, "android:id/button1");
            if (ok != null) {
                ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                confirming = false;
                // BoostManager moves on only after the confirm click, so the next app's page is
                // not opened while the dialog is still up.
                boost.onAppStopped();
            }
            // While confirming, events without the dialog button are ignored until it appears.
            return;
        }
        AppTrafficInfo app = boost.getCurrentApp();
        AccessibilityNodeInfo stop = find(root, getString(R.string.force_stop), null);
        // only on the page of the app being stopped
        if (app == null || stop == null || find(root, app.appName, null) == null) return;
        if (stop.isEnabled()) {
            // The flag is set only if the click was accepted, so a failed click leaves the page to
            // be tried again on the next event.
            confirming = stop.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        } else {
            // A disabled button means the app is already stopped, so the boost moves on without
            // clicking.
            boost.onAppStopped();
        }
    }

    /**
     * Depth-first search that returns the first matching node. When text is given it matches the
     * node's text without regard to case and ignores viewId. When text is null, viewId is compared
     * with each node's resource name, so viewId must then be non-null.
     */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String text, String viewId) {
        if (node == null) return null;
        CharSequence t = node.getText();
        if (text != null ? t != null && text.equalsIgnoreCase(t.toString()) : viewId.equals(node.getViewIdResourceName())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), text, viewId);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }

    public static boolean isEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName me = new ComponentName(context, PowerAccessibilityService.class);
        if (services != null) {
            // The setting is a colon-separated list of flattened component names. An entry that
            // can't be parsed gives null, which never equals this component.
            for (String s : services.split(":")) {
                if (me.equals(ComponentName.unflattenFromString(s))) return true;
            }
        }
        return false;
    }

    /** Opens the accessibility settings for request 1586; true when started. */
    public static boolean showAccessibilitySettings(Activity activity) {
        return open(activity, Settings.ACTION_ACCESSIBILITY_SETTINGS, 1586);
    }

    /** Opens the usage-access settings for request 4436; true when started. */
    public static boolean showUsageAccessSettings(Activity activity) {
        return open(activity, Settings.ACTION_USAGE_ACCESS_SETTINGS, 4436);
    }

    /**
     * Returns false when no activity handles the action, so callers can fall back instead of
     * crashing.
     */
    private static boolean open(Activity activity, String action, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(action), requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
