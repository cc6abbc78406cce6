/*
 * Shows the outcome of a boost from the intent extras that toSaveResultSpeedBoost writes, and on
 * back returns to the main screen when the tools bar opened it.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fentedex.netmaster.utils.FileSizeUtils;

import networkwif.antivirusi.security.R;

/** The boost result: type 1 no app to boost; type 3 apps stopped, connections closed, bytes freed. */
public class BoostResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_result);
        TextView text = (TextView) findViewById(R.id.result_text);
        // A missing type counts as 1, so any type other than 3 shows the nothing-to-boost text.
        if (getIntent().getIntExtra(ActivityNavigator.EXTRA_TYPE, 1) == 3) {
            text.setText(getString(R.string.boost_result_done,
                    getIntent().getIntExtra(ActivityNavigator.EXTRA_COUNT, 0),
                    getIntent().getIntExtra(ActivityNavigator.EXTRA_CONN_COUNT, 0),
                    FileSizeUtils.formatFileSize(this, getIntent().getLongExtra(ActivityNavigator.EXTRA_BYTES, 0))));
        } else {
            text.setText(R.string.boost_result_nothing);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the tools bar, back also starts the main screen on Home (toMain treats
        // tab 0 as Home). Then this screen finishes as usual.
        if (isEnterToolsbar()) {
            ActivityNavigator.toMain(this, 0);
        }
        super.onBackPressed();
    }
}
