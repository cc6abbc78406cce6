/*
 * Shows each AppTrafficInfo as the platform's activity_list_item row, with its icon next to its
 * app name. recycle swaps the list for an empty one, after which getCount is 0 and the list view
 * drops every row.
 */
package com.fentedex.netmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.beans.AppTrafficInfo;

import java.util.ArrayList;
import java.util.List;

/** Icon and name of each app being stopped. */
public class CleanListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final because recycle replaces it; the caller's own list is left as it was.
     */
    private List<AppTrafficInfo> apps;

    public CleanListAdapter(Context context, List<AppTrafficInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    /** Lets go of the apps and their icons. */
    public void recycle() {
        apps = new ArrayList<AppTrafficInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list view hands one in; both icon and text are rebound
        // every time.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.activity_list_item, parent, false);
        AppTrafficInfo info = apps.get(position);
        ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(info.icon);
        ((TextView) view.findViewById(android.R.id.text1)).setText(info.appName);
        return view;
    }
}
