/*
 * Shows live per-app and device-wide network speed, plus the footer controls that turn network
 * protection on and off. While the screen is resumed, SpeedMonitorThread samples per-uid byte
 * counters about once a second for the apps in appItems. refreshRunningApps rebuilds that list
 * from running processes and services. Each pass posts the first four sorted items to the main
 * thread, where updateSpeedDisplay compares their summed speed with TrafficStats device totals,
 * credits any excess to the first row and writes the header text. appItems and topSpeedItems are
 * shared by the sampling thread and the main thread under the activity's monitor.
 */
package com.fentedex.netmaster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.netmaster.adapter.AppSpeedAdapter;
import com.fentedex.netmaster.dialog.IgnoreClickSource;
import com.fentedex.netmaster.dialog.UsageAccessDialog;
import com.fentedex.netmaster.beans.AppTrafficInfo2;
import com.fentedex.netmaster.database.AppEntry;
import com.fentedex.netmaster.database.AppRecordDao;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventNetworkProtectingChanged;
import com.fentedex.netmaster.eventbus.message.EventPoster;
import com.fentedex.netmaster.eventbus.message.EventTrafficReports;
import com.fentedex.netmaster.manager.AdManager;
import com.fentedex.netmaster.manager.DensityUtils;
import com.fentedex.netmaster.manager.FlowPrefs;
import com.fentedex.netmaster.manager.NetworkUtils;
import com.fentedex.netmaster.manager.TcpConnectionManager;
import com.fentedex.netmaster.service.PowerAccessibilityService;
import com.fentedex.netmaster.utils.AdIdHelper;
import com.fentedex.netmaster.utils.AppNameUtils;
import com.fentedex.netmaster.utils.AppUsageUtils;
import com.fentedex.netmaster.utils.CacheDirs;
import com.fentedex.netmaster.utils.FileSizeUtils;
import com.fentedex.netmaster.utils.LayoutDirectionUtil;
import com.fentedex.netmaster.utils.StatusBarUtil;
import com.fentedex.netmaster.view.AccessibilityTipDialog;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.RedTipTextView;

import de.greenrobot.event.EventBus;
import networkwif.antivirusi.security.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as click listener for the footer and title buttons, and as an ignore-click
 * listener whose callback forces a rebuild of the running-app list.
 */
public class NetworkSpeedActivity extends BaseActivity implements View.OnClickListener, IgnoreClickSource.OnIgnoreClickListener {
    private ActivityManager activityManager;
    /**
     * Adapter data: the first four items or fewer of the last sampling pass. It is cleared and
     * refilled on the main thread under the activity's lock, and updateSpeedDisplay and
     * refreshRunningApps also change speeds and flags on its items.
     */
    List<AppTrafficInfo2> topSpeedItems;
    /**
     * Every running, non-excluded installed app being sampled. refreshRunningApps rebuilds it and
     * the sampling thread reads it, both while holding the activity's monitor.
     */
    private List<AppTrafficInfo2> appItems;
    private List<PackageInfo> installedPackages;
    private WifiManager wifiManager;
    private PackageManager packageManager;
    private AppSpeedAdapter adapter;
    /**
     * Gate for the sampling loop. It is set true in onResume before the thread starts and false in
     * onPause, which makes the loop exit at its next check.
     */
    private boolean resumed = false;
    /**
     * Number of running processes plus running services seen at the last rebuild. An unforced
     * refresh is skipped while this sum stays the same.
     */
    private int lastProcessCount;
    private RedTipTextView cleanHistoryView;
    private TextView protectButtonText;
    private TextView closeProtectButton;
    private LinearLayout protectButtonLayout;
    private LinearLayout cleanHistoryLayout;
    IgnoreClickSource ignoreClickSource;
    private ProgressBar progressBar;
    /**
     * Reflected getPackageSizeInfo. It stays null when the lookup fails, and setPackageSize then
     * skips the size query.
     */
    private Method packageSizeMethod;
    /**
     * Read from the "support" preference (default true) and passed to every per-uid byte read.
     */
    private boolean supportEnabled;
    private Handler handler;
    private TextView networkNameText;
    private TextView uploadSpeedNumText;
    private TextView downloadSpeedNumText;
    private TextView uploadSpeedUnitText;
    private TextView downloadSpeedUnitText;
    private View sizeChangeLayout;
    private ListView listView;
    private View footerView;
    private TextView stateText;
    private TextView gettingSpeedText;
    private View uploadImage;
    private View downloadImage;
    private SpeedMonitorThread speedThread;
    /**
     * Formatted zero-byte string built in onCreate and passed to each formatFileSize call. The
     * default "0" applies only before onCreate sets it.
     */
    private String byteSuffixValue = "0";
    /**
     * Holds the sum of per-app download speeds, in bytes per second, from one sampling pass.
     * updateSpeedDisplay compares it with the device speed and then zeroes it.
     */
    private long downloadBytesTotal;
    private long uploadBytesTotal;
    /**
     * Time of the last TCP connection reload, used to limit reloads to one per 10 seconds.
     */
    long lastTcpReloadTime = 0;
    /**
     * Device-wide byte counters and time of the last header sample, which updateSpeedDisplay uses
     * for its next speed calculation.
     */
    private long lastRxBytes;
    private long lastTxBytes;
    private long lastSampleTime;
    private AdManager adManager;
    LinearLayout nativeAdContainer;

