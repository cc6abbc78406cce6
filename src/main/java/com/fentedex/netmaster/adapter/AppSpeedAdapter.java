/*
 * Binds each AppTrafficInfo2 of a caller-owned list into an item_app_speed row, and turns a tap on
 * the row's ignore button into a stored ignore record. The list is read on every getCount and
 * getView call, so its owner must call notifyDataSetChanged after changing it. The adapter itself
 * changes only an item's ignore flag. After an ignore it redraws itself and, if the hosting
 * context implements IgnoreClickSource.OnIgnoreClickListener, calls onIgnoreButtonClick so the
 * screen can react.
 */
package com.fentedex.netmaster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.beans.AppTrafficInfo2;
import com.fentedex.netmaster.database.AppEntry;
import com.fentedex.netmaster.database.AppRecordDao;
import com.fentedex.netmaster.database.PackageNameRecord;
import com.fentedex.netmaster.dialog.IgnoreClickSource;
import com.fentedex.netmaster.utils.FileSizeUtils;

import java.util.List;

import networkwif.antivirusi.security.R;

/**
 * Rows of the network speed screen: icon, name, download/upload speed, size, TCP counts and an
 * ignore button that stores the app in the ignore list and tells the screen (the context, when it
 * is an OnIgnoreClickListener).
 */
public class AppSpeedAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The same list the caller holds, not a copy, so its order and contents are what the rows
     * show.
     */
    private final List<AppTrafficInfo2> items;

    public AppSpeedAdapter(Context context, List<AppTrafficInfo2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every view below is rebound on each call, including the click
        // listener. A reused row therefore never keeps the previous app's data or click target.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_app_speed, parent, false);
        }
        final AppTrafficInfo2 item = items.get(position);
        PackageManager pm = context.getPackageManager();
        ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        try {
            // Falls back to the platform's default activity icon when the package can't be found,
            // e.g. an app removed since the list was built.
            icon.setImageDrawable(pm.getApplicationIcon(item.getpName()));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageDrawable(pm.getDefaultActivityIcon());
        }
        ((TextView) view.findViewById(R.id.app_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.app_down_speed)).setText("↓ " + item.getDownSpeed());
        ((TextView) view.findViewById(R.id.app_up_speed)).setText("↑ " + item.getUpSpeed());
        ((TextView) view.findViewById(R.id.app_size)).setText(item.getSize() > 0 ? FileSizeUtils.formatFileSize(context, item.getSize()) : "");
        ((TextView) view.findViewById(R.id.app_tcp)).setText(context.getString(R.string.tcp_connections,
                item.getTcpEstablishedCount(), item.getTcpListenCount()));
        Button ignore = (Button) view.findViewById(R.id.app_ignore);
        // An ignored app shows the "ignored" text with the button disabled, so the same row can't
        // save a second record for it.
        ignore.setText(item.isIgnoreApp() ? R.string.ignored_app : R.string.ignore_app);
        ignore.setEnabled(!item.isIgnoreApp());
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppRecordDao.saveItem receives the package name, wrapped in a PackageNameRecord
                // inside an AppEntry.
                PackageNameRecord record = new PackageNameRecord();
                record.setPackageName(item.getpName());
                AppEntry entry = new AppEntry();
                entry.setPackageInfo(record);
                new AppRecordDao().saveItem(entry);
                // The flag is set on the shared item before the redraw, so the rebind shows this
                // row as ignored and disabled.
                item.setIgnoreApp(true);
                notifyDataSetChanged();
                if (context instanceof IgnoreClickSource.OnIgnoreClickListener) {
                    ((IgnoreClickSource.OnIgnoreClickListener) context).onIgnoreButtonClick();
                }
            }
        });
        return view;
    }
}
