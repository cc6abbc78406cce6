/*
 * Delayed task for WifiConnectFragment that asks ConnectivityManager for the active network and
 * passes its NetworkUtils type to setNetworkState.
 */
package com.fentedex.netmaster.core;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fentedex.netmaster.manager.NetworkUtils;

/** After a wrong password: replaces the failure title with the current network's. */
final class DelayedDisconnectRunnable implements Runnable {
    private final WifiConnectFragment fragment;

    DelayedDisconnectRunnable(WifiConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // By the time the task runs, the fragment may be detached or its activity finishing;
        // either case skips the update.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that null goes to
        // NetworkUtils.getType as it is.
        fragment.setNetworkState(NetworkUtils.getType(cm.getActiveNetworkInfo()));
    }
}