    /**
     * Background sampler started from onResume. Each pass measures speeds, triggers an unforced
     * refresh and posts the UI update, then sleeps so that passes run about once a second.
     */
    private final class SpeedMonitorThread extends Thread {
        private SpeedMonitorThread() {

        }

        public final void run() {
            try {
                while (true) {
                    // Checked at the top of every pass, so after onPause the thread finishes its
                    // current pass and sleep before it ends.
                    if (!NetworkSpeedActivity.this.resumed || NetworkSpeedActivity.this.isFinishing()) {
                        break;
                    }
                    long now = System.currentTimeMillis();
                        // Items measured in this pass are collected here, so sorting and posting
                        // happen after the lock is released.
                        List<AppTrafficInfo2> sortedItems = new ArrayList<>();
                        long passDown = 0, passUp = 0;

                        // Holds the lock of refreshRunningApps, which rebuilds appItems from the
                        // main thread too.
                        synchronized (NetworkSpeedActivity.this) {
                        for (int i = 0; i < appItems.size(); i++) {
                            AppTrafficInfo2 tmp = appItems.get(i);

                            // Elapsed milliseconds since this item's previous reading. A zero
                            // interval is skipped to avoid dividing by zero, and the item is then
                            // left out of this pass.
                            long time = System.currentTimeMillis() - tmp.getLastRefreshTime();
                            if (time != 0) {
                                long currentRx = FileSizeUtils.getRxBytesManual(tmp.getUid(), supportEnabled);
                                long diffRx = currentRx - tmp.getLastDownData();
                                // Bytes per second: for example, 50,000 new bytes over a 500 ms
                                // interval gives 50,000 * 1000 / 500 = 100,000.
                                long rxspeed = diffRx * 1000 / time;
                                tmp.setDownSpeed(FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, rxspeed, byteSuffixValue) + "/s");
                                tmp.setDownSpeedLong(rxspeed);
                                long currentTx = FileSizeUtils.getTxBytesManual(tmp.getUid(), supportEnabled);

                                long diffTx = currentTx - tmp.getLastUpData();

                                long txspeed = diffTx * 1000 / time;
                                tmp.setUpSpeed(FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, txspeed, byteSuffixValue) + "/s");
                                tmp.setUpSpeedLong(txspeed);
                                // Stores the new baseline, so the next pass measures only bytes
                                // that arrive after this reading.
                                tmp.setLastRefreshTime(System.currentTimeMillis());
                                tmp.setLastDownData(currentRx);
                                tmp.setLastUpData(currentTx);
                                sortedItems.add(tmp);
                                // These hold the summed per-app speeds for this pass. The posted
                                // update hands them to updateSpeedDisplay, which compares them
                                // with the device-wide speed and then resets both to zero.
                                passDown += tmp.getDownSpeedLong();
                                passUp += tmp.getUpSpeedLong();
                            }
                        }
                        }
                        // Copied into finals so the posted Runnable sees this pass's sums.
                        final long passDownTotal = passDown, passUpTotal = passUp;
                        // Ordered by AppTrafficInfo2's own compareTo; the first four of this order
                        // become the visible rows.
                        Collections.sort(sortedItems);
                        // Runs after the lock above is released. It takes the same lock itself and
                        // rebuilds appItems only when the process and service count changed.
                        refreshRunningApps(false);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (NetworkSpeedActivity.this) {
                                topSpeedItems.clear();
                                // Keeps four rows at most: with 6 sorted items, entries 0 to 3 are
                                // copied; with 2 items, both are copied.
                                if ( sortedItems.size() >= 4) {
                                    for (int i = 0; i < 4; i++) {
                                        topSpeedItems.add(sortedItems.get(i));
                                    }
                                } else {
                                    for (int i = 0; i < sortedItems.size(); i++) {
                                        topSpeedItems.add(sortedItems.get(i));
                                    }
                                }
                                }
                                // Handing over the pass sums right before updateSpeedDisplay lets
                                // it compare the per-app speed with the device-wide speed for the
                                // same moment.
                                downloadBytesTotal = passDownTotal;
                                uploadBytesTotal = passUpTotal;
                                updateSpeedDisplay();
                                // The footer and adapter are attached only once, when the first
                                // rows arrive, because older ListView versions need the footer
                                // added before setAdapter. Later passes only notify the adapter.
                                if (topSpeedItems.size() != 0 && listView.getFooterViewsCount() == 0) {
                                    listView.addFooterView(footerView);
                                    listView.setAdapter(adapter);
                                    gettingSpeedText.setVisibility(View.GONE);
                                } else {
                                    // Reached when there are no rows or the footer is already
                                    // attached.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });

                        // While no rows are shown, the next pass starts after 20 ms so the list
                        // fills quickly. Otherwise the thread sleeps for the rest of one second;
                        // for example, a 300 ms pass sleeps 700 ms. A pass that takes a second or
                        // more starts the next one at once.
                        if ((System.currentTimeMillis() - now) < 1000) {
                            if (topSpeedItems.size() == 0) {
                                Thread.sleep(20);

                            } else {
                                Thread.sleep(Math.max(0, 1000 - (System.currentTimeMillis() - now)));
                            }
                        }
                }
                // Cleared when the loop ends, so a later thread starts without stale sums.
                uploadBytesTotal = 0;
                downloadBytesTotal = 0;
            } catch (InterruptedException e) {
                // An interrupt ends the thread, and onResume starts a new one once this one is no
                // longer alive.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread after each pass, using TrafficStats device deltas over the time
     * since the last call. Each direction shows the larger of the device speed and the per-app
     * sum, and any excess of the device speed is added to the first row. Example: device download
     * 300 KB/s, per-app sum 250 KB/s, first row 120 KB/s; the header shows 300 KB/s and the first
     * row becomes 170 KB/s.
     */
    private void updateSpeedDisplay() {
        String rx ;
        String tx ;

        long currentTx = TrafficStats.getTotalTxBytes();
        long currentRx = TrafficStats.getTotalRxBytes();
        long time = System.currentTimeMillis() - lastSampleTime;
        if (time != 0) {
            long diffRx = currentRx - lastRxBytes;

            long rxspeed = diffRx * 1000 / time;
            if (rxspeed > downloadBytesTotal) {
                // Traffic not attributed to any listed app is added to the top item
                if (topSpeedItems.size() > 0) {
                    topSpeedItems.get(0).setDownSpeedLong(topSpeedItems.get(0).getDownSpeedLong() + rxspeed - downloadBytesTotal);
                    topSpeedItems.get(0).setDownSpeed(FileSizeUtils.formatFileSize(this, topSpeedItems.get(0).getDownSpeedLong(), byteSuffixValue) + "/s");
                }
                rx = FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, rxspeed , byteSuffixValue);
            }else{
                // When the apps account for as much traffic as the device or more, the header
                // shows the per-app sum instead of the smaller device figure.
                rx = FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, downloadBytesTotal , byteSuffixValue);
            }
            long diffTx = currentTx - lastTxBytes;

            long txspeed = diffTx * 1000 / time;
            if (txspeed > uploadBytesTotal) {
                if (topSpeedItems.size() > 0) {
                    topSpeedItems.get(0).setUpSpeedLong(topSpeedItems.get(0).getUpSpeedLong() + txspeed - uploadBytesTotal);
                    topSpeedItems.get(0).setUpSpeed(FileSizeUtils.formatFileSize(this, topSpeedItems.get(0).getUpSpeedLong(), byteSuffixValue) + "/s");
                }
                tx = FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, txspeed , byteSuffixValue);
            } else {
                tx = FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, uploadBytesTotal , byteSuffixValue);
            }
            uploadSpeedNumText.setText(tx + "/s");
            downloadSpeedNumText.setText(rx  +"/s" );
            // Baselines move and pass sums are zeroed only for a non-zero interval. With a zero
            // interval the previous text stays and the sums carry over.
            lastSampleTime = System.currentTimeMillis();
            lastRxBytes = currentRx;
            lastTxBytes = currentTx;
            uploadBytesTotal = 0;
            downloadBytesTotal = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_speed);
        new FlowPrefs(this).setLong("networkProtectEntryTime", System.currentTimeMillis());
        StatusBarUtil.translucentStatusBar(this);

        packageManager = getPackageManager();
        sizeChangeLayout = findViewById(R.id.sizeChangeLinearLayout);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        networkNameText = (TextView) findViewById(R.id.network_name);
        downloadSpeedNumText = (TextView) findViewById(R.id.network_speed_num);
        uploadSpeedNumText = (TextView) findViewById(R.id.network_upload_speed_num);
        downloadSpeedUnitText = (TextView) findViewById(R.id.network_speed_company);
        uploadSpeedUnitText = (TextView) findViewById(R.id.network_upload_speed_company);
        listView = (ListView) findViewById(R.id.listview);
        // Inflated without a parent and attached to the list only once the first speed rows
        // appear, so its buttons are looked up on it rather than on the activity.
        footerView = LayoutInflater.from(this).inflate(
                R.layout.network_speed_footer_view, null);
        stateText = (TextView) findViewById(R.id.state_text);
        protectButtonText = (TextView) footerView.findViewById(R.id.btn_open_protable);
        protectButtonLayout = (LinearLayout) footerView.findViewById(R.id.btn_open_protable_layout);
        progressBar = (ProgressBar) footerView.findViewById(R.id.title_progressBar);
        cleanHistoryView = (RedTipTextView) footerView.findViewById(R.id.view_clean_history);
        cleanHistoryLayout = (LinearLayout) footerView.findViewById(R.id.view_clean_history_layout);
        closeProtectButton = (TextView) footerView.findViewById(R.id.colose_protect);
        gettingSpeedText = (TextView) findViewById(R.id.getting_speed);
        downloadImage = findViewById(R.id.img_download);
        uploadImage = findViewById(R.id.img_upload);
        // Created on the main thread, so Runnables posted from the sampling thread and from
        // refreshRunningApps run on the main thread.
        handler = new Handler();
        // For a reversed layout direction, the image and number margins are reassigned with 72 dp
        // values.
        if (LayoutDirectionUtil.isLayoutReverse(this)) {
            LinearLayout.LayoutParams downloadImageParams = (LinearLayout.LayoutParams) downloadImage.getLayoutParams();
            downloadImageParams.rightMargin = DensityUtils.dp2Px(72);
            downloadImage.setLayoutParams(downloadImageParams);
            LinearLayout.LayoutParams downloadSpeedNumTextParams = (LinearLayout.LayoutParams) downloadSpeedNumText.getLayoutParams();
            downloadSpeedNumTextParams.leftMargin = 0;
            downloadSpeedNumText.setLayoutParams(downloadSpeedNumTextParams);

            LinearLayout.LayoutParams uploadSpeedNumTextParams = (LinearLayout.LayoutParams) uploadSpeedNumText.getLayoutParams();
            uploadSpeedNumTextParams.leftMargin = DensityUtils.dp2Px(72);
            uploadSpeedNumTextParams.rightMargin = 0;
            uploadSpeedNumText.setLayoutParams(uploadSpeedNumTextParams);
        }
        supportEnabled = new FlowPrefs(this).getBoolean("support", true);
        // Built from the fileSizeSuffix resource, a locale-formatted 0 and the short byte unit.
        byteSuffixValue = getResources().getString(R.string.fileSizeSuffix, AppNameUtils.formatNumber(this, 0.0F), getString(R.string.byteShort));
        // Both lists exist before the adapter is made and before onResume starts the sampler,
        // which reads appItems at once. The first unforced refresh rebuilds appItems because
        // lastProcessCount starts at 0.
        topSpeedItems = new ArrayList<>();
        appItems = new ArrayList<AppTrafficInfo2>();
        activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        adapter = new AppSpeedAdapter(this, topSpeedItems);


        try {
            // getPackageSizeInfo is a hidden API, so it is looked up reflectively
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                packageSizeMethod = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, int.class,
                        IPackageStatsObserver.class);
            } else {
                packageSizeMethod = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
            }

        } catch (Exception e) {
            // A failed lookup is only logged, and the screen then works without package sizes.
            e.printStackTrace();
        }
        // Initial footer state: 0 shows the enabled layout, 2 shows the enable button.
        boolean isEnabled = AppUsageUtils.isNetworkProtectEnabled(this);
        updateProtectView(isEnabled ? 0 : 2);
        updateProtectStatusText(isEnabled);
        stateText.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = view.getTag(R.id.h);
                // A view tagged with a Class opens that class. An app row opens details for
                // the tapped app; the footer opens nothing.
                if (obj != null && obj instanceof Class) {
                    AppDetailsActivity.openApp(NetworkSpeedActivity.this, "", (Class) obj, true);
                } else if (position < topSpeedItems.size()) {
                    AppDetailsActivity.openApp(NetworkSpeedActivity.this, topSpeedItems.get(position).getpName(), AppDetailsActivity.class, false);
                }
            }
        });

        protectButtonLayout.setOnClickListener(this);
        cleanHistoryView.setOnClickListener(this);
        findViewById(R.id.battery_saver_titleimg_add).setOnClickListener(this);
        closeProtectButton.setOnClickListener(this);
        ((ActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(new ActionBar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                onBackPressed();
            }
        });
        // Ads use the speed header layout as header view, and both load callbacks do nothing.
        adManager = new AdManager();
        adManager.activity = this;
        adManager.context = this;
        adManager.isAdmob = false;
        AdIdHelper.setAdId(adManager, "REAL_SPEED");
        adManager.facebookLayoutId = R.layout.facebook_listview_ad;
        adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
        adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
        adManager.headerView = sizeChangeLayout;
        adManager.setCallback(new AdManager.AdCallback() {
            @Override
            public void onLoadedSuccess(int adType) {

            }

            @Override
            public void onLoadedFailed(int adType) {

            }
        });
        adManager.initAd();

        // greenrobot EventBus throws if the same subscriber registers twice, hence this check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventPoster.postRemote(new EventTrafficReports(false), true);
        // The connection type comes from the last sticky event, so the network name shows at once
        // instead of waiting for the next change.
        EventConnectionTypeChanged eventConnectionTypeChanged = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
        if (eventConnectionTypeChanged != null) {
            setNetworkState(eventConnectionTypeChanged.connectionType, eventConnectionTypeChanged.networkName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the thread starts, because its loop exits immediately while resumed is false.
        this.resumed = true;
        // A thread from an earlier resume that is still in its last pass or sleep counts as alive,
        // so no second sampler starts. Since resumed is true again, that thread keeps running.
        if (speedThread == null || !speedThread.isAlive()) {
            speedThread = new SpeedMonitorThread();
            speedThread.start();
        }
        adManager.refreshAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sampler sees this at its next check and exits, and the list keeps its last data.
        this.resumed = false;
    }

    @Override
    public void onBackPressed() {
        // When the screen was entered from the toolbar, the main screen is opened before this one
        // closes.
        if (isEnterToolsbar()) {
            ActivityNavigator.toMain(this, 0);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battery_saver_titleimg_add:
                // Request code 100 comes back through onActivityResult, which forces a rebuild so
                // ignore flags match the edited list.
                ActivityNavigator.toAppIgnoreList(this, 100);
                return;
            case R.id.btn_open_protable_layout:
                // Protection turns on directly when usage access is granted, or on Lollipop and
                // later when the device has no usage access settings screen. Otherwise the usage
                // access dialog is shown.
                if (AppUsageUtils.isUsageStatsPermissionGranted(this) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppUsageUtils.hasUsageAccessSetting(this))) {
                    toggleNetworkProtect(true);
                } else {

                    // The dialog is created once, with a listener that opens the settings page,
                    // and reused on later taps.
                    if (usageAccessDialog == null) {
                        usageAccessDialog = new UsageAccessDialog(this);
                        usageAccessDialog.setListener(new UsageAccessDialog.OpenSettingsListener() {
                            @Override
                            public void openSystemSettings() {
                                showUsageAccessDialog();
                            }
                        });
                        usageAccessDialog.show();
                    } else {
                        usageAccessDialog.show();
                    }
                }
                break;
            case R.id.view_clean_history:
                ActivityNavigator.toCleanHistory(this);
                break;
            case R.id.colose_protect:
                // Turning off broadcasts action_protect_change with protectChange false, matching
                // the broadcast onActivityResult sends when it enables protection.
                Intent intent = new Intent("action_protect_change");
                intent.putExtra("protectChange", false);
                this.sendBroadcast(intent);
                toggleNetworkProtect(false);
                break;
        }
    }

    /**
     * Persists the new state and shows the transitional footer (1 opening, 3 closing). After 1000
     * ms for on or 500 ms for off it shows the settled state (0 or 2), and the change is announced
     * through EventPoster both locally and remotely.
     */
    private void toggleNetworkProtect(final boolean isEnabled) {
        AppUsageUtils.setNetworkProtectStatus(this, isEnabled);
        updateProtectView(isEnabled ? 1 : 3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProtectView(isEnabled ? 0 : 2);
            }
        }, isEnabled?1000:500);
        EventPoster.postRemoteAndLocal(new EventNetworkProtectingChanged(isEnabled), false);
    }

    @Override
    public void onIgnoreButtonClick() {
        // Forced, so the list is rebuilt even when the running process count is unchanged.
        refreshRunningApps(true);
    }

    /**
     * Synchronized on the activity, the same monitor that guards the sampler's read of appItems
     * and the main thread's refill of topSpeedItems. The sampler calls it unforced each pass; the
     * main thread calls it forced after ignore changes. Rebuilt items get fresh baselines, so
     * their next speed covers only traffic after the rebuild.
     */
    private synchronized void refreshRunningApps(boolean refresh) {
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        // At most 500 running services are listed.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(500);

        // Without a forced refresh, only rebuild when the set of running processes changed
        if (!refresh && (procList == null || serviceList == null || (procList.size() + serviceList.size()) == lastProcessCount)) return;
        long now = System.currentTimeMillis();
        // Throttles the TCP table reload: with the last reload at t=0, calls at 4 s and 9 s reuse
        // it, and the first call after 10 s reloads it.
        if ((now - lastTcpReloadTime) > 10000) {
            TcpConnectionManager.getInstance(getApplicationContext()).reloadActiveTcpConnections();
            lastTcpReloadTime = now;
        }
        // The package list is fetched under a class-wide lock. If the fetch throws, the method
        // returns before touching appItems or lastProcessCount, so the old list stays sampled and
        // the next unforced call tries again.
        synchronized (NetworkSpeedActivity.class) {
            try {
                installedPackages = packageManager.getInstalledPackages(0);
            } catch (Exception e) {
                return;
            }
        }
        AppTrafficInfo2 item;
        final List<AppEntry> ignoredApps = new AppRecordDao().findAllItems();
        // Used as a set of ignored package names.
        HashMap<String, String> ignorePkgs = new HashMap<>();


        for (AppEntry app : ignoredApps) {
            String pkgName = app.getPackageInfo().getPackageName();
            ignorePkgs.put(pkgName, pkgName);
        }
        // Ignore flags on the visible rows are updated first and the adapter is notified on the
        // main thread, so an ignore change shows before the next pass replaces the rows.
        for (int i = 0; i < topSpeedItems.size(); i++) {
            item = topSpeedItems.get(i);
            String pkgName = item.getpName();
            if (ignorePkgs.containsKey(pkgName)) {
                item.setIgnoreApp(true);
            } else {
                item.setIgnoreApp(false);
            }
        }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });


        // Recorded before the rebuild. With 12 processes and 30 services, later unforced calls
        // return early until the sum differs from 42.
        lastProcessCount = procList.size() + serviceList.size();
        appItems.clear();
        // Keys are process names and service package names; values are only tested for null. A
        // package is sampled only when its name equals one of these keys.
        Map<String, Object> installInfo = new HashMap<String, Object>();
        for (int i = 0; i < procList.size(); i++) {
            installInfo.put(procList.get(i).processName, procList.get(i));
        }
        for (int i = 0; i < serviceList.size(); i++) {
            installInfo.put(serviceList.get(i).service.getPackageName(), serviceList.get(i));
        }
        for (PackageInfo pInfo : installedPackages) {
            if (installInfo.get(pInfo.packageName) == null) {
                continue;
            }
            if (CacheDirs.excludedPackages.contains(pInfo.packageName)) continue;
            item = new AppTrafficInfo2();
            item.setName(pInfo.applicationInfo.loadLabel(packageManager) + "");
            item.setVersion(pInfo.versionName);
            item.setDate(pInfo.firstInstallTime);
            item.setSystemApp((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            item.setpName(pInfo.packageName);
            item.setUid(pInfo.applicationInfo.uid);
            // May return before the size is known. The size then comes from the stats callback on
            // another thread, or directly from the cache.
            setPackageSize(item.getpName(), item, packageManager);

            // Baselines are read now, so the first sampling pass measures from this moment.
            item.setLastDownData(FileSizeUtils.getRxBytesManual(pInfo.applicationInfo.uid, supportEnabled));
            item.setLastUpData(FileSizeUtils.getTxBytesManual(pInfo.applicationInfo.uid, supportEnabled));
            item.setLastRefreshTime(System.currentTimeMillis());
            item.setTcpEstablishedCount(TcpConnectionManager.getInstance(getApplicationContext()).getTcpConnections(item.getpName(), TcpConnectionManager.STATE_ESTABLISHED));
            item.setTcpListenCount(TcpConnectionManager.getInstance(getApplicationContext()).getTcpConnections(item.getpName(), TcpConnectionManager.STATE_LISTEN));

            if (ignorePkgs.containsKey(pInfo.packageName)) {
                item.setIgnoreApp(true);
            } else {
                item.setIgnoreApp(false);
            }
            // Gives an item with traffic but no counted TCP connection a count of one.
            if (item.getDownSpeedLong() + item.getUpSpeedLong() > 0 && item.getTcpEstablishedCount() + item.getTcpListenCount() <= 0) {
                item.setTcpEstablishedCount(1);
            }

            appItems.add(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered here rather than in onPause, so connection events keep updating the name
        // while the screen is paused.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps a connection type code to the title text. Three codes build a mobile label from the
     * operator name, or from a generic mobile-network string when the name is empty. One code
     * reads the current Wi-Fi SSID with quotes removed, one shows the no-network string, and any
     * other code clears the title.
     */
    public void setNetworkState(int state, String simOperatorName) {
        String networkName = "";
        switch (state) {

            case 8193:
                if (!TextUtils.isEmpty(simOperatorName)) {
                    networkName = simOperatorName + " " + getString(R.string.network_2g);
                } else {
                    networkName = getString(R.string.network_2g) + " " + getString(R.string.tools_bar_mobile_network);
                }
                break;
            case 8194:
                if (!TextUtils.isEmpty(simOperatorName)) {
                    networkName = simOperatorName + " " + getString(R.string.network_3g2);
                } else {
                    networkName = getString(R.string.network_3g2) + " " + getString(R.string.tools_bar_mobile_network);
                }
                break;
            case 8196:
                if (!TextUtils.isEmpty(simOperatorName)) {
                    networkName = simOperatorName + " " + getString(R.string.network_4g);
                } else {
                    networkName = getString(R.string.network_4g) + " " + getString(R.string.tools_bar_mobile_network);
                }
                break;
            case 4096:

                // The name passed in is not used for this case; the SSID comes from WifiManager.
                networkName = NetworkUtils.removeQuotedString(wifiManager.getConnectionInfo().getSSID());
                break;
            case 268435458:
                networkName = getString(R.string.no_networks);
                break;
        }

        networkNameText.setText(networkName);
    }

    /**
     * greenrobot EventBus delivers onEventMainThread callbacks on the main thread, so the view is
     * updated directly.
     */
    public void onEventMainThread(EventConnectionTypeChanged event) {
        setNetworkState(event.connectionType, event.networkName);
    }

    /**
     * Opens the usage access settings page. The accessibility tip is shown only when that page
     * opened, and any failure while showing it is ignored. The dialog listener that calls this
     * discards the result.
     */
    private boolean showUsageAccessDialog() {
        boolean isSettingPage = PowerAccessibilityService.showUsageAccessSettings(this);
        if (isSettingPage) {
            try {
                AccessibilityTipDialog.newInstance(this).show();
            } catch (Exception e) {

            }
        }
        return isSettingPage;
    }

    /**
     * Receives the asynchronous size result for one item. A nonzero total is cached by package
     * name, so later rebuilds set the size without a new query; a zero total is applied but not
     * cached, so it is queried again next time.
     */
    final class PackageStatsCallback extends IPackageStatsObserver.Stub {
        public AppTrafficInfo2 item = null;

        public PackageStatsCallback(AppTrafficInfo2 item) {
            this.item = item;
        }

        @SuppressLint("NewApi")
        @Override
        public final void onGetStatsCompleted(PackageStats pStats, boolean isSuccess)

                throws RemoteException {

            long cacheSize = pStats.cacheSize;

            long dataSize = pStats.dataSize;

            long codeSize = pStats.codeSize;
            // Internal cache, data and code sizes; from Ice Cream Sandwich on, the five external
            // sizes are added too.
            long totalSize = cacheSize + dataSize + codeSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                long externalCodeSize = pStats.externalCodeSize;

                long externalDataSize = pStats.externalDataSize;

                long externalCacheSize = pStats.externalCacheSize;
                long externalMediaSize = pStats.externalMediaSize;
                long externalObbSize = pStats.externalObbSize;
                totalSize = totalSize + externalCodeSize + externalCacheSize + externalDataSize + externalMediaSize + externalObbSize;
            }
            if (totalSize != 0) {
                packageSizeCache.put(item.getpName(), totalSize);
            }
            item.setSize(totalSize);
        }
    }

    /**
     * Synchronized because the stats callback writes it from a binder thread while
     * refreshRunningApps reads it.
     */
    Map<String, Long> packageSizeCache = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Sets the size from the cache when present; otherwise it starts the reflected query, passing
     * a user id argument from API 17 on, and returns before the result arrives. Nothing happens
     * when the package name or reflected method is null, and invocation errors are only logged.
     */
    public void setPackageSize(String pkgName, AppTrafficInfo2 item, PackageManager pm) {

        Long size = packageSizeCache.get(pkgName);
        if (size != null) {
            item.setSize(size);
        } else {
            try {
                if (pkgName != null && packageSizeMethod != null) {
                    // From API 17 the second argument is the user id derived from the process uid
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        packageSizeMethod.invoke(pm, pkgName, android.os.Process.myUid() / 100000, new PackageStatsCallback(item));
                    } else {
                        packageSizeMethod.invoke(pm, pkgName, new PackageStatsCallback(item));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private UsageAccessDialog usageAccessDialog;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4436:
                boolean isAllowed = AppUsageUtils.isUsageStatsPermissionGranted(this);
                if (isAllowed) {
                    Intent intent = new Intent("action_protect_change");
                    intent.putExtra("protectChange", true);
                    this.sendBroadcast(intent);
                    toggleNetworkProtect(true);
                } else {
                    toggleNetworkProtect(false);
                }
                break;
            case 100:
                refreshRunningApps(true);
                break;
        }
    }

    /**
     * Footer states: 0 means protection is on, showing the clean-history entry and hiding the
     * button. 1 (opening) and 3 (closing) show a gray, non-clickable button with a spinner. 2
     * means protection is off, with an orange clickable button. States 0 and 2 also update the
     * header status text, and other values change nothing.
     */
    private void updateProtectView(int status) {
        switch (status) {
            case 0:
                cleanHistoryLayout.setVisibility(View.VISIBLE);
                protectButtonLayout.setVisibility(View.GONE);
                protectButtonLayout.setClickable(true);
                updateProtectStatusText(true);
                break;
            case 1:
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                protectButtonText.setText(R.string.opening_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_gray2_bg);
                protectButtonLayout.setClickable(false);
                break;
            case 2:
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                protectButtonLayout.setClickable(true);
                protectButtonText.setText(R.string.open_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_orange_bg);
                updateProtectStatusText(false);
                break;
            case 3:
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                protectButtonText.setText(R.string.closing_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_gray2_bg);
                protectButtonLayout.setClickable(false);
                break;
        }
    }

    /**
     * Shows green protecting text when enabled and yellow not-protected text otherwise.
     */
    private void updateProtectStatusText(boolean isEnabled) {
        if (isEnabled) {
            stateText.setText(R.string.tools_bar_protecting);
            stateText.setTextColor(getResources().getColor(R.color.toolbar_green_color));
        } else {
            stateText.setText(R.string.tools_bar_notprotected);
            stateText.setTextColor(getResources().getColor(R.color.protect_yellow_color));
        }
    }
}
