/*
 * Edits the stored ignore list through AppRecordDao. It reads the saved package names into a set,
 * lists installed user apps as checkable rows, and writes each tap straight to the database.
 * Nothing is saved on back. The RESULT_OK reaches the caller under the request code of
 * toAppIgnoreList, after the changes are already stored.
 */
package com.fentedex.netmaster.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentedex.netmaster.database.AppEntry;
import com.fentedex.netmaster.database.AppRecordDao;
import com.fentedex.netmaster.database.PackageNameRecord;
import com.fentedex.netmaster.utils.AppUsageUtils;
import com.fentedex.netmaster.utils.CacheDirs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import networkwif.antivirusi.security.R;

/** The ignore list: installed user apps; checked = on the ignore list. Back returns RESULT_OK. */
public class AppIgnoreListActivity extends BaseActivity {
    /**
     * Package names in the adapter's order: entry i here belongs to label i, so a list position
     * maps straight to its package.
     */
    private final List<String> packages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ignore_list);
        final AppRecordDao dao = new AppRecordDao();
        // A set, so duplicate saved entries collapse and each installed package is looked up in
        // constant time.
        Set<String> ignored = new HashSet<String>();
        for (AppEntry entry : dao.findAllItems()) {
            ignored.add(entry.getPackageInfo().getPackageName());
        }
        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<String>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // As in a boost's list, this app and the packages a boost never stops are left out.
            if (info.applicationInfo != null && AppUsageUtils.isUserApp(info.packageName, this)
                    && !info.packageName.equals(getPackageName()) && !CacheDirs.excludedPackages.contains(info.packageName)) {
                packages.add(info.packageName);
                labels.add(info.applicationInfo.loadLabel(pm).toString());
            }
        }
        final ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // The check marks are set after the adapter is attached, so rows already on the ignore
        // list start checked.
        for (int i = 0; i < packages.size(); i++) {
            list.setItemChecked(i, ignored.contains(packages.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PackageNameRecord record = new PackageNameRecord();
                record.setPackageName(packages.get(position));
                // In multiple-choice mode the ListView toggles the row before this listener runs,
                // so isItemChecked gives the new state. Checked saves an AppEntry for the package.
                // Unchecked deletes the record by package name.
                if (list.isItemChecked(position)) {
                    AppEntry entry = new AppEntry();
                    entry.setPackageInfo(record);
                    dao.saveItem(entry);
                } else {
                    dao.deleteItem(record);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, or the caller
        // gets the default result.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
