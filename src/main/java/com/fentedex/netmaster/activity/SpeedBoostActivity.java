/*
 * Scans for apps using the network and lets the user stop the checked ones with animations,
 * optionally freeing system cache, before handing off to a result screen. A background thread
 * fills appList (or builds it from the pushed package map in push mode) and posts message 1 to
 * uiHandler, which binds sectionAdapter, fills the speed gauge and, once the loading view is gone,
 * expands the header. A second thread, statsThread, sums package cache sizes through reflective
 * callbacks that report back with messages 3 and 4. A button then calls startBoost, which copies
 * the checked apps into selectedApps and either hands them to BoostManager or stops them one by
 * one every 200 ms on the main thread. The chain then continues through showNextOptimizeItem or
 * endAnimation, both of which end in finishWithResult.
 */
package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.adapter.CleanListAdapter;
import com.fentedex.netmaster.adapter.PinnedSectionAdapter;
import com.fentedex.netmaster.dialog.AccessibilityGuideDialog;
import com.fentedex.netmaster.dialog.MiuiPopupDialog;
import com.fentedex.netmaster.beans.AppTrafficInfo;
import com.fentedex.netmaster.dao.DaoHolder;
import com.fentedex.netmaster.database.AppEntry;
import com.fentedex.netmaster.database.AppRecordDao;
import com.fentedex.netmaster.database.DaoFactory;
import com.fentedex.netmaster.database.HistoryRecord;
import com.fentedex.netmaster.database.HistoryRecordDao;
import com.fentedex.netmaster.database.PackageNameRecord;
import com.fentedex.netmaster.domain.BoostItem;
import com.fentedex.netmaster.eventbus.message.EventBoostApps;
import com.fentedex.netmaster.eventbus.message.EventPoster;
import com.fentedex.netmaster.manager.BoostManager;
import com.fentedex.netmaster.manager.BoostSettings;
import com.fentedex.netmaster.manager.DensityUtils;
import com.fentedex.netmaster.manager.FlowPrefs;
import com.fentedex.netmaster.service.PowerAccessibilityService;
import com.fentedex.netmaster.utils.AppNameUtils;
import com.fentedex.netmaster.utils.AppPrefs;
import com.fentedex.netmaster.utils.AppUsageUtils;
import com.fentedex.netmaster.utils.CacheDirs;
import com.fentedex.netmaster.utils.FileSizeUtils;
import com.fentedex.netmaster.utils.MiuiUtils;
import com.fentedex.netmaster.utils.RunningAppHelper;
import com.fentedex.netmaster.utils.StatusBarUtil;
import com.fentedex.netmaster.view.AccessibilityTipDialog;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.BatteryProgressBar;
import com.fentedex.netmaster.view.PinnedHeaderListView;
import com.fentedex.netmaster.view.PullToScaleLayout;
import com.fentedex.netmaster.view.SpeedBoostCleanRote;
import com.fentedex.netmaster.view.SpeedBoostView;
import com.fentedex.netmaster.view.WifiWaveView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import networkwif.antivirusi.security.R;

/**
 * Main-thread UI state and background scan state live together in these fields, and the threads
 * write several of them (appList, totalCleanSize, cacheSizeTotal) without locks except in the
 * stats callback.
 */
public class SpeedBoostActivity extends BaseActivity implements View.OnClickListener, MiuiPopupDialog.PopupPermissionListener {
  /**
   * Wall-clock time of the last boost in which every listed app was checked outside push mode; it
   * stays zero until such a boost starts.
   */
  public static long boostTime = 0;
  /**
   * Passed unchanged to BoostManager; nothing in this class assigns it a value other than zero.
   */
  private int boostMode        = 0;
  private DaoHolder.TrafficDbHelper trafficDbHelper;
  /**
   * Sum of rxBytes over the scanned apps, plus a fixed 50 MiB when the system cache box is checked
   * at display time; it feeds AppNameUtils.computeSpeedImprove for the gauge percentage.
   */
  private long     totalCleanSize = 0;
  private ListView cleanListView;
  /**
   * Set once message 2 has started the header expansion; the drag listener needs it before it will
   * collapse the header again.
   */
  boolean  listHeadExpanded = false;
  private View loadingLayout;
  private SpeedBoostView speedBoostView;
  private TextView networkPromotionText;
  private RelativeLayout  speedHeaderLayout;
  private LinearLayout listSourceLayout;
  private ViewGroup.LayoutParams headerLayoutParams;
  private TextView infoText;
  private PullToScaleLayout pullToScaleLayout;
  /**
   * Together with downAnimationRunning this gates the collapse: it turns true when expansion
   * starts and false only when a collapse ends, so a drag collapses the header only between a
   * finished expansion and the next collapse.
   */
  boolean upAnimationRunning = false;
  /**
   * Starts as true so no drag can collapse the header before the first expansion has finished and
   * cleared it.
   */
  boolean downAnimationRunning = true;
  private ActionBar actionBar;
  private WifiWaveView wifiWaveView;
  private View               addIgnoreView;
  private View               headerView;
  private ListView           listView;
  private View               footerView;
  private View               accessLayout;
  private Button             openAccessButton;
  private View               emptyLayout;
  private CleanListAdapter   cleanAdapter              = null;
  private LinearLayout           batteryLayout;
  private Button                 saveBatteryButton;
  private Button                 normalButton;
  private Button                 strongButton;
  private PackageManager packageManager;
  private ApplicationEx app;
  private AQuery             query;
  private SpeedBoostCleanRote cleanRoteView;
  /**
   * True when the launching intent carries PushToolsBar_type 10; it switches the list source to
   * getExtraAppList, the footer layout and the gauge to connection counts.
   */
  private boolean   pushMode       = false;
  /**
   * Read with a default of -1, so -1 means the extra was absent; any other value outside push mode
   * changes the section title.
   */
  private int  pushType;
  RunningAppHelper  runningAppHelper;
  /**
   * Copy of appList holding only the checked apps; the cleaning chain consumes it from the front
   * with remove(0).
   */
  List<AppTrafficInfo> selectedApps;
  private AppRecordDao ignoredAppDao;
  /**
   * This field and the following five hold the on-screen positions captured when the header
   * expands, and the collapse animation moves the views back to them.
   */
  int speedBoostX;
  int speedBoostY;
  int infoX;
  int infoY;
  int networkPromotionX;
  int networkPromotionY;
  /**
   * Height of listSourceLayout before expansion; restored when the collapse ends.
   */
  int headerHeight;
  /**
   * Captured only while still zero, so later expansions start from the first recorded position
   * instead of a shifted one.
   */
  float listSourceY;
  ImageView bitOne;
  ImageView bitTwo;
  ImageView bitThree;
  List<ApplicationInfo> installedApps;
  /**
   * Set on the first step of the cleaning chain; while true the back press and the ignore-list
   * entry are refused, and the saved-package list is not handed over again.
   */
  boolean cleaning = false;
  /**
   * Replaced wholesale by the scan thread; every adapter and cleaning path reads it afterwards.
   */
  List<AppTrafficInfo> appList      = new ArrayList<AppTrafficInfo>();
  /**
   * Passed unchanged to BoostManager together with ratio; the shown code leaves both at zero.
   */
  private int                extraCount        = 0;
  private double                     ratio             = 0;
  /**
   * True from startScan until message 1 shows results; the saver button only toasts while it is
   * set.
   */
  private boolean                    scanning          = true;
  /**
   * Chooses between the in-activity stop chain (true) and the accessibility-based BoostManager
   * path (false) when boostRequested is set.
   */
  private boolean                    normalMode        = false;
  /**
   * True for the Normal and Strong buttons and for returning from request code 1586; false for the
   * saver button, which takes the list-animation path.
   */
  private boolean                    boostRequested    = false;
  /**
   * Start time of the stats wait loop; the loop gives up 60000 ms after it.
   */
  long                               scanStartMillis   = 0;
  /**
   * Set by the wait loop on timeout so that late stats callbacks stop posting message 3.
   */
  boolean                            scanTimeout       = false;
  /**
   * False while statsThread runs; message 4 sets it back, and startScan only starts the thread
   * when it is true.
   */
  boolean                            cacheScanReady    = true;
  /**
   * True while CacheCleanThread runs, so a second boost does not start another cleaner or add
   * another 50 MiB.
   */
  boolean                            systemCacheCleaning = false;
  /**
   * Sum of cacheSize and externalCacheSize reported by the stats callbacks; a positive value shows
   * the junk row and allows the system cache item in startBoost.
   */
  long                               cacheSizeTotal    = 0;
  /**
   * Volatile because binder threads increment it and statsThread polls it without taking the lock.
   */
  volatile int                       statsReceivedCount= 0;
  /**
   * Queue of extra items shown after the apps are stopped; showNextOptimizeItem takes from index 0
   * until it is empty.
   */
  List<BoostItem>  optimizeItems  = new ArrayList();

