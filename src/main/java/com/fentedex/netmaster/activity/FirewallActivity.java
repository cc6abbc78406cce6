/*
 * Lists the apps in the BlockAppBean passed by getFirewallIntent, sorted by count with the largest
 * first. Each row shows the app's label and its count.
 */
package com.fentedex.netmaster.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentedex.netmaster.beans.BlockAppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import networkwif.antivirusi.security.R;

/** The firewall: the apps stopped while the screen was locked, with their counts, most first. */
public class FirewallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall);
        BlockAppBean bean = (BlockAppBean) getIntent().getSerializableExtra(ActivityNavigator.EXTRA_BLOCK_APPS);
        // The entries are copied into a list, because a map cannot be sorted. A missing bean
        // leaves the list empty, and the empty view shows.
        List<Map.Entry<String, Integer>> apps = new ArrayList<Map.Entry<String, Integer>>();
        if (bean != null) {
            apps.addAll(bean.getMap().entrySet());
        }
        Collections.sort(apps, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                // Comparing b to a gives descending order: counts 5, 12, 3 become 12, 5, 3.
                // Collections.sort is stable, so equal counts keep the map's iteration order.
                return b.getValue().compareTo(a.getValue());
            }
        });
        PackageManager pm = getPackageManager();
        List<String> rows = new ArrayList<String>();
        for (Map.Entry<String, Integer> app : apps) {
            CharSequence label = app.getKey();
            try {
                // The label is looked up per row at display time, so it follows the installed app.
                label = pm.getApplicationLabel(pm.getApplicationInfo(app.getKey(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since: the package name stands in for the label.
            }
            rows.add(getString(R.string.firewall_row, label, app.getValue()));
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
