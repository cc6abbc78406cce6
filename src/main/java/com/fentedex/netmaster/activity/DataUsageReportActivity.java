/*
 * Shows the three mobile data totals that TrafficManager returns (day, week, month). Each is
 * formatted as a size and set into an HTML string resource.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.fentedex.netmaster.manager.TrafficManager;
import com.fentedex.netmaster.utils.FileSizeUtils;

import networkwif.antivirusi.security.R;

/** The data usage report: today's, this week's and this month's mobile data. */
public class DataUsageReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_report);
        TrafficManager tm = TrafficManager.getInstance(this);
        setHtml(R.id.usage_today, R.string.data_usage_today_title, tm.getTodayFlow());
        setHtml(R.id.usage_week, R.string.data_usage_week_title, tm.getWeekFlow());
        setHtml(R.id.usage_month, R.string.data_usage_month_title, tm.getMonthFlow());
    }

    /**
     * The formatted size is put into the string resource first, and the whole result is then
     * parsed as HTML, so markup in the resource is rendered.
     */
    private void setHtml(int viewId, int stringId, long bytes) {
        ((TextView) findViewById(viewId)).setText(Html.fromHtml(getString(stringId, FileSizeUtils.formatFileSize(this, bytes))));
    }
}
