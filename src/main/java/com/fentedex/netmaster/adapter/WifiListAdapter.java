/*
 * Renders a caller-owned list of FullListItem as either group labels or Wi-Fi network rows, each
 * with its own layout and view type. Network rows show the SSID, a signal percent from
 * AppNameUtils, a lock for encrypted networks and a status word. Saved networks that aren't
 * connected also get a button that opens the fragment's operation list dialog for that item.
 * Labels are disabled so they can't be tapped.
 */
package com.fentedex.netmaster.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.netmaster.beans.FullListItem;
import com.fentedex.netmaster.core.WifiConnectFragment;
import com.fentedex.netmaster.utils.AppNameUtils;

import java.util.List;

import networkwif.antivirusi.security.R;

/** The Wi-Fi list: group label rows and network rows (SSID, signal, lock, status text). */
public class WifiListAdapter extends BaseAdapter {
    private final List<FullListItem> items;
    private final Activity activity;
    private final WifiConnectFragment fragment;

    public WifiListAdapter(List<FullListItem> items, Activity activity, WifiConnectFragment fragment) {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FullListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for labels and 1 for networks keeps recycled views matched to their layout, which
        // the bind code below relies on.
        return items.get(position).isLabel() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !items.get(position).isLabel();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final FullListItem item = items.get(position);
        // Labels return early because their layout has none of the network views.
        if (item.isLabel()) {
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_wifi_label, parent, false);
            }
            ((TextView) view.findViewById(R.id.wifi_label_text)).setText(item.getLabelText());
            return view;
        }
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_wifi_list, parent, false);
        }
        ((TextView) view.findViewById(R.id.wifi_item_ssid)).setText(item.getSsid());
        ((TextView) view.findViewById(R.id.wifi_item_signal)).setText(
                AppNameUtils.levelPercentAndSingleImprove(activity, item.getLevel(), item.getBssid()) + activity.getString(R.string.percent));
        // Encryption mode 1 means no password, matching PasswordDialog, which hides its field for
        // that mode.
        view.findViewById(R.id.wifi_item_lock).setVisibility(item.getEncryptionMode() == 1 ? View.INVISIBLE : View.VISIBLE);
        int status;
        switch (item.getStatus()) {
            // Statuses 2 and 3 both read as saved, 4 as connected and 5 as connecting. Any other
            // status, such as 1 (not saved), leaves the text empty.
            case 2:
            case 3:
                status = R.string.wifitab_saved;
                break;
            case 4:
                status = R.string.connected;
                break;
            case 5:
                status = R.string.tools_bar_wifi_connecting;
                break;
            default:
                status = 0;
        }
        ((TextView) view.findViewById(R.id.wifi_item_status)).setText(status == 0 ? "" : activity.getString(status));
        // A saved network that is not connected opens its operation menu from this button; a tap
        // on the row connects it.
        View more = view.findViewById(R.id.wifi_item_more);
        more.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
        // Re-attached on every bind, even while hidden, so the captured item is always the row's
        // current one.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's dialog is shared, so setData points it at this item before it is
                // shown.
                fragment.getOperationListDialog().setData(activity, item);
                fragment.getOperationListDialog().show();
            }
        });
        return view;
    }
}
