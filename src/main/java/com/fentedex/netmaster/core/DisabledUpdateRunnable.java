/*
 * Posted task that asks the Wi-Fi fragment's list adapter to redraw its rows.
 */
package com.fentedex.netmaster.core;

import android.widget.BaseAdapter;

/** After Wi-Fi went off: redraws the card now in the list. */
final class DisabledUpdateRunnable implements Runnable {
    private final WifiConnectFragment fragment;

    DisabledUpdateRunnable(WifiConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // instanceof is false for a null adapter, so a list with no adapter yet is left alone.
        if (fragment.listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) fragment.listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
