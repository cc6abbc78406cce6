/*
 * Lock-screen page whose content ScreenLockProtectController draws into a ViewStub. The activity
 * shows itself over the keyguard, passes its lifecycle to the controller, refreshes the clock
 * every minute through ACTION_TIME_TICK, and finishes when onSlideFinishLock is called.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewStub;
import android.view.WindowManager;

import com.fentedex.netmaster.utils.ScreenLockProtectController;

import networkwif.antivirusi.security.R;

/** The lock-screen protection page, shown over the keyguard after the screen goes off. */
public class ScreenLockProtectActivity extends Activity {
    private ScreenLockProtectController controller;

    /**
     * The receiver calls the controller, so it is registered only after the controller has been
     * created.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            controller.refreshTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked exists from API 27; older releases use the window flag instead.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_screen_lock_protect);
        controller = new ScreenLockProtectController(this, (ViewStub) findViewById(R.id.vs_screen_lock));
        controller.enable();
        // ACTION_TIME_TICK is delivered only to receivers registered in code, once a minute. This
        // registration is undone in onDestroy.
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the page as in the foreground before the time and data are refreshed.
        controller.setOnResume(true);
        // The page may have stayed in the background while the screen was off.
        controller.refreshTime();
        controller.setData();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the controller stops treating the page as in the
        // foreground.
        controller.setOnResume(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The controller gets its stop call before the activity's own onStop runs.
        controller.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    /**
     * Finishing removes the page from over the keyguard. The receiver is unregistered later, in
     * onDestroy.
     */
    public void onSlideFinishLock() {
        finish();
    }
}
