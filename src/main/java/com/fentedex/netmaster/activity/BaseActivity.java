/*
 * Shared base for the app's screens: reads the tools-bar flag that ActivityNavigator puts in the
 * intent, and logs under the subclass's simple name.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;

import com.fentedex.netmaster.utils.LogUtil;

public class BaseActivity extends Activity {

    /** True when the screen was opened from the tools bar. */
    public boolean isEnterToolsbar() {
        return getIntent().getBooleanExtra(ActivityNavigator.EXTRA_ENTER_TOOLS_BAR, false);
    }

    public void fbLog(String value) {
        LogUtil.d(getClass().getSimpleName(), value);
    }
}
