/*
 * Click listener on the Wi-Fi tab title that navigates to the speed boost screen through
 * ActivityNavigator.
 */
package com.fentedex.netmaster.core;

import android.view.View;

import com.fentedex.netmaster.activity.ActivityNavigator;

/** Title button: opens the speed boost screen. */
final class TitleClickListener implements View.OnClickListener {
    private final WifiConnectFragment fragment;

    TitleClickListener(WifiConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Skips navigation when the fragment is detached or its activity is finishing.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            ActivityNavigator.toSpeedBoost(fragment.getActivity(), false);
        }
    }
}