  /**
   * Exposes appList as one pinned section, or none when the list is empty, so no header is drawn
   * for an empty scan.
   */
  private PinnedSectionAdapter sectionAdapter = new PinnedSectionAdapter() {
    @Override
    public int getSectionCount() {
      return (appList != null && appList.size() > 0) ? 1 : 0;
    }

    @Override
    public int getCountForSection(int section) {
      return appList.size();
    }

    @Override
    public Object getItem(int section, int position) {
      // Only a null list is guarded; the position must lie within appList, as the list view
      // guarantees for its own rows.
      return appList == null ? null : appList.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
      return 0;
    }

    // Recycles the row view and its holder, then binds the current AppTrafficInfo; the checkbox
    // tag is set to the new item before setChecked, so if the recycled box changes state, the
    // listener writes the row's own value back to that same item and not to the previous row's
    // item.
    @Override
    public View getItemView(int section, int position, View v, ViewGroup parent) {
      View view = null;
      if (v == null) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        view = inflater.inflate(R.layout.item_flowlist_speed, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.sizeText = (TextView) view.findViewById(R.id.flow_size);
        holder.icon = (ImageView) view.findViewById(R.id.process_icon);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.nameText = (TextView) view.findViewById(R.id.tv_processname);
        holder.rateBar = (BatteryProgressBar) view.findViewById(R.id.ranking_battery_progress);
        holder.icon.setTag(holder.checkBox);
        holder.checkBox.setOnCheckedChangeListener(checkedListener);
        holder.connectText= (TextView)view.findViewById(R.id.connect_count);
        view.setTag(holder);
      } else {
        view = v;
      }

      ViewHolder vh = (ViewHolder) view.getTag();
      AppTrafficInfo appInfo = appList.get(position);
      vh.sizeText.setText(FileSizeUtils.formatFileSize(SpeedBoostActivity.this, appInfo.rxBytes));
      vh.icon.setImageDrawable(appInfo.icon);
      vh.nameText.setText(appInfo.appName);
      vh.checkBox.setTag(appInfo);
      vh.checkBox.setChecked(appInfo.checked);
      vh.rateBar.setProgress(appInfo.getRate());
      // The connection figure shown is established plus listening TCP connections; for example 4
      // established and 1 listening show 5.
      vh.connectText.setText(AppNameUtils.formatNumber(SpeedBoostActivity.this, appInfo.getTcpEstablishedCount()+appInfo.getTcpListenCount()));
      return view;
    }

    // Keeps the ignore list in the database in step with the checkboxes: checking removes the
    // package record, and unchecking saves an AppEntry for it, so onActivityResult and later scans
    // see the same choice.
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppTrafficInfo appTrafficInfoItem = (AppTrafficInfo) buttonView.getTag();
        if (appTrafficInfoItem != null) {
          appTrafficInfoItem.checked = isChecked;
          if (appTrafficInfoItem.checked) {
            PackageNameRecord item = new PackageNameRecord();
            item.setPackageName(appTrafficInfoItem.packageName);
            ignoredAppDao.deleteItem(item);
          } else {
            AppEntry ignoredApp = new AppEntry();
            PackageNameRecord item = new PackageNameRecord();
            item.setPackageName(appTrafficInfoItem.packageName);
            ignoredApp.setPackageInfo(item);
            ignoredAppDao.saveItem(ignoredApp);
          }
        }
      }
    };

    @Override
    public View getSectionHeaderView(int section, View v, ViewGroup parent) {
      // Inflates a fresh header each call and titles it from the static AppTrafficInfo.listType;
      // values outside 1 to 4 leave the layout's own text.
      View view = getLayoutInflater().inflate(R.layout.battery_saver_section, parent, false);
      TextView sectionText = (TextView) view.findViewById(R.id.tv_runningProcessTxt);
      switch (AppTrafficInfo.listType) {
        case 1:
          sectionText.setText(R.string.recent_current_day);
          break;
        case 2:
          sectionText.setText(R.string.recent_restart_phone);
          break;
        case 3:
          sectionText.setText(R.string.running_apps);
          break;
        case 4:
          sectionText.setText(R.string.back_connect_network_app);
          break;
      }
      // A push type outside push mode overrides that title: 5 selects recent_halfhour and any
      // other value, such as 7, selects recent_overproof.
      if(pushType!=-1&&!pushMode){
        sectionText.setText(
            pushType==5?R.string.recent_halfhour:R.string.recent_overproof
        );
      }
      TextView countText = (TextView) view.findViewById(R.id.power_consuming_number);
      countText.setVisibility(View.VISIBLE);
      countText.setText(AppNameUtils.formatNumber(SpeedBoostActivity.this, appList.size()));
      TextView countUnitText = (TextView) view.findViewById(R.id.power_consuming_number2);
      // The unit word is chosen by count, so one app reads "App" and two or more read "Apps"; with
      // zero apps the section, and so this header, is not shown.
      if (appList.size() > 1) {
        countUnitText.setText("Apps");
      } else {
        countUnitText.setText("App");
      }
      return view;
    }

    @Override
    public int getClickSubViewResId() {
      return 0;
    }

    @Override
    public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
      return null;
    }

  };
  private List<String> cleanedPackages = new ArrayList<String>();
  long cleanedBytes = 0;
  /**
   * Runs on the main thread: 1 shows the scan result, 2 expands the header, 3 refreshes the cache
   * size row and 4 marks the cache scan finished; messages arriving after finish has begun are
   * dropped.
   */
  private Handler uiHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      if (isFinishing()) return false;
      switch (msg.what) {
        case 1:
          listView.setAdapter(sectionAdapter);
          cleanRoteView.stop();
          cleanRoteView.setVisibility(View.GONE);
          boolean hasApps = false;
          if(appList !=null&&appList.size()>0) hasApps = true;
          // Stores today's day of year under push_boostapps_day when it differs from the stored
          // one; for example a stored 44 on day 45 is overwritten with 45.
          int nextDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
          int preDay = getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE).getInt("push_boostapps_day", 1);
          if (nextDay != preDay) {
            getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE).edit().putInt("push_boostapps_day", nextDay).commit();
          }
          // An empty scan goes straight to the result screen with type 1, without showing the
          // list.
          if (!hasApps) {
            saveBatteryButton.setVisibility(View.GONE);
            finishWithResult(1);
          } else {
            saveBatteryButton.setText(R.string.save_battery);
            try {
              scanning = false;
              boolean found = false;
              if (appList != null && appList.size() > 0) {
                found = true;
              }
              listView.setVisibility(View.VISIBLE);
              if (!found) {
                query.id(R.id.splitter_apps).gone();
              } else {
                query.id(R.id.splitter_apps).visible();
              }
              if (sectionAdapter != null && found) {
                // The system cache is counted as a fixed 52,428,800 bytes (50 MiB) toward the
                // gauge, not as the measured cacheSizeTotal.
                if (query.id(R.id.cbSystemCache).isChecked()) {
                  totalCleanSize += 50 * 1024 * 1024;
                }
                if (!pushMode) {
                  // The gauge arguments come from the percentage p as 270 × (0.8 − p/100) and p ×
                  // 270/100; for p = 30 they are 135 and 81.
                  int percent = AppNameUtils.computeSpeedImprove(totalCleanSize);
                  networkPromotionText.setText(String.format("%d%%", percent));
                  speedBoostView.setDegrees((float) (270 * (0.8 - percent / 100.0)), (float) (percent * 270 / 100.0));
                  speedBoostView.initAnimation();
                } else if(appList!=null&&appList.size()>0){
                  // In push mode the gauge shows the first app's established connection count c,
                  // passing 200 − c and c; for c = 20 that is 180 and 20.
                  int connectCount = appList.get(0).getTcpEstablishedCount();
                  infoText.setText(R.string.speed_boost_title2);
                  networkPromotionText.setText(String.format("%d", connectCount));
                  speedBoostView.setDegrees(200-connectCount, connectCount);
                  speedBoostView.initAnimation();
                }
                saveBatteryButton.setText(R.string.save_battery);
                saveBatteryButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                speedHeaderLayout.setVisibility(View.VISIBLE);
                listSourceLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.view_white).setVisibility(View.VISIBLE);
                batteryLayout.setVisibility(View.VISIBLE);
                // Below API 16 accessibility boosting is not offered, so the Strong button, its
                // footer row and the access prompt are hidden.
                if (!isSupportAccessibility()) {
                  strongButton.setVisibility(View.GONE);
                  footerView.findViewById(R.id.Strong_layout).setVisibility(View.GONE);
                  accessLayout.setVisibility(View.GONE);
                }
              } else {
                saveBatteryButton.setText(R.string.rescan);
                saveBatteryButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                speedHeaderLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.view_white).setVisibility(View.VISIBLE);
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                ((TextView) emptyLayout.findViewById(R.id.empty_text)).setText(R.string.app_not_found);
              }
              // Waits for a layout pass in which loadingLayout is already gone, then posts message
              // 2 one second later and removes itself so the expansion is scheduled only once;
              // above API 16 the newer removal method is used, otherwise the older name.
              loadingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                  if (loadingLayout.getVisibility() == View.GONE) {
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                      loadingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                      loadingLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                  }
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          break;
        case 2:{
          listHeadScaleAnimationUp();
          listHeadExpanded = true;
          break;
        }
        case 3: {
          // Called after every stats reply, so the row appears as soon as any cache is found and
          // its text grows as replies arrive.
          if (cacheSizeTotal > 0) {
            query.id(R.id.llJunkClean).visible();
            query.id(R.id.txtSystemCacheSize).text(FileSizeUtils.formatFileSize(SpeedBoostActivity.this, cacheSizeTotal));
          } else {
            query.id(R.id.llJunkClean).gone();
          }
          break;
        }
        case 4:
          // Lets startScan start statsThread again; it is set here after statsThread's finally
          // block posts message 4.
          cacheScanReady = true;
          break;
      }
      return false;
    }

  });
  /**
   * Number of apps and their summed connections at the start of the boost; both are passed to the
   * result screen.
   */
  int cleanCount = 0;
  int cleanConnCount = 0;

  /**
   * Accessibility-based boosting is treated as available from API 16 onward.
   */
  public boolean isSupportAccessibility() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  /**
   * Reads the push extras, wires views and listeners, adds a header and footer in normal mode or
   * only a push footer in push mode, then hides the list and shows the loading view before
   * startScan, so nothing is listed until message 1 arrives.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BoostSettings.getInstance(this).tryDismissRedpointModBoost();
    pushType = getIntent().getIntExtra("PushToolsBar_type", -1);
    app = (ApplicationEx) getApplication();
    // Opened here and closed in onDestroy, so its lifetime matches the activity.
    trafficDbHelper = new DaoHolder.TrafficDbHelper(getApplicationContext(), "traffic.db", null);
    packageManager = getPackageManager();
    setContentView(R.layout.activity_speed_boost);
    new FlowPrefs(this).setLong("speedBoostEntryTime", System.currentTimeMillis());
    StatusBarUtil.translucentStatusBar(this);
    loadingLayout = findViewById(R.id.loading_layout);
    listSourceLayout = (LinearLayout) findViewById(R.id.ll_list_source);
    infoText = (TextView)findViewById(R.id.ll_text_info);
    listView = (ListView) findViewById(R.id.power_consumption_list);
    speedHeaderLayout = (RelativeLayout) findViewById(R.id.ll_speed_header);
    pullToScaleLayout = (PullToScaleLayout)findViewById(R.id.pcl_scale_layout);
    pullToScaleLayout.setHeader(speedHeaderLayout);
    pullToScaleLayout.setListView(listView);
    speedBoostView = (SpeedBoostView) findViewById(R.id.speed_boost);
    networkPromotionText = (TextView) findViewById(R.id.tv_network_promotion);
    saveBatteryButton = (Button) findViewById(R.id.bt_saver);
    normalButton = (Button) findViewById(R.id.bt_Normal);
    strongButton = (Button) findViewById(R.id.bt_Strong);
    actionBar = (ActionBar) findViewById(R.id.actionbar);
    addIgnoreView = findViewById(R.id.battery_saver_titleimg_add);
    accessLayout = findViewById(R.id.ll_layout_access);
    openAccessButton = (Button) findViewById(R.id.btn_open_access);
    wifiWaveView = (WifiWaveView)findViewById(R.id.wifiWaveView);
    wifiWaveView.setCircleRadius(64);
    cleanRoteView = (SpeedBoostCleanRote)findViewById(R.id.power_boost_clean_rote);
    runningAppHelper = new RunningAppHelper();
    Intent intent = getIntent();
    // Uses a default of 0 here while pushType uses -1; only the value 10 turns push mode on.
    pushMode = intent.getIntExtra("PushToolsBar_type", 0) == 10;
    ignoredAppDao = new AppRecordDao();
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    emptyLayout = findViewById(R.id.empty_view);
    batteryLayout = (LinearLayout) findViewById(R.id.LinearLayout_battery);
    query = new AQuery(this);
    if (!pushMode) {
      headerView = inflater.inflate(R.layout.battery_saver_header, null);
      listView.addHeaderView(headerView);
      footerView = inflater.inflate(R.layout.battery_saver_footer, null);
      listView.addFooterView(footerView);
    } else {
      footerView = inflater.inflate(R.layout.footer_speed_boost, null);
      listView.addFooterView(footerView);
    }
    // While the header is expanded and an expansion has finished, a drag reported with y of -1 or
    // 1 collapses it again.
    pullToScaleLayout.setOnDragListener(new PullToScaleLayout.OnDragListener() {
      @Override
      public void onDrag(float y) {
        if( listHeadExpanded && ( y== -1 || y ==1) && upAnimationRunning && !downAnimationRunning ) {
          listHeadScaleAnimationDown();
        }
      }
    });
    saveBatteryButton.setOnClickListener(this);
    normalButton.setOnClickListener(this);
    strongButton.setOnClickListener(this);
    addIgnoreView.setOnClickListener(this);
    openAccessButton.setOnClickListener(this);
    actionBar.setOnBackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
    emptyLayout.setVisibility(View.GONE);
    loadingLayout.setVisibility(View.VISIBLE);
    startScan();
  }

  /**
   * The saver button waits for the scan to finish and takes the plain list path; the Normal and
   * Strong buttons set boostRequested and choose normalMode, and neither of them checks scanning.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.battery_saver_titleimg_add: {
        if (!cleaning) {
          ActivityNavigator.toAppIgnoreList(this,0);
        }
        break;
      } case R.id.btn_open_access: {
        openAccessibilitySettings();
        break;
      } case R.id.bt_saver: {
        if (this.scanning) {
          Toast.makeText(SpeedBoostActivity.this, R.string.scan_not_finished, Toast.LENGTH_LONG).show();
        } else {
          boostRequested = false;
          startBoost();
        }
        break;
      }case R.id.bt_Normal: {
        boostRequested = true;
        normalMode = true;
        startBoost();
        break;
      }case R.id.bt_Strong: {
        boostRequested = true;
        normalMode = false;
        startBoost();
        break;
      }
    }
  }

  /**
   * Ignored while the cleaning chain runs; when launched from the tools bar, the main screen is
   * opened before this one finishes.
   */
  @Override
  public void onBackPressed() {
    if (!this.cleaning) {
      if (isEnterToolsbar()) {
        ActivityNavigator.toMain(this,0);
      }
      finish();
      super.onBackPressed();
    }
  }

  /**
   * Refreshes rows, which may have changed in the ignore list, and shows the access prompt only
   * while the accessibility service is off, so returning from settings updates it.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (sectionAdapter != null) {
      sectionAdapter.notifyDataSetChanged();
    }
    boolean enabled = PowerAccessibilityService.isEnabled(this);
    if (enabled) {
      this.accessLayout.setVisibility(View.GONE);
    } else {
      this.accessLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sends the update broadcast before tearing down, then empties appList, recycles the clean
   * adapter if one was made and closes the traffic database.
   */
  @Override
  protected void onDestroy() {
    sendBroadcast(new Intent("com.fentedex.powerwifi.update"));
    super.onDestroy();
    if (appList != null) {
      appList.clear();
    }
    if (null != cleanAdapter) {
      cleanAdapter.recycle();
    }
    trafficDbHelper.close();
  }

  /**
   * Request 0 returns from the ignore list opened by the add button; request 1586 starts a Strong
   * boost if the accessibility service is now enabled.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 0: {
        // Rebuilds the checked flags from the stored ignore list: an app stays checked only if it
        // is not ignored and AppUsageUtils reports it as a user app, so a user app removed from
        // the list becomes checked again.
        AppRecordDao ignoredAppDao = new AppRecordDao();
        List<AppEntry> itemList = ignoredAppDao.findAllItems();
        // The map is used as a set of ignored package names for constant-time lookups.
        Map<String, String> ignoredAppMap = new HashMap();
        for (AppEntry item : itemList) {
          String packageName = item.getPackageInfo().getPackageName();
          ignoredAppMap.put(packageName, packageName);
        }
        Iterator<AppTrafficInfo> iterator = appList.iterator();
        while (iterator.hasNext()) {
          AppTrafficInfo info = iterator.next();
          if (ignoredAppMap.containsKey(info.packageName)
              ||!AppUsageUtils.isUserApp(info.packageName, this)) {
            info.checked = false;
          } else {
            info.checked = true;
          }
        }
        sectionAdapter.notifyDataSetChanged();
        break;
      }
      case 1586: {
        Context context = getApplicationContext();
        boolean enabled = PowerAccessibilityService.isEnabled(context);
        if (enabled) {
          this.boostRequested = true;
          this.normalMode = false;
          startBoost();
        }
        break;
      }
    }
  }

  /**
   * Builds the list from the PushToolsBar_data map of package to connection count, with every
   * entry checked. The count is narrowed to int. An entry that fails, such as a package that is no
   * longer installed, is left out.
   */
  private List<AppTrafficInfo> getExtraAppList() {
    // Sets the static list type to 4, which makes the section header show the
    // background-connection title.
    AppTrafficInfo.listType = 4;
    List<AppTrafficInfo> extraAppList = new ArrayList<AppTrafficInfo>();
    PackageManager pm = getPackageManager();
    HashMap<String,
        Long> pushApps = (HashMap) getIntent().getSerializableExtra("PushToolsBar_data");
    // The stored support flag, defaulting to true, is passed through to getRxBytesManual.
    boolean supportRx = new FlowPrefs(this).getBoolean("support", true);
      if (pushApps != null) {
        for (String pn : pushApps.keySet()) {
          try {
          AppTrafficInfo info = new AppTrafficInfo();
          info.checked = true;
          info.setTcpListenCount(0);
          info.setTcpEstablishedCount((int) pushApps.get(pn).longValue());
          // Prepending an empty string turns the loaded label into a String.
          info.appName = "" + pm.getApplicationInfo(pn, PackageManager.GET_UNINSTALLED_PACKAGES)
              .loadLabel(pm);
          info.icon = pm.getApplicationIcon(pn);
          info.packageName = pn;
          // Also writes the static lastRxBytes, which after the loop holds the value of whichever
          // app the HashMap iterated last.
          AppTrafficInfo.lastRxBytes = info.rxBytes = FileSizeUtils.getRxBytesManual(pm.getApplicationInfo(pn,
              PackageManager.GET_META_DATA).uid,supportRx);
          extraAppList.add(info);
          } catch (Exception ex) {
          }
        }
      }
    return extraAppList;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Resets the total and starts a worker thread that builds appList, adds up rxBytes and posts
   * message 1; below API 23 and outside push mode it also starts the cache stats thread if no
   * cache scan is running.
   */
  public void startScan() {
    this.scanning = true;
    if (!isSupportAccessibility()) {
      saveBatteryButton.setVisibility(View.VISIBLE);
      batteryLayout.setVisibility(View.GONE);
    }
    saveBatteryButton.setText(R.string.scanning);
    totalCleanSize = 0;
    new Thread() {
      public void run() {
        List<AppTrafficInfo>  runningApps;
        if (pushMode) {
          runningApps = getExtraAppList();
        } else {
          // Outside push mode the running-app data comes from RunningAppHelper, which is also
          // given the PushToolsBar_data map from the intent.
          runningApps = runningAppHelper.formatList(SpeedBoostActivity.this,
              runningAppHelper.getRunningAppData(SpeedBoostActivity.this, (ApplicationEx)getApplication(),
                  (HashMap) getIntent().getSerializableExtra("PushToolsBar_data")));
        }
        // A null result keeps the previous appList, so the total is then taken over the old
        // entries.
        if (runningApps != null) {
          appList = runningApps;
        }
        for (AppTrafficInfo trafficInfo : appList) {
          totalCleanSize += trafficInfo.rxBytes;
        }
        uiHandler.sendEmptyMessage(1);
      }
    }.start();
    // statsThread is one Thread object held in a field, started only when cacheScanReady allows
    // it.
    if (cacheScanReady && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !pushMode ) statsThread.start();
  }

  /**
   * Builds selectedApps from the checked rows and queues a system cache item if chosen, then takes
   * one of three paths: Strong goes through the accessibility dialog or BoostManager, Normal runs
   * the animated stop chain here, and the saver button runs the same chain over a visible list.
   */
  private void startBoost() {
    if (appList != null) {
      selectedApps = new ArrayList<AppTrafficInfo>();
      // The list is copied so removing unchecked entries, and later remove(0), leave appList
      // intact for the adapter.
      selectedApps.addAll(appList);
      int connectCount = 0;
      Iterator<AppTrafficInfo> iterator = selectedApps.iterator();
      while (iterator.hasNext()) {
        AppTrafficInfo item = iterator.next();
        if (!item.checked) {
          iterator.remove();
        }else {
          connectCount+= item.getTcpEstablishedCount()+item.getTcpListenCount();
        }
      }
      cleanCount = selectedApps.size();
      this.cleanConnCount=connectCount;
      for (AppTrafficInfo item : selectedApps) {
        // Appends the package names to cleanedPackages, which finishWithResult sends in the
        // EventBoostApps event.
        cleanedPackages.add(item.packageName);
      }
      optimizeItems.clear();
      boolean optimizeSystemCache = false;
      // The system cache is offered only when the stats scan found a positive size and its
      // checkbox is ticked.
      if (cacheSizeTotal > 0 && query.id(R.id.cbSystemCache).isChecked()) {
        optimizeSystemCache = true;
      }
      // With no checked app and no cache item the boost stops at a toast and nothing is recorded.
      if (((selectedApps == null || selectedApps.size() == 0) && !optimizeSystemCache)) {
        Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
        return;
      }

      // The cleaner starts only when none is running; its progress is not awaited, and
      // cleanedBytes is credited a fixed 50 MiB up front.
      if (optimizeSystemCache && !systemCacheCleaning) {
        cleanedBytes += 50 * 1024 * 1024;
        CacheCleanThread cacheClean = new CacheCleanThread();
        cacheClean.setPriority(Thread.MIN_PRIORITY);
        cacheClean.start();
        // Inserted at index 0 so the cache item is the first one showNextOptimizeItem displays.
        optimizeItems.add(0, new BoostItem("system_cache", getString(R.string.clean_system_cache)));
      }
      if (this.boostRequested) {
        if (!this.normalMode) {
          // Strong mode without the accessibility service shows a guide dialog, stretched to the
          // display width, whose button opens the accessibility settings; nothing is stopped on
          // this path.
          if (!PowerAccessibilityService.isEnabled(this)) {
            AccessibilityGuideDialog dialog = new AccessibilityGuideDialog(SpeedBoostActivity.this);
            dialog.setListener(new AccessibilityGuideDialog.OpenSettingsListener() {
              @Override
              public void openSystemSettings() {
                openAccessibilitySettings();
              }
            });
            dialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = display.getWidth();
            dialog.getWindow().setAttributes(layoutParams);
          } else {
            // boostTime is stamped only when every listed app was selected and the screen is not
            // in push mode.
            if (appList.size() == selectedApps.size() && !pushMode) {
              boostTime = System.currentTimeMillis();
            }
            // When MiuiUtils reports the popup permission missing, a dialog asks for it through
            // openPopupWindow instead of boosting.
            if (MiuiUtils.isMiui() && !MiuiUtils.isMiuiPopupAllowed(this)) {
              MiuiPopupDialog miuiDialog = new MiuiPopupDialog(this);
              miuiDialog.setListener(this);
              miuiDialog.show();
              Display display = this.getWindowManager().getDefaultDisplay();
              WindowManager.LayoutParams layoutParams = miuiDialog.getWindow().getAttributes();
              layoutParams.width = display.getWidth();
              miuiDialog.getWindow().setAttributes(layoutParams);
            } else {
              try {
                // The order is reversed before BoostManager receives the list, so it gets the apps
                // last to first.
                Collections.reverse(selectedApps);
                BoostManager manager = new BoostManager(this, selectedApps, this.boostMode, this.extraCount, this.ratio, this.pushMode);
                manager.init();
                manager.setWirelessOptimizeList(optimizeItems);
                if (getIntent() != null) {
                  manager.setFromToolbar(isEnterToolsbar());
                }
                manager.doBoost();
                // Stats are recorded only after doBoost returns without throwing.
                recordBoostStats();
              } catch (Exception e) {
              }
            }
          }
        } else {
          if(appList.size()==selectedApps.size()&&!pushMode) {
            boostTime = System.currentTimeMillis();
          }
          this.cleanListView = (ListView) findViewById(R.id.clean_list);
          this.cleanAdapter = new CleanListAdapter(this, selectedApps);
          speedHeaderLayout.setVisibility(View.GONE);
          loadingLayout.setVisibility(View.GONE);
          findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
          findViewById(R.id.empty_view).setVisibility(View.GONE);
          findViewById(R.id.view_white).setVisibility(View.GONE);
          saveBatteryButton.setVisibility(View.GONE);
          batteryLayout.setVisibility(View.GONE);
          findViewById(R.id.rl_img_source).setVisibility(View.VISIBLE);
          listSourceLayout.setVisibility(View.GONE);
          // A history record of type 41 lists every selected package before any is stopped.
          if ((selectedApps != null && selectedApps.size() > 0)) {
            HistoryRecordDao recordDb = (HistoryRecordDao) DaoFactory
                .getInstance().createItemDao(3);
            HistoryRecord record = new HistoryRecord();
            ArrayList<PackageNameRecord> pkgList = new ArrayList<PackageNameRecord>();
            record.setType(41);
            String description = this
                .getString(R.string.activity_historyrecord_savebattery_description);
            record.setDescription(description);
            record.setTimestamp(System.currentTimeMillis());
            for (int i = 0; i < selectedApps.size(); i++) {
              AppTrafficInfo item = selectedApps.get(i);
              PackageNameRecord pkg = new PackageNameRecord();
              pkg.setPackageName(item.packageName);
              pkgList.add(pkg);
            }
            record.setPackageInfo(pkgList);
            recordDb.saveItem(record);
            recordBoostStats();
            cleanAnimation(selectedApps);
            cleanRoteView.setVisibility(View.VISIBLE);
            cleanRoteView.start();
            // Starts the stop chain after 200 ms; with three selected apps, one is stopped at
            // about 200, 400 and 600 ms, after which the optimize items or the end animation
            // follow.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {

                List<String> excludePkgNames = new ArrayList<String>();
                for (AppTrafficInfo item : selectedApps) {
                  excludePkgNames.add(item.packageName);
                }
                // handed over once, before the first app; later steps run with cleaning set
                if (!cleaning) app.addSavePkgNameList(excludePkgNames);
                // The runnable keeps a reference to itself so the nested delayed runnable can run
                // the next step; each step runs on the main thread through a new Handler.
                final Runnable killNext = this;
                try {
                  cleaning = true;
                  // Only the checked apps are stopped, one per step. remove(0) on an empty list
                  // throws, and the catch then finishes with result type 3. Otherwise the
                  // remaining size picks the next step: icon animation and the next app after
                  // 200 ms, then the optimize items, then the end animation.
                  AppTrafficInfo trafficInfo = selectedApps.remove(0);
                  runningAppHelper.killApp(SpeedBoostActivity.this, trafficInfo.packageName);
                  // Credits each stopped app's rxBytes to the figure shown on the result screen.
                  cleanedBytes += trafficInfo.rxBytes;
                  if ((selectedApps.size() > 0)) {
                    new Handler().postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        cleanAnimation(selectedApps);
                        killNext.run();
                      }
                    },200);
                  } else if (optimizeItems.size() > 0) {
                    showNextOptimizeItem();
                  } else {
                    endAnimation((RelativeLayout) findViewById(R.id.rl_img_source));
                  }
                } catch (Exception e) {
                  finishWithResult(3);
                }
              }
            }, 200);

          } else {
            // With only the cache item queued, the stop chain is skipped and the items are shown
            // directly.
            if (optimizeItems.size() != 0) {
              showNextOptimizeItem();
            } else {
              finishWithResult(3);
            }
          }
        }
      } else {
        // The saver path shows selectedApps in the clean list instead of the icon animation, and
        // it leaves the header and battery layout as they are.
        this.cleanListView = (ListView) findViewById(R.id.clean_list);
        this.cleanAdapter = new CleanListAdapter(this, selectedApps);
        cleanListView.setAdapter(this.cleanAdapter);
        loadingLayout.setVisibility(View.GONE);
        findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        saveBatteryButton.setVisibility(View.GONE);
        if ((selectedApps != null && selectedApps.size() > 0)) {
          HistoryRecordDao recordDb = (HistoryRecordDao) DaoFactory
              .getInstance().createItemDao(3);
          HistoryRecord record = new HistoryRecord();
          ArrayList<PackageNameRecord> pkgList = new ArrayList<PackageNameRecord>();
          record.setType(41);
          String description = this
              .getString(R.string.activity_historyrecord_savebattery_description);
          record.setDescription(description);
          record.setTimestamp(System.currentTimeMillis());
          for (int i = 0; i < selectedApps.size(); i++) {
            AppTrafficInfo item = selectedApps.get(i);
            PackageNameRecord pkg = new PackageNameRecord();
            pkg.setPackageName(item.packageName);
            pkgList.add(pkg);
          }
          record.setPackageInfo(pkgList);
          // Recorded the same way as the Normal path, with type 41 and all selected packages.
          recordDb.saveItem(record);
          recordBoostStats();
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              // In this branch every app in appList is handed over, not only the checked ones,
              // once, before the first app; later steps run with cleaning set.
              List<String> excludePkgNames = new ArrayList<String>();
              for (AppTrafficInfo item : appList) {
                excludePkgNames.add(item.packageName);
              }
              if (!cleaning) app.addSavePkgNameList(excludePkgNames);
              final Runnable killNext = this;
              try {
                cleaning = true;
                // Only the checked apps are stopped, one per step. remove(0) on an empty list
                // throws, and the catch finishes with result type 3.
                AppTrafficInfo trafficInfo = selectedApps.remove(0);
                // the shown list holds the apps still to stop
                cleanAdapter.notifyDataSetChanged();
                runningAppHelper.killApp(SpeedBoostActivity.this, trafficInfo.packageName);
                cleanedBytes += trafficInfo.rxBytes;
                if ((selectedApps.size() > 0)) {
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      cleanAnimation(selectedApps);
                      killNext.run();
                    }
                  },200);
                } else if (optimizeItems.size() > 0) {
                  showNextOptimizeItem();
                } else {
                  endAnimation((RelativeLayout) findViewById(R.id.rl_img_source));
                }
              } catch (Exception e) {
                finishWithResult(3);
              }
            }
          }, 200);

        } else {
          if (optimizeItems.size() != 0) {
            showNextOptimizeItem();
          } else {
            finishWithResult(3);
          }
        }
      }
    } else {
      Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
    }
  }


  /**
   * Hides the stop visuals and cycles the item text through one fade animation: each time it ends,
   * the next item is shown and removed, and once the queue is empty the result screen opens with
   * type 3; with one queued item, the first fade ends with an empty queue and finishes.
   */
  final void showNextOptimizeItem() {
    query.id(R.id.rl_img_source).gone();
    query.id(R.id.power_boost_clean_rote).gone();
    query.id(R.id.llOptimizeItem).visible();
    query.id(R.id.wifiWaveView).visible();
    wifiWaveView.setAlpha(1.0f);
    wifiWaveView.start();
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_out);
    final TextView itemText = (TextView)findViewById(R.id.txtOptimizeItem);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The end listener re-reads optimizeItems each time, so the size decides between showing
        // another item and finishing.
        if (optimizeItems.size() == 0) {
          itemText.clearAnimation();
          query.id(R.id.llOptimizeItem).gone();
          finishWithResult(3);
        } else {
          BoostItem item = optimizeItems.get(0);
          itemText.setText(item.title);
          itemText.startAnimation(animation);
          optimizeItems.remove(0);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    if (optimizeItems.size() > 0) {
      BoostItem item = optimizeItems.get(0);
      itemText.setText(item.title);
      itemText.startAnimation(animation);
      optimizeItems.remove(0);
    }
  }

  /**
   * Posts the cleaned package names, counts the boost, opens the result screen with the type (1
   * for an empty scan, 3 after cleaning in this class), bytes, tools-bar flag and counts, and
   * finishes this screen.
   */
  final void finishWithResult(int type) {
    EventPoster.postRemote(new EventBoostApps(this.cleanedPackages), false);
    AppUsageUtils.countBoostFrequency(this);
    ActivityNavigator.toSaveResultSpeedBoost(SpeedBoostActivity.this, false, type, cleanedBytes, getIntent().getBooleanExtra(ActivityNavigator.EXTRA_ENTER_TOOLS_BAR, false), cleanCount, cleanConnCount);
    finish();
  }

  @Override
  public void openPopupWindow() {
    MiuiUtils.openAppPermissionActivity(this);
  }

  /**
   * Collapses the gauge into a small badge at the top while listSourceLayout grows 160 dp taller
   * and moves up by the same amount, so its bottom edge stays put; the start positions go into
   * fields for the reverse animation.
   */
  public void listHeadScaleAnimationUp(){
    pullToScaleLayout.setUpAnimationRunning(true);
    this.upAnimationRunning = true;
    final int lWidth =speedBoostView.getWidth();
    final int lHeight = DensityUtils.dp2Px(160);
    final int toTop = DensityUtils.dp2Px(72);
    final int toTop2 = DensityUtils.dp2Px(15);
    final int offsetTop = DensityUtils.dp2Px(48);
    final int offsetTop2 = DensityUtils.dp2Px(16);
    final int offsetTop3 = DensityUtils.dp2Px(6);
    // The value animator has a single dummy object value, so the evaluator runs once per frame
    // with v from 0 to 1 and moves the views as a side effect.
    ValueAnimator animator = new ValueAnimator();
    animator.setDuration(500);
    animator.setObjectValues(new Object());
    headerLayoutParams = listSourceLayout.getLayoutParams();
    headerHeight = listSourceLayout.getHeight();
    headerLayoutParams.height = headerHeight + lHeight;
    speedBoostX = (int)speedBoostView.getX();
    speedBoostY = (int)speedBoostView.getY();
    infoX = (int)infoText.getX();
    infoY = (int)infoText.getY();
    networkPromotionX = (int)networkPromotionText.getX();
    networkPromotionY = (int)networkPromotionText.getY();
    listSourceLayout.setLayoutParams(headerLayoutParams);
    if(listSourceY==0){
      listSourceY = listSourceLayout.getY();
    }
    animator.setEvaluator(new TypeEvaluator() {
      @Override
      public Object evaluate(float v, Object o, Object o1) {
        float scale = 1.0f - 0.65f * v;
        speedBoostView.setScaleX(scale);
        speedBoostView.setScaleY(scale);
        // Scaling happens around the view's centre, so this offset shifts X by the shrink; at v =
        // 1 the scale is 0.35, the offset is 0.325 × width, and X = 72 dp − offset puts the
        // visible left edge at 72 dp.
        float xOffsetScale = (lWidth - scale*lWidth)/2;
        speedBoostView.setX(speedBoostX - (speedBoostX - toTop) * v -xOffsetScale *v);
        speedBoostView.setY(speedBoostY - (speedBoostY - toTop2) * v - offsetTop * v);
        infoText.setX(infoX + (toTop+xOffsetScale+offsetTop2 - infoX) * v);
        infoText.setY(infoY - (infoY - toTop2 - offsetTop3) * v);
        networkPromotionText.setX(networkPromotionX + (xOffsetScale+toTop+offsetTop2 - networkPromotionX) * v);
        networkPromotionText.setY(networkPromotionY - (networkPromotionY - toTop2 - infoText.getHeight() - offsetTop3) * v);
        listSourceLayout.setY(listSourceY - lHeight * v);
        return null;
      }
    });
    // At the end the layout is told the header is no longer dragged up, and clearing
    // downAnimationRunning makes a drag able to collapse it.
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        pullToScaleLayout.setDraggedUp(false);
        pullToScaleLayout.setUpAnimationRunning(false);
        downAnimationRunning = false;
      }
    });
    animator.start();
  }

  /**
   * Restores the expanded header: the local finals capture where the views are now, the same-named
   * fields hold where they started before expansion, and each frame blends from the first to the
   * second while the scale grows from 0.35 to 1.
   */
  public void listHeadScaleAnimationDown(){
    pullToScaleLayout.setDownAnimationRunning(true);
    downAnimationRunning=true;
    final int lHeight =DensityUtils.dp2Px(160);
    ValueAnimator animator = new ValueAnimator();
    animator.setDuration(500);
    animator.setObjectValues(new Object());
    final int speedBoostX = (int)speedBoostView.getX();
    final int speedBoostY = (int)speedBoostView.getY();
    final int infoX = (int)infoText.getX();
    final int infoY = (int)infoText.getY();
    final int networkPromotionX = (int)networkPromotionText.getX();
    final int networkPromotionY = (int) networkPromotionText.getY();
    final float listSourceY = listSourceLayout.getY();
    animator.setEvaluator(new TypeEvaluator() {
      @Override
      public Object evaluate(float v, Object o, Object o1) {
        float scale = 0.35f + 0.65f * v;
        speedBoostView.setScaleX(scale);
        speedBoostView.setScaleY(scale);
        speedBoostView.setX(speedBoostX + (SpeedBoostActivity.this.speedBoostX - speedBoostX) * v);
        speedBoostView.setY(speedBoostY+(SpeedBoostActivity.this.speedBoostY-speedBoostY)*v);
        infoText.setX(infoX+(SpeedBoostActivity.this.infoX-infoX)*v);
        infoText.setY(infoY+(SpeedBoostActivity.this.infoY-infoY)*v);
        networkPromotionText.setX(networkPromotionX+(SpeedBoostActivity.this.networkPromotionX-networkPromotionX)*v);
        networkPromotionText.setY(networkPromotionY+(SpeedBoostActivity.this.networkPromotionY-networkPromotionY)*v);
        // Moves the list back down the 160 dp it moved up; its height returns to headerHeight only
        // at the end, so it does not jump during the motion.
        listSourceLayout.setY(listSourceY + lHeight*v);
        return null;
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        pullToScaleLayout.setDraggedUp(true);
        pullToScaleLayout.setDownAnimationRunning(false);
        upAnimationRunning=false;
        headerLayoutParams.height = headerHeight;
        listSourceLayout.setLayoutParams(headerLayoutParams);
      }
    });
    animator.start();
  }

  /**
   * Shows up to three of the remaining apps' icons: one goes to the middle slot, two to the left
   * and right slots, and three fill all slots; each slot then runs its own animation.
   */
  public void cleanAnimation(List<AppTrafficInfo> selectedApps){
    bitOne = (ImageView)findViewById(R.id.iv_bit_one);
    bitTwo = (ImageView)findViewById(R.id.iv_bit_two);
    bitThree = (ImageView)findViewById(R.id.iv_bit_three);
    int boostCount = selectedApps.size();
    if(boostCount>3){
      boostCount=3;
    }
    for ( int i=0;i<boostCount;i++){
      AppTrafficInfo info = selectedApps.get(i);
      if(boostCount ==1){
        bitTwo.setImageDrawable(info.icon);
        startAnimation(1);
      }else if(boostCount==2){
        if(i==0){
          bitOne.setImageDrawable(info.icon);
          startAnimation(0);
        }else if(i==1){
          bitThree.setImageDrawable(info.icon);
          startAnimation(2);
        }
      }else if(boostCount==3){
        if(i==0){
          bitOne.setImageDrawable(info.icon);
        }else if(i==1){
          bitTwo.setImageDrawable(info.icon);
        }else if(i==2){
          bitThree.setImageDrawable(info.icon);
        }
        startAnimation(i);
      }
    }
  }

  /**
   * Slot 0 shifts left 20 dp and turns -30°, slot 1 stays centred and slot 2 shifts right 20 dp
   * and turns 30°; all shrink to 0.6 over 500 ms.
   */
  public void startAnimation(int index){
    ImageView imageView = null;
    int translationX = 0;
    int rotation=0;
    switch(index){
      case 0:
        imageView = bitOne;
        translationX = -DensityUtils.dp2Px(20);
        rotation=-30;
        break;
      case 1:
        rotation=0;
        imageView = bitTwo;
        break;
      case 2:
        rotation=30;
        imageView=bitThree;
        translationX = DensityUtils.dp2Px(20);
    }
    ObjectAnimator tranAnim = ObjectAnimator.ofFloat(imageView, "translationX", translationX);
    ObjectAnimator anim1X = ObjectAnimator.ofFloat(imageView, "scaleX", 0.6f);
    ObjectAnimator anim1Y = ObjectAnimator.ofFloat(imageView, "scaleY", 0.6f);
    // Rotation runs explicitly from 0, while the one-value translation and scale animators start
    // from each property's current value.
    ObjectAnimator animRotation = ObjectAnimator.ofFloat(imageView,"rotation",0,rotation);

    AnimatorSet set = new AnimatorSet();
    set.playTogether(tranAnim,anim1X,anim1Y,animRotation);
    set.setDuration(500);
    set.start();
  }

  /**
   * Greys the three icons, then over 500 ms shrinks the icon container to 0.2 while moving it up
   * 60 dp and fading it out; the move-and-fade set finishes with result type 3.
   */
  public void endAnimation(View view){
    imgGray(bitOne);
    imgGray(bitTwo);
    imgGray(bitThree);
    ObjectAnimator anim2X = ObjectAnimator.ofFloat(view, "scaleX", 0.2f);
    ObjectAnimator anim2Y = ObjectAnimator.ofFloat(view, "scaleY", 0.2f);
    AnimatorSet setX = new AnimatorSet();
    setX.setDuration(500).setInterpolator(new AccelerateInterpolator());
    setX.playTogether(anim2X,anim2Y);


    float cury = view.getY();
    ObjectAnimator aniY = ObjectAnimator.ofFloat(view, "Y", new float[]{cury,cury-DensityUtils.dp2Px(60)});
    ObjectAnimator aniAlpha = ObjectAnimator.ofFloat(view,"alpha",1f, 0f);
    AnimatorSet setY = new AnimatorSet();
    setY.setDuration(500).setInterpolator(new AccelerateInterpolator());
    setY.playTogether(aniY, aniAlpha);
    setY.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        finishWithResult(3);
      }
    });

    setY.start();
    setX.start();
  }

  /**
   * Saturation 0 turns the icon grey, and the int setAlpha takes 0–255, so 128 is about half
   * opacity.
   */
  public void imgGray(ImageView view){
    ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
    view.setColorFilter(filter);
    view.setAlpha(128);
  }

  /**
   * Increments the all-time and today's boost counters in AppPrefs.
   */
  private void recordBoostStats() {
    int totalCleanTimes = AppPrefs.getCleanTimes(getApplicationContext());
    AppPrefs.setCleanTimes(getApplicationContext(), totalCleanTimes + 1);

    int cleanTimes = AppPrefs.getTodayBoostTimes(getApplicationContext());
    AppPrefs.setTodayBoostTimes(getApplicationContext(), cleanTimes + 1);
    // Wall-clock time: Home compares its day with today's to reset today's count.
    AppPrefs.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
  }

  /**
   * The tip dialog is shown only when the settings screen was opened; a failure to show it is
   * ignored.
   */
  private void openAccessibilitySettings() {
    if (PowerAccessibilityService.showAccessibilitySettings(this)) {
      try {
        AccessibilityTipDialog.newInstance(this).show();
      }catch (Exception e){}
    }
  }

  /**
   * Requests the package's sizes through the PackageManager's getPackageSizeInfo via reflection;
   * the result arrives later in PackageStatsCallback. The user id is the uid divided by Android's
   * 100000 per-user range, so uid 1010123 gives user 10. If the call throws, no callback comes for
   * that package.
   */
  protected void getPackageCacheSize(String packageName) {
    if (packageName == null) {
      return;
    }
    try {
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
        Method getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
        int userId = android.os.Process.myUid() / 100000;
        getPackageSizeInfo.invoke(packageManager, packageName, userId, new PackageStatsCallback());
      }else {
        Method getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        getPackageSizeInfo.invoke(packageManager, packageName, new PackageStatsCallback());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Asks for stats on every installed app, then polls every 50 ms until the reply count reaches
   * the app count or 60 seconds pass; the finally block posts message 4 in every case, including
   * the early return when no app list is available.
   */
  private Thread statsThread = new Thread(new Runnable() {
    @Override
    public void run() {
      try {
        cacheScanReady = false;
        installedApps = packageManager.getInstalledApplications(0);
        if (installedApps == null) {
          return;
        }
        try {
          scanTimeout = false;
          cacheSizeTotal = 0;
          statsReceivedCount = 0;
          scanStartMillis = System.currentTimeMillis();
          if (installedApps != null) {
            for (ApplicationInfo info : installedApps) {
              // scanTimeout is reset just above, so within this loop it can only be set by another
              // writer.
              if (scanTimeout) break;
              getPackageCacheSize(info.packageName);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // wait for all stats callbacks, giving up after one minute
        while (statsReceivedCount < installedApps.size()) {
          if (System.currentTimeMillis() - scanStartMillis > 60000) {
            scanTimeout = true;
            return;
          }
          try {
            Thread.sleep(50);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        uiHandler.sendEmptyMessage(4);
      }
    }
  });

  /**
   * Adds each reply's cache size, plus external cache from API 14, to cacheSizeTotal under the
   * activity's lock; the count is raised in finally so failed replies still count toward the wait.
   */
  final class PackageStatsCallback extends IPackageStatsObserver.Stub {
    @SuppressLint("NewApi")
    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
      // Replies arrive on several binder threads at once.
      synchronized (SpeedBoostActivity.this) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          cacheSizeTotal += (pStats.cacheSize + pStats.externalCacheSize);
        } else {
          cacheSizeTotal += pStats.cacheSize;
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Each reply refreshes the cache row until the wait loop has timed out.
        if (scanTimeout == false) {
          uiHandler.sendEmptyMessage(3);
        }
        statsReceivedCount++;
      }
      }
    }
  }

  /**
   * Renames the cache directory of each package in CacheDirs.cachePackages on external storage to
   * cache1, asks the system through reflection to free storage, and renames the directories back
   * when the observer reports completion. The busy flag clears when the invoke returns, which can
   * be before the observer fires.
   */
  private final class CacheCleanThread extends Thread {
    @Override
    public void run() {
      systemCacheCleaning = true;
      try{
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          File extra = Environment.getExternalStorageDirectory();
          for (String pack : CacheDirs.cachePackages) {
            File cache = new File(extra.getAbsolutePath() + File.separator + "Android/data" + File.separator + pack + "/cache");
            if (cache.exists() && cache.isDirectory()) {
              cache.renameTo(new File(extra.getAbsolutePath() + File.separator + "Android/data" + File.separator + pack + "/cache1"));
            }
          }
        }
      }catch(Exception e){}
      Class<?>[] types = new Class[]{long.class, IPackageDataObserver.class};
      Method freeStorageMethod;
      // Long.MAX_VALUE requests as much space as possible; the boxed Long is unboxed by reflection
      // for the long parameter.
      Long requestedBytes = Long.MAX_VALUE;
      try {
        freeStorageMethod = packageManager.getClass().getMethod("freeStorageAndNotify", types);
        if (freeStorageMethod != null) {
          freeStorageMethod.invoke(packageManager, requestedBytes, new IPackageDataObserver.Stub()  {
            @Override
            public void onRemoveCompleted(final String rPackage, final boolean result) throws RemoteException {
              try{
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                  File extra = Environment.getExternalStorageDirectory();
                  for (String pack : CacheDirs.cachePackages) {
                    File cache = new File(extra.getAbsolutePath() + File.separator + "Android/data" + File.separator + pack + "/cache1");
                    if (cache.exists() && cache.isDirectory()) {
                      cache.renameTo(new File(extra.getAbsolutePath() + File.separator + "Android/data" + File.separator + pack + "/cache"));
                    }
                  }
                }
              }catch(Exception e){}
            }
          });
        }
      }catch (Exception e) {
        e.printStackTrace();
      }finally {
        systemCacheCleaning = false;
      }
    }
  }

  /**
   * Holds a row's views so recycled rows skip findViewById.
   */
  private static final class ViewHolder {
    TextView sizeText;
    ImageView icon;
    CheckBox checkBox;
    TextView nameText;
    BatteryProgressBar  rateBar;
    TextView connectText;
  }
}
