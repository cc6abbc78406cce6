/*
 * Runnable that, when run, sets the safe-checking text and shows the progress bar on its owner's
 * fragment, but only while that fragment's activity exists and is not finishing.
 */
package com.fentedex.netmaster.core;

import android.view.View;

import networkwif.antivirusi.security.R;

final class SafeCheckUiRunnable implements Runnable {
    final SafeCheckThread owner;

    SafeCheckUiRunnable(SafeCheckThread thread) {
        owner = thread;
    }

    @Override
    public final void run() {
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            owner.fragment.stateText.setText(R.string.safe_checking);
            owner.fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
