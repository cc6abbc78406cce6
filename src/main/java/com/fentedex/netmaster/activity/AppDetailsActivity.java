/*
 * Shows one package's details in a single text view, and offers a static helper that opens any
 * screen with a package extra. onCreate looks up the package named by EXTRA_PACKAGE. It then fills
 * one string resource with the label, version name, first install date, APK file size, and the
 * received and sent byte counts of the package's uid.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fentedex.netmaster.utils.FileSizeUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import networkwif.antivirusi.security.R;

/** App details: label, version, install date, size, received and sent bytes of one package. */
public class AppDetailsActivity extends BaseActivity {

    /** Starts cls with the package; newTask starts it in a new task. */
    public static void openApp(Activity activity, String pkg, Class cls, boolean newTask) {
        // cls need not be this class: any screen that reads EXTRA_PACKAGE can be opened this way.
        Intent intent = new Intent(activity, cls).putExtra(ActivityNavigator.EXTRA_PACKAGE, pkg);
        activity.startActivity(ActivityNavigator.newTask(intent, newTask));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        TextView text = (TextView) findViewById(R.id.details_text);
        PackageManager pm = getPackageManager();
        PackageInfo info;
        // A package that cannot be found, for example one removed since the screen was asked for,
        // ends in the catch. The screen then shows only the not-found text.
        try {
            info = pm.getPackageInfo(getIntent().getStringExtra(ActivityNavigator.EXTRA_PACKAGE), 0);
        } catch (Exception e) {
            text.setText(R.string.app_not_found);
            return;
        }
        int uid = info.applicationInfo.uid;
        // The size is the length of the base APK file alone. It is 0 when sourceDir is null.
        long size = info.applicationInfo.sourceDir == null ? 0 : new File(info.applicationInfo.sourceDir).length();
        // The byte counters are read by uid, so packages that share a uid show the same numbers.
        // Math.max(0, ...) keeps a negative counter value out of the size formatter.
        text.setText(getString(R.string.app_details_text, info.applicationInfo.loadLabel(pm), info.versionName,
                DateFormat.getDateInstance().format(new Date(info.firstInstallTime)),
                FileSizeUtils.formatFileSize(this, size),
                FileSizeUtils.formatFileSize(this, Math.max(0, FileSizeUtils.getRxBytesManual(uid, true))),
                FileSizeUtils.formatFileSize(this, Math.max(0, FileSizeUtils.getTxBytesManual(uid, true)))));
    }
}
