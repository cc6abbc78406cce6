/*
 * Swipe-refresh callback for the Wi-Fi tab.
 */
package com.fentedex.netmaster.core;

import android.support.v4.widget.SwipeRefreshLayout;

/** Pull to refresh: a new scan and a rebuild of the list. */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final WifiConnectFragment fragment;

    RefreshListener(WifiConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // startScan returns before results arrive, so the rebuild right after works on the data
        // the fragment has now.
        fragment.wifiManager.startScan();
        fragment.depthRefreshListView(false);
    }
}
