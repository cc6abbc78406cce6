/*
 * Fills a single item_wifi_card row with this month's used mobile data, read from
 * WifiConnectFragment, adding the plan size when one is set. The row is disabled as a list item.
 * Only its open button acts, calling back to the fragment to turn Wi-Fi on.
 */
package com.fentedex.netmaster.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.netmaster.core.WifiConnectFragment;
import com.fentedex.netmaster.utils.FileSizeUtils;

import networkwif.antivirusi.security.R;

/** The one card shown while Wi-Fi is off: this month's mobile data against the plan, and Wi-Fi on. */
public class WifiCardAdapter extends BaseAdapter implements View.OnClickListener {
    private final Activity activity;
    private final WifiConnectFragment fragment;

    public WifiCardAdapter(Activity activity, WifiConnectFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Always exactly one row; whether this adapter is in the list at all is up to the
        // fragment.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A tap on the card itself does nothing; only the open button reacts.
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_wifi_card, parent, false);
            // The listener is this adapter and never changes, so it is attached once at inflation
            // and stays with the recycled view.
            view.findViewById(R.id.wifi_card_open).setOnClickListener(this);
        }
        String used = FileSizeUtils.formatFileSize(activity, fragment.getUsedDataSize());
        // A plan of 0 or less counts as no plan and picks the text without a plan size.
        long plan = fragment.getTotalMonthFlow();
        ((TextView) view.findViewById(R.id.wifi_card_data)).setText(plan > 0
                ? activity.getString(R.string.wifitab_month_used_plan, used, FileSizeUtils.formatFileSize(activity, plan))
                : activity.getString(R.string.wifitab_month_used, used));
        return view;
    }

    @Override
    public void onClick(View v) {
        fragment.openWifi();
    }
}
