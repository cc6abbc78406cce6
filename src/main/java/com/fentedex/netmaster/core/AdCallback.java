/*
 * Ad load callback that shows or hides the Wi-Fi fragment's ad container, reaching the fragment's
 * field directly.
 */
package com.fentedex.netmaster.core;

import android.view.View;

import com.fentedex.netmaster.manager.AdManager;

/** The Wi-Fi tab's ad container is shown only while an ad is loaded. */
final class AdCallback extends AdManager.AdCallback {
    private final WifiConnectFragment fragment;

    AdCallback(WifiConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        fragment.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadedFailed(int adType) {
        // A failed load of any ad type hides the container, so no empty space is left.
        fragment.adContainer.setVisibility(View.GONE);
    }
}
