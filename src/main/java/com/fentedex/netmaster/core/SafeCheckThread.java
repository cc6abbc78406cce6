/*
 * Worker thread for one safety check. It posts SafeCheckUiRunnable, runs the blocking check, then
 * posts the UI reset back through the fragment's uiHandler. The checking flag shared with the
 * fragment is cleared only on the UI thread.
 */
package com.fentedex.netmaster.core;

import android.app.Activity;
import android.view.View;

import com.fentedex.netmaster.eventbus.message.EventHomeRefresh;
import com.fentedex.netmaster.eventbus.message.EventPoster;
import com.fentedex.netmaster.manager.WifiLabelManager;

/**
 * Runs the fragment's safety check off the main thread, stores the result of the connected SSID
 * and tells Home to refresh.
 */
final class SafeCheckThread extends Thread {
    final WifiConnectFragment fragment;

    SafeCheckThread(WifiConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.uiHandler.post(new SafeCheckUiRunnable(this));
        // Blocks until the check ends, which is why this runs on a worker thread rather than the
        // main thread.
        final int result = fragment.runSecurityChecks();
        // Read after the check, so the result is stored against the network connected when it
        // ends.
        final String ssid = fragment.wifiManager.getConnectionInfo().getSSID();
        Activity activity = fragment.getActivity();
        // 0 means the check was aborted, so nothing is recorded and it runs again next time.
        if (result != 0 && activity != null) {
            WifiLabelManager.getInstance(activity).updateSafeTestResult(ssid, result);
            EventPoster.postRemote(new EventHomeRefresh(), false);
        }
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the activity test, so even a detached fragment can start a new
                // check later.
                fragment.checking = false;
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                    return;
                }
                fragment.progressBar.setVisibility(View.GONE);
                fragment.updateTitle(ssid, null);
                // Rebuilds the list so the newly stored result shows.
                fragment.depthRefreshListView(false);
            }
        });
    }
}
