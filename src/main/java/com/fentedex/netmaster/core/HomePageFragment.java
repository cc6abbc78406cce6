/*
 * Drives the home screen: it shows which kind of connection is active, the stored safety, speed
 * and signal results for the current Wi-Fi network, the count of devices seen on it, data-usage
 * figures, a banner ad and an app-update flow. Lifecycle callbacks and EventBus subscriber methods
 * write shared fields (networkType, networkLabel, deviceCount, signalText, signalStrength) and
 * then post a code to messageHandler, whose switch redraws the views on the main thread. While the
 * fragment is resumed, a Timer polls the Wi-Fi signal every five seconds and feeds the same
 * handler. onCreateView inflates the layout once, binds clicks by method name through AQuery and
 * registers for sticky events; onResume starts the wave, timer, ads and update check, and onPause
 * stops the wave and the timer.
 */
package com.fentedex.netmaster.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import com.fentedex.sdk.ads.LionAd;
import com.fentedex.sdk.ads.LionAdManager;
import com.fentedex.sdk.update.UpdateManager;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.activity.ActivityNavigator;
import com.fentedex.netmaster.activity.BaseActivity;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.dialog.UpdateDownloadDialog;
import com.fentedex.netmaster.dialog.UpdateDialog;
import com.fentedex.netmaster.popup.BoostDialog;
import com.fentedex.netmaster.dao.DaoHolder;
import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;
import com.fentedex.netmaster.dao.WifiConfigurationQuery;
import com.fentedex.netmaster.domain.WifiConfigurationBean;
import com.fentedex.netmaster.eventbus.message.EventBoostRequest;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventFlightmodeChanged;
import com.fentedex.netmaster.eventbus.message.EventHomeRefresh;
import com.fentedex.netmaster.eventbus.message.EventMisc;
import com.fentedex.netmaster.eventbus.message.EventMobilSignalStrengthsChanged;
import com.fentedex.netmaster.eventbus.message.EventRedPointChange;
import com.fentedex.netmaster.eventbus.message.EventScanWifiDeviceUpdate;
import com.fentedex.netmaster.eventbus.message.EventTodayWeekMonthFolw;
import com.fentedex.netmaster.eventbus.message.EventWifiHotspotChanged;
import com.fentedex.netmaster.eventbus.message.EventWifiStateChanged;
import com.fentedex.netmaster.manager.AdManager;
import com.fentedex.netmaster.manager.BoostSettings;
import com.fentedex.netmaster.manager.DensityUtils;
import com.fentedex.netmaster.manager.FlowPrefs;
import com.fentedex.netmaster.manager.NetworkUtils;
import com.fentedex.netmaster.utils.AdIdHelper;
import com.fentedex.netmaster.utils.AppNameUtils;
import com.fentedex.netmaster.utils.AppPrefs;
import com.fentedex.netmaster.utils.AppUsageUtils;
import com.fentedex.netmaster.utils.DateUtils;
import com.fentedex.netmaster.utils.FileSizeUtils;
import com.fentedex.netmaster.utils.LayoutDirectionUtil;
import com.fentedex.netmaster.utils.LionAdUtils;
import com.fentedex.netmaster.utils.LogUtil;
import com.fentedex.netmaster.utils.SignalUtils;
import com.fentedex.netmaster.utils.SimUtils;
import com.fentedex.netmaster.view.HomePageScrollView;
import com.fentedex.netmaster.view.RedTipFontIconView;
import com.fentedex.netmaster.view.RedTipTextView;
import com.fentedex.netmaster.view.SignalView;
import com.fentedex.netmaster.view.SizeChangeLinearLayout;
import com.fentedex.netmaster.view.TouchLinearLayout;
import com.fentedex.netmaster.view.WaveView;
import com.fentedex.netmaster.view.WifiView;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import networkwif.antivirusi.security.R;

/**
 * The inflated rootView is kept for the fragment's whole life: onCreateView returns the same tree
 * on later calls, so every cached view field stays valid and the one-time setup is not repeated.
 */
public final  class HomePageFragment extends Fragment {

    private ApplicationEx appContext = null;
    private AQuery query = null;
    private long lastTime = 0L;
    /**
     * Connection code that every branch in the handler and the click methods keys on. It starts at
     * 0, is set from the active network in initData and from EventConnectionTypeChanged, and is
     * compared with 4096, 268435458 and the 0x2000 bit, which 8193, 8194 and 8196 all carry.
     */
    private int networkType = 0;
    /**
     * Last enabled flag from EventWifiStateChanged; handler case 4 hides the Wi-Fi views only
     * while it is false.
     */
    private boolean wifiEnabling = false;

    private HomeCallback callback;

    private WifiView wifiView;
    private SignalView signalView;
    private View flightView;
    private RelativeLayout textButtonLayout;
    private LinearLayout detailsLayout;
    private LinearLayout detailsLayout2;
    private View centerCircle;
    private View smallCircle;
    WaveView waveView;
    private RelativeLayout securityCheckButton;
    private TextView wifiCheckedText;
    private TextView optimizeText;

    private TextView wifiSafeText;
    private TextView wifiSignalText;
    private TextView wifiSpeedText;
    private TouchLinearLayout safeLayout;
    private TouchLinearLayout signalLayout;
    private TouchLinearLayout speedLayout;
    /**
     * Latest RSSI, written by the signal timer on its own thread; handler case 1 turns it into a
     * level from 0 to 4 for wifiView.
     */
    private int signalStrength = 0;
    private int lastLevel = 0;

    private FrameLayout bigCircleLayout;
    private SizeChangeLinearLayout bigLayout;
    private ApplicationEx application;

    private TextView timeLeftText;

    private TextView keyOptimization;
    private TextView keyOptimizationDescribe;
    private TextView speedBoostTitle;
    private TextView speedBoostDescribe;
    private TextView personalHotspotTitle;
    private TextView personalHotspotDescribe;
    private TextView reportTitle;
    private TextView reportDescribe;
    private TextView wifiDeviceCount;
    private TextView wifiDeviceDescribe;

    HomePageScrollView scrollView;

    private boolean isResumedFlag = false;

    /**
     * Base for textButtonLayout's minimum height. initData sets it from the intent's "height"
     * extra, and the size listener fills it from the measured layout only while it is still 0 and
     * the scroll view has not moved, so a non-zero extra takes precedence.
     */
    private int scrollOffset = 0;
    /**
     * Device count from the latest scan event; the handler resets it to 0 whenever it shows a
     * mobile or flight state.
     */
    private int deviceCount = 0;

    private WifiManager wifiManager;

    /**
     * Formatted signal percentage, written by the timer thread and shown by handler case 1.
     */
    private String signalText;

    private WifiInfo connectionInfo;

    /**
     * Days since the stored install time, computed once in onCreate; the data-usage handler shows
     * the weekly figure only when this is above 0.
     */
    private int installDays;

    /**
     * Display density read in onCreateView; it turns the dp constants in the size and scroll math
     * into pixels.
     */
    float density;
    /**
     * Prevents the boost dialog from opening twice. It is set when onResume shows the dialog and
     * cleared by the dialog's dismiss listener.
     */
    boolean adShowing = false;
    /**
     * Network name from the last mobile EventConnectionTypeChanged. While it is null the handler
     * shows the not-open text and adds no generation suffix.
     */
    private String networkLabel = null;

    private LionAd lionAd;
    private LinearLayout lionAdView;
    private LinearLayout lionAdContainer;

    private AdManager adManager;
    /**
     * Inflated once in onCreateView; every findViewById in this class searches it.
     */
    View rootView;

    private RedTipFontIconView networkProtectIcon;
    private RedTipFontIconView networkBoostIcon;
    private RedTipTextView networkSpeedTitle;

    //文字按钮和小圆的初始坐标
    float textButtonX;
    float textButtonY;
    float smallCircleX;
    float smallCircleY;
    /**
     * The signal poll, non-null only while it runs. stopSignalTimer cancels it and sets
     * timerPaused, so onResume restarts it only if it was running at pause time.
     */
    private Timer signalTimer;
    private boolean timerPaused = false;

    private int screenWidth;
    private int screenHeight;
    private BoostDialog boostDialog;

    private UpdateDownloadDialog updateDialog;
    private UpdateManager updateManager;

    UpdateManager.UpdateInfoListener updateCallback;

    /**
     * Bound to the looper of the thread that constructs the fragment. The timer thread, the async
     * event methods and the update worker reach the views only by sending it a code: 1 Wi-Fi
     * signal, 2 full redraw by networkType, 3 mobile signal, 4 Wi-Fi disabled, 6 update prompt,
     * 999 download progress.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other threads post on their own schedule, so messages can still arrive after the
            // activity starts finishing; all view work is then skipped.
            if (getActivity() == null || getActivity().isFinishing())
                return;

            switch (msg.what) {
                case 1: {
                    // A zero reading from the timer is shown as the not-tested text instead of a
                    // bare percentage.
                    if ("0%".equals(signalText))
                        signalText = getString(R.string.wifi_not_test);
                    wifiSignalText.setText(signalText);
                    // calculateSignalLevel with 5 levels maps the RSSI to 0 through 4, matching
                    // the four bars set in initView; an RSSI of -100 gives 0.
                    wifiView.setState(WifiManager.calculateSignalLevel(signalStrength, 5));
                    // The pulse plays only while the fragment is resumed: centerCircle's alpha
                    // dips from 1 to 0.3 and back over 500 ms, and when it ends the wave restarts
                    // with inner radius 80.
                    if (isResumed) {
                        ObjectAnimator pulse = ObjectAnimator.ofFloat(centerCircle, "alpha", 1, 0.3f, 1).setDuration(500);
                        pulse.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The animation can end after the fragment has detached, and
                                // getResources would then throw, so the wave restarts only while
                                // an activity is attached.
                                if (getActivity() != null) {
                                    waveView.setInnerRadius(80);
                                    waveView.startWave(1000, 1, getResources().getColor(R.color.main_page_circle_white_color3), 1f);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        pulse.start();
                    }
                    break;
                }
                case 3: {
                    // arg1 carries a strength only when the message comes from onEventAsync. The
                    // timer sends a bare 3 with arg1 0, which skips the bar update and only plays
                    // the pulse.
                    if (msg.arg1 > 0) {
                        // The level is requested on a three-step scale, matching the three bars
                        // set up for signalView in initView.
                        signalView.setState(SignalUtils.getSignalLevel(msg.arg1, 3));
                    }

                    if (isResumed) {
                        ObjectAnimator pulse = ObjectAnimator.ofFloat(centerCircle, "alpha", 1, 0.3f, 1).setDuration(500);
                        pulse.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (getActivity() != null) {
                                    waveView.setInnerRadius(80);
                                    waveView.startWave(1000, 1, getResources().getColor(R.color.main_page_circle_white_color3), 1f);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        pulse.start();
                    }
                    break;
                }
                case 4: {
                    // The flag is read when the message runs, not when it was posted, so a
                    // re-enable that arrives in between keeps the views visible.
                    if (!wifiEnabling) {
                        rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.GONE);
                        wifiView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 2: {
                    LogUtil.e("updateByNetworkType", "mNetworkType = 0x" + Integer.toHexString(networkType));
                    // Colors and the three result texts are reset first; the branches below may
                    // overwrite those texts.
                    updateNetworkColors();
                    // Branch order matters. 4096 and 268435458 are exact matches, any other code
                    // with the 0x2000 bit is handled as mobile, and everything else, including the
                    // initial 0 and 268435457, falls to the last branch, which shows flightView.
                    if (networkType == 4096) {
                        rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.VISIBLE);
                        wifiView.setVisibility(View.VISIBLE);
                        flightView.setVisibility(View.GONE);
                        signalView.setVisibility(View.GONE);

                        // A fresh WifiInfo is read on each redraw. A null BSSID means the device
                        // is not associated with an access point, so all three results show N/A.
                        connectionInfo = wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            String bssid = connectionInfo.getBSSID();
                            String ssid = NetworkUtils.convertValidString(connectionInfo.getSSID());
                            if (null == bssid) {
                                wifiSafeText.setText("N/A");
                                wifiSpeedText.setText("N/A");
                                wifiSignalText.setText("N/A");
                            } else {
                                // The poll is started here as well because a redraw can come from
                                // EventHomeRefresh or from the initial network read, with no
                                // connection event before it.
                                if (signalTimer == null) {
                                    createWifiSignalTimer();
                                }

                                // The builder and the query each run in their own try block. If
                                // either one fails, list stays null and the last else branch below
                                // shows the unchecked button state.
                                QueryBuilder<WifiConfigurationBean> queryBuilder = null;
                                try {
                                    queryBuilder = DaoHolder.getSession(ApplicationEx.getInstance()).getWifiConfigurationBeanDao().queryBuilder();
                                    queryBuilder.where(WifiConfigurationBeanDao.Properties.Ssid.eq(ssid));
                                    queryBuilder.build();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<WifiConfigurationBean> list = null;
                                try {
                                    list = WifiConfigurationQuery.queryWifiConfigurationBean(ApplicationEx.getInstance(), queryBuilder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (list != null) {
                                    if (list.size() <= 0) { // wifi没有优化过
                                        optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg1);
                                        optimizeText.setText(R.string.main_text_optimize_button);
                                        if (TextUtils.isEmpty(ssid)) {
                                            wifiCheckedText.setText(R.string.wifi_is_not_checked);
                                        } else {
                                            wifiCheckedText.setText(getString(R.string.wifi_is_not_checked_name, ssid));
                                        }
                                        keyOptimization.setText(R.string.one_key_optimize);
                                        keyOptimizationDescribe.setText(R.string.boost_describe);

                                        wifiSafeText.setText(getString(R.string.wifi_not_test));
                                        wifiSpeedText.setText(getString(R.string.wifi_not_test));
                                        wifiSignalText.setText(getString(R.string.wifi_not_test));
                                    } else {
                                        // Only the first record returned for this SSID is used.
                                        WifiConfigurationBean bean = list.get(0);
                                        if (null != bean) {
                                            String safestatus = null;
                                            // Stored safety codes map 0 to N/A, 1 to not
                                            // encrypted, 2 to DNS hijacking, 3 to ARP attack, 4 to
                                            // SSL hijacking and 5 to safe. Any other value leaves
                                            // safestatus null, and the previous text stays in
                                            // place.
                                            switch (bean.getSafeTestResult()) {
                                                case 0:
                                                    safestatus = "N/A";
                                                    break;
                                                case 1: {
                                                    safestatus = getString(R.string.wifi_not_encryption);
                                                    break;
                                                }
                                                case 2:
                                                    safestatus = getString(R.string.dns_hijacking);
                                                    break;
                                                case 3:
                                                    safestatus = getString(R.string.arp_attack);
                                                    break;
                                                case 4:
                                                    safestatus = getString(R.string.ssl_hijacking);
                                                    break;
                                                case 5:
                                                    safestatus = getString(R.string.wifi_safe);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (safestatus != null) {
                                                wifiSafeText.setText(safestatus);
                                            }
                                            // A null or zero stored speed shows N/A; any other
                                            // value is rendered by AppNameUtils.formatSpeed.
                                            if (bean.getHistorySpeed() == null || bean.getHistorySpeed() == 0) {
                                                wifiSpeedText.setText("N/A");
                                            } else {
                                                if (getActivity() != null)
                                                    wifiSpeedText.setText(AppNameUtils.formatSpeed(bean.getHistorySpeed()));
                                            }
                                            // The button keeps the optimize style unless the
                                            // network is marked common or its last safety result
                                            // was 5. For example, result 2 on a non-common network
                                            // still shows the optimize prompt and the not-checked
                                            // headline.
                                            if (!bean.getIsCommonWifi() && bean.getSafeTestResult() != 5) {
                                                optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg1);
                                                optimizeText.setText(R.string.main_text_optimize_button);
                                                if (TextUtils.isEmpty(ssid)) {
                                                    wifiCheckedText.setText(R.string.wifi_is_not_checked);
                                                } else {
                                                    wifiCheckedText.setText(getString(R.string.wifi_is_not_checked_name, ssid));
                                                }
                                            } else {
                                                optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg2);
                                                optimizeText.setText(R.string.main_text_optimize_button2);
                                                if (TextUtils.isEmpty(ssid)) {
                                                    wifiCheckedText.setText(R.string.wifi_is_safe);
                                                } else {
                                                    wifiCheckedText.setText(getString(R.string.wifi_is_safe_name, ssid));
                                                }
                                            }
                                            // These texts and the button color are set after the
                                            // branch, so they apply to both button styles.
                                            keyOptimization.setText(R.string.one_key_optimize);
                                            keyOptimizationDescribe.setText(R.string.boost_describe);
                                            optimizeText.setTextColor(getResources().getColor(R.color.main_page_button_color));

                                            // The count comes from the last sticky scan event,
                                            // which may describe an earlier scan. If no such event
                                            // exists, the previous deviceCount is kept.
                                            final EventScanWifiDeviceUpdate event = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
                                            if (event != null) {
                                                deviceCount = event.devices.size();
                                            }
                                            // One device uses a separate singular string, and two
                                            // or more insert the formatted count. A count of 0
                                            // clears the number and shows the rub-network
                                            // description in both text views.
                                            if (deviceCount > 0) {
                                                String deviceCountText = AppNameUtils.formatNumber(getActivity(), deviceCount);
                                                wifiDeviceCount.setText(deviceCountText);
                                                timeLeftText.setText(R.string.device_sharing_bandwidth);

                                                if (deviceCount > 1) {
                                                    wifiDeviceDescribe.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color, deviceCountText)));
                                                } else {
                                                    wifiDeviceDescribe.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color_one)));
                                                }
                                            } else {
                                                wifiDeviceCount.setText("");
                                                wifiDeviceDescribe.setText(R.string.rub_network_describe);
                                                timeLeftText.setText(R.string.rub_network_describe);
                                            }

                                        }

                                    }
                                } else {
                                    // Reached when the database lookup failed. Only the button and
                                    // the headline are reset; the three result texts keep whatever
                                    // updateNetworkColors set.
                                    optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg1);
                                    optimizeText.setText(R.string.main_text_optimize_button);
                                    optimizeText.setTextColor(getResources().getColor(R.color.main_page_button_color));
                                    wifiCheckedText.setText(R.string.wifi_is_not_checked);

                                }
                            }
                        }
                    } else if (networkType == 268435458) {
                        // The flight state hides the Wi-Fi and signal views, shows flightView and
                        // turns the button and card title into the shut-down-flight action. It
                        // also sets deviceCount to 0.
                        rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.GONE);
                        wifiView.setVisibility(View.GONE);
                        signalView.setVisibility(View.GONE);
                        flightView.setVisibility(View.VISIBLE);
                        wifiCheckedText.setText(R.string.flighting_mode);

                        optimizeText.setText(R.string.shutdown_flight);
                        keyOptimization.setText(R.string.shutdown_flight);
                        keyOptimizationDescribe.setText(R.string.flighting_mode);
                        optimizeText.setTextColor(getResources().getColor(R.color.white));
                        optimizeText.setBackgroundResource(R.drawable.selector_gray_orange);

                        wifiDeviceDescribe.setText(R.string.rub_network_mobile_describe);
                        deviceCount = 0;
                    } else if ((networkType & 0x2000) != 0) {
                        // Mobile state: the headline is networkLabel plus a suffix chosen by the
                        // exact code.
                        rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.GONE);
                        wifiView.setVisibility(View.GONE);
                        signalView.setVisibility(View.VISIBLE);
                        flightView.setVisibility(View.GONE);

                        // Without a label the headline is the not-open text and no suffix is
                        // added, because every append below is guarded by networkLabel.
                        String typeStr = networkLabel == null ? getString(R.string.not_open) : networkLabel;

                        // For example, code 8194 with label "Op" gives the headline "Op 3G" and
                        // the 3G button text. An unmatched code such as 8200, which also has the
                        // 0x2000 bit, appends the localized network word unless the label already
                        // contains "network".
                        switch (networkType) {
                            case 8193:
                                if (networkLabel != null) {
                                    typeStr += " 2G";
                                }
                                optimizeText.setText(R.string.main_text_optimize_button_2G);
                                break;
                            case 8194:
                                if (networkLabel != null) {
                                    typeStr += " 3G";
                                }
                                optimizeText.setText(R.string.main_text_optimize_button_3G);
                                break;
                            case 8196:
                                if (networkLabel != null) {
                                    typeStr += " 4G";
                                }
                                optimizeText.setText(R.string.main_text_optimize_button_4G);
                                break;
                            default:
                                if (networkLabel != null && !typeStr.toLowerCase().contains("network"))
                                    typeStr += " " + getString(R.string.network);
                                optimizeText.setText(R.string.main_text_optimize_button_mobile);
                                break;
                        }

                        wifiCheckedText.setText(typeStr);

                        // The card title copies the button text chosen in the switch, so the
                        // switch has to run first.
                        keyOptimization.setText(optimizeText.getText() + "");
                        keyOptimizationDescribe.setText(R.string.boost_mobile_describe);
                        optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg2);
                        optimizeText.setTextColor(getResources().getColor(R.color.main_page_button_color));
                        wifiDeviceDescribe.setText(R.string.rub_network_mobile_describe);
                        deviceCount = 0;
                    } else {
                        // Fallback for 0, 268435457 and any other code. Only visibility changes
                        // here, so the texts keep their last values.
                        wifiView.setVisibility(View.GONE);
                        signalView.setVisibility(View.GONE);
                        flightView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 6: {
                    // Builds a full-width update prompt from updateManager's current update info.
                    // updateManager is created on a worker thread in onResume and is handed this
                    // handler.
                    final UpdateDialog dialog = new UpdateDialog(HomePageFragment.this.getActivity());
                    Display display = HomePageFragment.this.getActivity().getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams params =
                            dialog.getWindow().getAttributes();
                    params.width = display.getWidth();
                    dialog.getWindow().setAttributes(params);
                    dialog.setTitle(updateManager.getUpdateInfo().getTitle());
                    dialog.setDescription(updateManager.getUpdateInfo().getDescription());
                    dialog.setOnUpdateListener(new UpdateDialog.UpdateListener() {
                        @Override
                        public void cancelUpdateApp() {
                            // Declining a forced update ends the process with System.exit(0);
                            // declining any other update just closes the prompt.
                            if (updateManager.getUpdateInfo().isForceUpdate()) {
                                System.exit(0);
                            } else {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void updateApp() {
                            updateManager.update();

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    break;
                }

                case 999: {
                    // progress() only posts 999, so the bar of the download dialog from the latest
                    // onResume is set here on the handler's thread.
                    updateDialog.setProgress(updateManager.getProgress());
                    break;
                }
            }

        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application object to be an ApplicationEx.
        appContext = (ApplicationEx) getActivity().getApplication();
        FlowPrefs prefs = new FlowPrefs(getActivity());
        // Install age is computed once per fragment instance. If the "inStall_time" preference is
        // missing, the current time is used in its place.
        installDays = DateUtils.getDistanceInstallTime(prefs.getLong("inStall_time", System.currentTimeMillis()));
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // density is read on every view creation, even when the cached rootView is returned.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // Inflation and all setup run only on the first view creation. Later calls return the same
        // tree, so click bindings, ad setup and EventBus registration are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                rootView.setPadding(0, DensityUtils.dp2Px(26), 0, 0);
            }


            query = new AQuery(rootView);
            // initView has to run before initData, which reads networkProtectIcon, bigLayout,
            // scrollView and textButtonLayout as initView sets them.
            initView();
            initData();

            if (getActivity() != null) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }

            // The ad manager is configured through its public fields, the "HOME" placement ids and
            // three layout ids. initAd is called only after the callback is set.
            adManager = new AdManager();
            adManager.context = getActivity();
            adManager.activity = getActivity();
            adManager.enabled = true;

            AdIdHelper.setAdId(adManager, "HOME");

            adManager.facebookLayoutId = R.layout.facebook_right_button_top_title;
            adManager.admobContentLayoutId = R.layout.admob_rightbutton_native_ads_content;
            adManager.admobInstallLayoutId = R.layout.admob_rightbutton_native_ads_install;

            adManager.rootView = rootView;

            adManager.setCallback(new AdManager.AdCallback() {

                @Override
                public void open(String type, String time) {
                }

                @Override
                public void loaded(String type, String time) {

                }

                @Override
                public void failed(String msg, String typeOrder) {
                    // When the primary ad fails, the manager falls back to loadLion with the
                    // current activity.
                    adManager.loadLion(getActivity());
                }

                @Override
                public void clicked(String type, String time) {
                }

                @Override
                public void adLoadFine(String type) {
                    
                }

                @Override
                public void parseSuccess() {

                }


            });
            adManager.initAd();

            safeLayout = (TouchLinearLayout) rootView.findViewById(R.id.ll_wifi_safe);
            signalLayout = (TouchLinearLayout) rootView.findViewById(R.id.ll_wifi_signal);
            speedLayout = (TouchLinearLayout) rootView.findViewById(R.id.ll_wifi_speed);


            // AQuery's clicked(handler, name) calls the named public method with the clicked View
            // by reflection. These handler methods must therefore keep their names and their
            // single View parameter, because a rename silently breaks the click.
            query.id(R.id.small_circle).clicked(this, "onTestTotal");
            query.id(R.id.securitycheck_button).clicked(this, "onTestTotal");
            query.id(R.id.mask_view2).clicked(this, "onTestTotal");
            //mask_view2 不直接响应点击
            rootView.findViewById(R.id.mask_view2).setClickable(false);

            query.id(R.id.speed_booster).clicked(this, "onSpeedBoost");
            query.id(R.id.ll_wifi_safe).clicked(this, "onSecurityCheckAction");
            query.id(R.id.ll_wifi_speed).clicked(this, "onSpeedTestAction");
            query.id(R.id.ll_wifi_signal).clicked(this, "onWifiSignal");
            query.id(R.id.rl_sideslip_menu).clicked(this, "onMenu");
            query.id(R.id.personal_hotspot).clicked(this, "onPersonalHotspot");

            query.id(R.id.anti_rub_network).clicked(this, "onAntiRubNetwork");
            query.id(R.id.data_usage_report).clicked(this, "onDataUsageReport");

            query.id(R.id.network_speed).clicked(this, "onNetworkSpeed");

            centerCircle.setVisibility(View.VISIBLE);

            // registerSticky delivers the latest sticky event of each subscribed type right away,
            // so the connection and scan handlers can run during this call.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().registerSticky(this);
            }
        }
        return rootView;
    }


    /**
     * Releases the pressed state of the three result tiles. The scroll listener calls it on every
     * scroll change, so a press ends once the page moves.
     */
    public final void onTouchLayoutOnUp() {
        if (safeLayout != null)
            safeLayout.onUp();
        if (signalLayout != null)
            signalLayout.onUp();
        if (speedLayout != null)
            speedLayout.onUp();

    }

    /**
     * True between onResume and onPause; autoFling flings only while it is set.
     */
    boolean isForeground = false;

    @Override
    public final void onResume() {
        super.onResume();

        isForeground = true;
        updateAD();

        // onPause stops the wave, so it is restarted here on each resume.
        waveView.startWave(1000, 1, getResources().getColor(R.color.main_page_circle_white_color3), 1f);

        // Allows the handler's pulse animation until onPause clears it.
        isResumed = true;


        appInstance = ApplicationEx.getInstance();

        // A connection event while paused may have started the poll already.
        if (timerPaused) {
            if (signalTimer == null) createWifiSignalTimer();
            timerPaused = false;
        }

        // The boost dialog is considered only after the user has agreed to dialogs. Today's boost
        // count is first reset when the stored day differs.
        if (AppPrefs.getIsAgreeShowDialog(getActivity())) {
            int cleanTimes = AppPrefs.getCleanTimes(getActivity().getApplicationContext());// 清理垃圾次数
            int todayBoostTimes = AppPrefs.getTodayBoostTimes(getActivity().getApplicationContext());
            long lastBoostTime = AppPrefs.getLastBoostTime(getActivity().getApplicationContext()); // 上次加速的时间
            // Days are counted as whole UTC days since the epoch, milliseconds divided by
            // 86,400,000. A last boost at 100,000,000 ms (day 1) and a current time of 200,000,000
            // ms (day 2) therefore count as a new day.
            if ((System.currentTimeMillis() / (1000 * 60 * 60 * 24)) > (lastBoostTime / (1000 * 60 * 60 * 24))) { // 如果不是当天，把当天加速的次数清零
                AppPrefs.setTodayBoostTimes(getActivity().getApplicationContext(), 0);
                todayBoostTimes = 0;
            }


            // The dialog is shown when at least 10 cleanups are recorded, or when
            // AppPrefs.isOverData is true and the user already boosted today. For example,
            // cleanTimes 3 with isOverData true and todayBoostTimes 0 shows nothing.
            if (cleanTimes >= 10 || (AppPrefs.isOverData(getActivity()) && todayBoostTimes > 0)) {
                  if(adShowing==false){
                    adShowing = true;

                       if (getActivity() != null && !getActivity().isFinishing()) {

                           // The dialog is created once and reused. Its dismiss listener clears
                           // adShowing, so a later resume can show it again.
                           if (boostDialog == null) {
                               boostDialog = new BoostDialog(getActivity(), R.style.dialog);
                               boostDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                   @Override
                                   public void onDismiss(DialogInterface dialog) {
                                       adShowing = false;
                                   }
                               });
                           }
                           if(!boostDialog.isShowing()) {
                               boostDialog.show();
                           }
                       }
                  }
             
            }
        }

        // The circle's starting position is captured before any scroll moves it, because the
        // scroll math interpolates from it. A captured X of exactly 0 is captured again on the
        // next resume.
        if (smallCircleX == 0) {
            smallCircleX = smallCircle.getX();
            smallCircleY = smallCircle.getY();

        }

        // Each resume builds a new download dialog and listener, replacing the previous
        // references, and sets the dialog's width to the display width.
        updateDialog = new UpdateDownloadDialog(HomePageFragment.this.getActivity());
        Display display = HomePageFragment.this.getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params =
                updateDialog.getWindow().getAttributes();
        params.width = display.getWidth();
        updateDialog.getWindow().setAttributes(params);
        updateDialog.setOnUpdateDownloadListener(new UpdateDownloadDialog.UpdateDownloadListener() {
            @Override
            public void startUpdate() {
                updateManager.update();
            }

            @Override
            public void cancelUpdate() {
                updateManager.cancel();
                // Cancelling a forced update stops the download and then ends the process.
                if (updateManager.getUpdateInfo().isForceUpdate()) {
                    System.exit(0);
                }
            }
        });


        // begin() and complete() work on the dialog directly, while progress() goes through the
        // handler.
        updateCallback = new UpdateManager.UpdateInfoListener() {
            @Override
            public void prepare() {
            }

            @Override
            public void begin() {
                updateDialog.show();
            }

            @Override
            public void progress() {
                messageHandler.sendEmptyMessage(999);
            }

            @Override
            public void complete(boolean result, long fileSize) {
                if (result || fileSize == 0) {//文件下载完成
                    // A finished download, or a zero file size, is treated as complete: the zip in
                    // the update directory is extracted and the named APK is installed. If
                    // extraction fails, an error and an update-again button are shown, plus a
                    // cancel label when the update is not forced.
                    boolean extracted = UpdateManager.extractZip(UpdateManager.getUpdateDir(), updateManager.getApkName());
                    if (extracted) {
                        updateDialog.setAlertTextViewText(HomePageFragment.this.getResources().getString(R.string.install_update_apk), View.VISIBLE);
                        UpdateManager.install(HomePageFragment.this.getActivity(),
                                UpdateManager.getUpdateDir() + File.separator + updateManager.getApkName());
                    } else {
                        if (updateManager.getUpdateInfo().isForceUpdate()) {
                            updateDialog.setAlertTextViewText(HomePageFragment.this.getResources().getString(R.string.update_apk_error), View.VISIBLE);
                        } else {
                            updateDialog.setAlertTextViewText(HomePageFragment.this.getResources().getString(R.string.update_apk_error), View.VISIBLE);
                            updateDialog.setCancelButtonText(HomePageFragment.this.getResources().getString(R.string.cancel_update));
                        }
                        updateDialog.setUpdateButtonText(HomePageFragment.this.getResources().getString(R.string.update_again));
                    }
                } else {
                    // A failed download takes the same error path as a failed extraction.
                    if (updateManager.getUpdateInfo().isForceUpdate()) {
                        updateDialog.setAlertTextViewText(HomePageFragment.this.getResources().getString(R.string.update_apk_error), View.VISIBLE);
                    } else {
                        updateDialog.setAlertTextViewText(HomePageFragment.this.getResources().getString(R.string.update_apk_error), View.VISIBLE);
                        updateDialog.setCancelButtonText(HomePageFragment.this.getResources().getString(R.string.cancel_update));
                    }

                    updateDialog.setUpdateButtonText(HomePageFragment.this.getResources().getString(R.string.update_again));
                }
            }
        };

        // Preferences and locale are read here on the main thread and handed to the worker. The
        // worker builds UpdateManager, attaches the callback and runs the check off the main
        // thread.
        final SharedPreferences pref = getActivity().getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE);
        final Locale locale = Locale.getDefault();
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateManager = new UpdateManager(getActivity(), messageHandler, pref, locale);
                updateManager.setUpdateInfoListener(updateCallback);
                updateManager.runUpdate();
            }
        }).start();

        // The banner is rebuilt on each resume, and the ad it shows is reported to LionAdManager
        // as begun. onPause reports the same ad through onAdShowSuccess.
        initLionAd();
        if (lionAd != null) {
            LionAdManager.getInstance(ApplicationEx.getInstance()).onAdShowBegin("HOME_PAGE",lionAd.id);
        }

    }

    @Override
    public final void onDestroy() {
        // Queued handler messages are discarded and the subscriber is removed before teardown, so
        // pending redraws and events are dropped.
        messageHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();

        if (query != null) {
            query.clear();
        }
        stopSignalTimer();
    }

    @Override
    public final void onPause() {
        // The wave and the timer stop before super.onPause. stopSignalTimer sets timerPaused only
        // when a timer was running.
        waveView.stopWave();
        stopSignalTimer();
        super.onPause();

        isForeground = false;
        // The ad impression is reported only while the activity is still alive.
        if(lionAd!=null&&getActivity()!=null&&!getActivity().isFinishing()){
            LionAdManager.getInstance(getActivity().getApplicationContext()).onAdShowSuccess("HOME_PAGE",lionAd);
        }
        isResumed = false;
    }


    /**
     * Stores the callback; HomeCallback declares no methods.
     */
    public final void setCallback(HomeCallback callback) {
        this.callback = callback;
    }

    public static interface HomeCallback {
    }

    private ApplicationEx appInstance;

    /**
     * This fragment's own flag, separate from Fragment.isResumed(). onResume sets it, onPause
     * clears it, and handler cases 1 and 3 read it.
     */
    private boolean isResumed;

    public HomePageFragment() {
    }


    /**
     * Looks up every view from rootView and sets up the two bar views, wifiView with four bars and
     * signalView with three, both starting at level 0. rootView must already be inflated.
     */
    public final void initView() {

        networkBoostIcon = (RedTipFontIconView) rootView.findViewById(R.id.network_boost_icon);
        networkProtectIcon = (RedTipFontIconView) rootView.findViewById(R.id.network_protect_icon);
        networkSpeedTitle = (RedTipTextView) rootView.findViewById(R.id.network_speed_title);

        bigLayout = (SizeChangeLinearLayout) rootView.findViewById(R.id.big_layout);
        application = (ApplicationEx) getActivity().getApplication();
        bigCircleLayout = (FrameLayout) rootView.findViewById(R.id.big_circle_layout);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.details_layout);
        detailsLayout2 = (LinearLayout) rootView.findViewById(R.id.details_layout2);
        scrollView = (HomePageScrollView) rootView.findViewById(R.id.home_page_scrollView);
        timeLeftText = (TextView) rootView.findViewById(R.id.time_left_text);
        textButtonLayout = (RelativeLayout) rootView.findViewById(R.id.text_button_layout);
        wifiCheckedText = (TextView) rootView.findViewById(R.id.text_wifi_checked_activity_main);
        wifiSafeText = (TextView) rootView.findViewById(R.id.tv_wifi_safe);
        wifiSignalText = (TextView) rootView.findViewById(R.id.tv_wifi_signal_tools);
        wifiSpeedText = (TextView) rootView.findViewById(R.id.tv_wifi_speed);
        securityCheckButton = (RelativeLayout) rootView.findViewById(R.id.securitycheck_button);
        optimizeText = (TextView) rootView.findViewById(R.id.optimize_text);
        centerCircle = rootView.findViewById(R.id.center_circle);
        smallCircle = rootView.findViewById(R.id.small_circle);
        waveView = (WaveView) rootView.findViewById(R.id.big_circle);

        wifiView = (WifiView) rootView.findViewById(R.id.wifiView);
        wifiView.setFillColor(this.getResources().getColor(R.color.main_page_wifi_blue_color1));
        wifiView.setBackColor(this.getResources().getColor(R.color.main_page_wifi_blue_color2));
        wifiView.setNumber(4);
        wifiView.setState(0);

        signalView = (SignalView) rootView.findViewById(R.id.signalView);
        signalView.setFillColor(this.getResources().getColor(R.color.main_page_wifi_blue_color1));
        signalView.setBackColor(this.getResources().getColor(R.color.main_page_wifi_blue_color2));
        signalView.setNumber(3);
        signalView.setState(0);

        flightView = rootView.findViewById(R.id.flightView);

        keyOptimization = (TextView) rootView.findViewById(R.id.key_optimization);
        keyOptimizationDescribe = (TextView) rootView.findViewById(R.id.key_optimization_describe);
        speedBoostTitle = (TextView) rootView.findViewById(R.id.speed_boost_title);
        speedBoostDescribe = (TextView) rootView.findViewById(R.id.speed_boost_describe);
        personalHotspotTitle = (TextView) rootView.findViewById(R.id.personal_hotspot_title);
        personalHotspotDescribe = (TextView) rootView.findViewById(R.id.personal_hotspot_describe);

        wifiDeviceCount = (TextView) rootView.findViewById(R.id.tv_wifi_device);
        wifiDeviceDescribe = (TextView) rootView.findViewById(R.id.tv_wifi_device2);

        reportTitle = (TextView) rootView.findViewById(R.id.tv_report_title);
        reportDescribe = (TextView) rootView.findViewById(R.id.tv_report_des);
        lionAdContainer = (LinearLayout) rootView.findViewById(R.id.lion_ad_container);
        // A sticky scan result that exists at creation fills both device texts with the count; a
        // later redraw replaces the describe text with a full sentence.
        final EventScanWifiDeviceUpdate event = EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class);
        if (event != null) {
            deviceCount = event.devices.size();
            String deviceCountText = AppNameUtils.formatNumber(getActivity(), deviceCount);

            wifiDeviceCount.setText(deviceCountText);
            wifiDeviceDescribe.setText(deviceCountText);
        }

    }

    /**
     * Reads the initial connection code, sets the red tips and installs the size and scroll
     * listeners. With no active network, networkType stays 0.
     */
    public final void initData() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkType = NetworkUtils.getType(networkInfo);
        }

        networkProtectIcon.setShowRedTip(false, false);
        // When BoostSettings reports the boost module should be shown, the boost icon gets its red
        // tip and the page auto-flings.
        if (BoostSettings.getInstance(getActivity()).isShowModBoost()) {
            networkBoostIcon.setShowRedTip(true, true, 5, 5);
            autoFling();
        } else
            networkBoostIcon.setShowRedTip(false, false);

        // Runs when bigLayout is measured. Only while the scroll view is unmoved and scrollOffset
        // is still 0 does it set the minimum height: with h = 1200 px and density 2, scrollOffset
        // = 1200 - 370 * 2 = 460 px.
        bigLayout.setOnSizeChangeListener(new SizeChangeLinearLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChange(float w, float h) {
                if (!scrollView.getIsMoved() && scrollOffset == 0) {
                    scrollOffset = (int) (h - 370.0f * density);
                    textButtonLayout.setMinimumHeight(scrollOffset);

                }
            }
        });
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        // The scroll listener collapses the header as the page scrolls. percent runs from 0 at the
        // top toward 1 as currentScroll nears the height of views[0].
        scrollView.setScrollViewListener(new HomePageScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int currentScroll, int previousScroll, View[] views) {
                onTouchLayoutOnUp();
                // If onResume has not already captured the start positions, they are captured on
                // the first scroll; every later frame interpolates from them.
                if (smallCircleY == 0) {
                    textButtonX = textButtonLayout.getX();
                    textButtonY = textButtonLayout.getY();
                    smallCircleX = smallCircle.getX();
                    smallCircleY = smallCircle.getY();

                }
                // full minus tailHeight is just views[0]'s height, the range over which the
                // animation runs. At or past that range nothing is updated.
                float full = views[0].getHeight() + views[1].getHeight();
                float tailHeight = views[1].getHeight();
                if (currentScroll < full - tailHeight) {

                    // For example, with views[0] at 800 px and views[1] at 200 px, a currentScroll
                    // of 400 gives percent 0.5.
                    float percent = currentScroll / (full - tailHeight);
                    // Within the first 3 px the big circle stays opaque, the small circle keeps
                    // its ring background and views[1] takes no clicks. Beyond that the big circle
                    // is hidden and views[1] becomes clickable.
                    if (currentScroll <= 3) {
                        smallCircle.setBackgroundResource(R.drawable.shape_main_page_circle2);
                        bigCircleLayout.setAlpha(1f);
                        views[1].setClickable(false);

                    } else {
                        smallCircle.setBackgroundColor(0);
                        views[1].setClickable(true);
                        bigCircleLayout.setAlpha(0f);

                    }

                    // views[1] fades in over the last third of the range. Below 800 / 1.5 = 533 px
                    // it stays transparent; at 600 px, percent is 0.75 and alpha is 3 * (0.75 -
                    // 0.66) = 0.27.
                    if (currentScroll >= (full - tailHeight) / 1.5) {
                        views[1].setAlpha((3 * (percent - 0.66f)));
                    } else {
                        views[1].setAlpha(0);
                    }


                    // The details and button fade as 1 - 3 * percent: at 100 px of 800, percent
                    // 0.125 gives alpha 0.625. From a third of full onward both are set to 0.
                    if (currentScroll < full / 3) {
                        detailsLayout.setAlpha(1 - 3 * percent);
                        textButtonLayout.setAlpha(1 - 3 * percent);
                    } else {
                        detailsLayout.setAlpha(0);
                        textButtonLayout.setAlpha(0);

                    }

                    // The small circle slides left until, at percent 1, its x is -42 * density. At
                    // that point it has shrunk to a scale of 0.355.
                    smallCircle.setX(smallCircleX - (smallCircleX + 42 * density) * percent);

                    smallCircle.setScaleX(1 - 0.645f * percent);
                    smallCircle.setScaleY(1 - 0.645f * percent);
                    // toY places the circle's centre half of views[1]'s height above full, and y
                    // moves linearly from the start position toward it. With full 1000, tail 200
                    // and a 100 px circle, toY = 1000 - 100 - 50 = 850.
                    float toY = full - tailHeight / 2 - smallCircle.getHeight() / 2;
                    smallCircle.setY(smallCircleY - (smallCircleY - toY) * percent);

                }
            }

            @Override
            public void showAd(int previousScroll) {

            }

            @Override
            public void onPullToLoad() {
            }
        });

        // The host activity's "height" extra overrides scrollOffset: with 1500 px and density 2
        // the minimum height is 1500 - 950 = 550 px. A missing extra gives 0, which leaves the
        // size listener free to set it later.
        Intent intent = getActivity().getIntent();
        scrollOffset = intent.getIntExtra("height", 0);
        textButtonLayout.setMinimumHeight((int) (scrollOffset - 475.0f * density));
    }

    /**
     * Starts the signal poll: the first run is after 1 s, then every 5 s at a fixed rate, on the
     * Timer's own thread. On 4096 it reads the RSSI and a formatted percentage and posts 1; in any
     * other state it posts a bare 3, so the handler only pulses.
     */
    public final void createWifiSignalTimer() {
        signalTimer = new Timer();
        signalTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final void run() {
                if (networkType == 4096) {
                    // The activity can detach between ticks, so each run checks it before reading
                    // resources.
                    if (getActivity() != null) {
                        WifiInfo info = wifiManager.getConnectionInfo();
                        if (info != null) {
                            // For Arabic the percent sign is placed before the number.
                            if ("ar".equals(LayoutDirectionUtil.getLocale(getActivity()).getLanguage())) {
                                signalText = getActivity().getString(R.string.percent) + AppNameUtils.formatNumber(getActivity(), AppNameUtils.levelPercentAndSingleImprove(getActivity(), info.getRssi(), info.getBSSID()));
                            } else {
                                signalText = AppNameUtils.formatNumber(getActivity(), AppNameUtils.levelPercentAndSingleImprove(getActivity(), info.getRssi(), info.getBSSID())) + getActivity().getString(R.string.percent);
                            }
                            signalStrength = info.getRssi();

                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                } else {
                    messageHandler.sendEmptyMessage(3);
                }
            }
        }, 1000, 5000);
    }

    /**
     * Cancels and drops the poll, and sets timerPaused so onResume knows to restart it. With no
     * timer running, the call changes nothing.
     */
    private void stopSignalTimer() {
        if (signalTimer != null) {
            signalTimer.cancel();
            signalTimer = null;
            timerPaused = true;
        }
    }

    /**
     * Main check action, bound to the small circle, the security-check button and mask_view2. On
     * 268435458 it opens system settings when airplane mode is on, and otherwise goes to the main
     * screen with 2 and posts EventBoostRequest. On 4096 it opens the check screen with (1, 0,
     * true), and in any other state with (1, 1).
     */
    public final void onTestTotal(View view) {
        logFbEvent("home_allcheck_click");

        if (networkType == 268435458) {
            // The live airplane-mode setting chooses between the two actions; it defaults to 0
            // (off) when unset.
            int flag = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
            if (flag != 0) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    // A failure to open settings is caught and ignored.
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                }
            } else {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ActivityNavigator.toMain(getActivity(), 2);
                EventBus.getDefault().post(new EventBoostRequest());
            }
        } else if (networkType == 4096) {
            ActivityNavigator.toCheckAll(getActivity(), 1, 0, true);
        } else {
            ActivityNavigator.toCheckAll(getActivity(), 1, 1);
        }


    }

    /**
     * The speed test opens only on 4096 or on a code with the 0x2000 bit; in any other state the
     * click does nothing.
     */
    public final void onSpeedTestAction(View view) {
        if (networkType == 4096 || (networkType & 0x2000) != 0) {
            logFbEvent("home_speedtest_click");
            ActivityNavigator.toCheckAll(getActivity(), 1, 1);

        }
    }

    /**
     * Opens the signal check only on 4096.
     */
    public final void onWifiSignal(View view) {
        if (networkType == 4096) {
            logFbEvent("home_signalcheck_click");
            ActivityNavigator.toCheckAll(getActivity(), 3);
        }
    }

    /**
     * Opens the security check only on 4096.
     */
    public final void onSecurityCheckAction(View view) {
        if (networkType == 4096) {
            logFbEvent("home_securitycheck_click");
            ActivityNavigator.toCheckAll(getActivity(), 1, 2);
        }
    }

    public final void onSpeedBoost(View view) {
        logFbEvent("home_speedboost_click");
        ActivityNavigator.toSpeedBoost(getActivity(), false);

    }

    public final void onPersonalHotspot(View view) {
        ActivityNavigator.toPortableHotspot(getActivity());
    }

    public final void onAntiRubNetwork(View view) {
        logFbEvent("home_devices_click");
        ActivityNavigator.toDevices(getActivity());
    }

    public final void onDataUsageReport(View view) {
        ActivityNavigator.toDataUsageReport(getActivity());
    }

    /**
     * Besides navigating, this clears the red tip on networkProtectIcon.
     */
    public final void onNetworkSpeed(View view) {
        ActivityNavigator.toNetworkSpeed(getActivity());
        networkProtectIcon.setShowRedTip(false, false);

    }

    /**
     * Passes 1 and true to AppUsageUtils.switchPromoteApp for the current activity.
     */
    public final void onPcAdLayout(View view) {
        AppUsageUtils.switchPromoteApp(getActivity(), 1, true);
    }

    /**
     * Colors the three result tiles by state. On 4096 all are white; on 268435458 all are gray
     * with N/A. On a 0x2000 code only speed is white and shows the stored mobile download speed;
     * any other code changes nothing.
     */
    private void updateNetworkColors() {
        int whiteColor = getActivity().getResources().getColor(R.color.white);
        int grayColor = getActivity().getResources().getColor(R.color.graywhite);

        final TextView safeIcon = (TextView) rootView.findViewById(R.id.fiv_wifi_safe);
        final TextView signalIcon = (TextView) rootView.findViewById(R.id.fiv_wifi_signal_tools);
        final TextView speedIcon = (TextView) rootView.findViewById(R.id.fiv_wifi_speed);

        if (networkType == 4096) {

            wifiSafeText.setTextColor(whiteColor);
            wifiSpeedText.setTextColor(whiteColor);
            wifiSignalText.setTextColor(whiteColor);
            safeIcon.setTextColor(whiteColor);
            signalIcon.setTextColor(whiteColor);
            speedIcon.setTextColor(whiteColor);

        } else if (networkType == 268435458) {
            wifiSafeText.setTextColor(grayColor);
            wifiSpeedText.setTextColor(grayColor);
            wifiSignalText.setTextColor(grayColor);
            safeIcon.setTextColor(grayColor);
            signalIcon.setTextColor(grayColor);
            speedIcon.setTextColor(grayColor);

            wifiSafeText.setText("N/A");
            wifiSpeedText.setText("N/A");
            wifiSignalText.setText("N/A");
        } else if ((networkType & 0x2000) != 0) {
            // The mobile speed is read from the "4gdata_download_speed" preference; a stored 0 or
            // a missing value shows N/A.
            SharedPreferences prefs = getActivity().getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE);
            long downloadSpeed = prefs.getLong("4gdata_download_speed", 0);

            if (downloadSpeed > 0 && getActivity() != null) {
                wifiSpeedText.setText(AppNameUtils.formatSpeed(downloadSpeed));
            } else {
                wifiSpeedText.setText("N/A");
            }

            wifiSafeText.setText("N/A");
            wifiSignalText.setText("N/A");

            wifiSafeText.setTextColor(grayColor);
            wifiSpeedText.setTextColor(whiteColor);
            wifiSignalText.setTextColor(grayColor);
            safeIcon.setTextColor(grayColor);
            signalIcon.setTextColor(grayColor);
            speedIcon.setTextColor(whiteColor);
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the method name selects the
     * delivery thread and must not change. This one stores the new code, starts the poll on 4096,
     * records networkLabel for the mobile codes and always posts 2 for a redraw.
     */
    public final void onEventMainThread(EventConnectionTypeChanged event) {
        networkType = event.connectionType;
        switch (event.connectionType) {
            case 4096: {

                LogUtil.e("EventConnectionTypeChanged", "TYPE_WIFI");

                if (signalTimer == null) {
                    createWifiSignalTimer();
                }
                break;
            }
            case 8193:
            case 8194:
            case 8196: {
                // Only these three exact codes update networkLabel; any other 0x2000 code keeps
                // the previous label.
                networkLabel = event.networkName;
                LogUtil.e("EventConnectionTypeChanged", "TYPE_GPRS");
                break;
            }
            case 268435457:
            case 268435458: {
                LogUtil.e("EventConnectionTypeChanged", "TYPE_NONE");
                break;
            }
            default:
                break;
        }
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * Stores the Wi-Fi enabled flag and posts 4; the handler hides the Wi-Fi views while the flag
     * is false.
     */
    public final void onEventMainThread(EventWifiStateChanged event) {
        wifiEnabling = event.isEnable();
        LogUtil.e("EventWifiStateChanged", "mWifiEnabling = " + wifiEnabling);
        messageHandler.sendEmptyMessage(4);
    }

    /**
     * Live scan results update the device texts only on 4096 and only when at least one device was
     * found. A count of 0 is stored, but the texts wait for the next full redraw.
     */
    public final void onEventMainThread(EventScanWifiDeviceUpdate event) {
        if (networkType == 4096) {

            deviceCount = event.devices.size();
            if (deviceCount > 0) {
                String deviceCountText = AppNameUtils.formatNumber(getActivity(), deviceCount);
                if (wifiDeviceCount != null)
                    wifiDeviceCount.setText(deviceCountText);
                timeLeftText.setText(R.string.device_sharing_bandwidth);

                if (deviceCount > 1) {
                    wifiDeviceDescribe.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color, deviceCountText)));
                } else {
                    wifiDeviceDescribe.setText(Html.fromHtml(getString(R.string.device_sharing_bandwidth_color_one)));
                }
            }
        }
    }

    /**
     * Only type 1001 affects this page; it shows or hides the boost icon's red tip.
     */
    public final void onEventMainThread(final EventRedPointChange event) {
        if (event != null && event.type == 1001) {
            if (event.show) {
                if (networkBoostIcon != null) {
                    networkBoostIcon.setShowRedTip(true, true, 5, 5);
                }
            } else {
                if (networkBoostIcon != null) {
                    networkBoostIcon.setShowRedTip(false, false);
                }
            }
        }
    }

    /**
     * onEventAsync runs on an EventBus background thread, so the redraw is requested through the
     * handler instead of being done here.
     */
    @SuppressWarnings("unused")
    public final void onEventAsync(EventHomeRefresh event) {
        messageHandler.sendEmptyMessage(2);
    }

    @SuppressWarnings("unused")
    public final void onEventAsync(EventWifiHotspotChanged event) {
        LogUtil.e("EventWifiHotspotChanged", "333");

    }


    /**
     * onEvent runs on the posting thread; EventMisc is received and nothing is done with it.
     */
    public final void onEvent(EventMisc event) {
    }

    @SuppressWarnings("unused")
    public final void onEventMainThread(EventFlightmodeChanged event) {

        // Acts only when airplane mode is on and a connection event has already set 268435458. It
        // then switches MainActivity's pager to page 1 and applies the flight-state colors, views,
        // button and headline.
        if (event.isFlightMode) {
            LogUtil.e("EventFlightmodeChanged", "Flymode");

            if (networkType == 268435458) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The cast assumes MainActivity is the host.
                    ViewPager viewpager = ((MainActivity) getActivity()).getViewPager();
                    if (viewpager != null)
                        viewpager.setCurrentItem(1);
                }
                updateNetworkColors();
                rootView.findViewById(R.id.wifi_devices_share).setVisibility(View.GONE);
                wifiView.setVisibility(View.GONE);
                signalView.setVisibility(View.GONE);
                flightView.setVisibility(View.VISIBLE);

                wifiCheckedText.setText(R.string.flighting_mode);
                optimizeText.setText(R.string.shutdown_flight);
                keyOptimization.setText(R.string.shutdown_flight);
                optimizeText.setTextColor(getResources().getColor(R.color.white));
                optimizeText.setBackgroundResource(R.drawable.selector_gray_orange);

            }

        }
    }

    /**
     * Runs on a background thread. The strength is packed into arg1 of code 3 so the handler can
     * set the bars on the main thread.
     */
    public final void onEventAsync(EventMobilSignalStrengthsChanged event) {


        LogUtil.e("EventMobilSignalStrengthsChanged", "Signal = " + event.strength);
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = event.strength;
        messageHandler.sendMessage(msg);

    }

    /**
     * Returns early when there is no activity or when SimUtils reports the SIM is not normal. On
     * Saturdays, once installDays is above 0, the weekly total is shown, and otherwise today's; a
     * total of 0 leaves the text unchanged.
     */
    public final void onEventMainThread(final EventTodayWeekMonthFolw event) {

        if (getActivity() == null || !SimUtils.isSimNormal(getActivity())) {
            return;
        }

        // The method already runs on the main thread, where runOnUiThread executes the runnable
        // immediately.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //星期六做出统计
                if (DateUtils.isSaturday() && installDays > 0) {
                    if (event.weekFlow > 0)
                        reportDescribe.setText(Html.fromHtml(getString(R.string.data_usage_week_title, FileSizeUtils.formatFileSize(getActivity(), event.weekFlow))));
                } else {
                    if (event.todayFlow > 0)
                        reportDescribe.setText(Html.fromHtml(getString(R.string.data_usage_today_title, FileSizeUtils.formatFileSize(getActivity(), event.todayFlow))));
                }
            }
        });
    }

    /**
     * Fills the home banner with a Lion ad for "HOME_PAGE" when LionAdManager has one, and
     * otherwise with the built-in promotion icon and texts. The ad is kept in lionAd for the
     * impression calls in onResume and onPause.
     */
    public final void initLionAd() {
        if (getActivity() == null||getActivity().isFinishing())
            return;
        
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each resume shows one banner, in place of the last one.
        lionAdContainer.removeAllViews();
        // inflate with a non-null root attaches the layout and returns the root, so lionAdView is
        // the container itself and the lookups below find the new banner inside it.
        lionAdView = (LinearLayout) inflater.inflate(R.layout.fentedex_banner_ad_big, lionAdContainer);
        ImageView adIcon = (ImageView) lionAdView.findViewById(R.id.lion_ad_img);
        TextView adTitle = (TextView) lionAdView.findViewById(R.id.lion_ad_title);
        TextView adDescription = (TextView) lionAdView.findViewById(R.id.lion_ad_description);

        lionAd = LionAdManager.getInstance(ApplicationEx.getInstance()).getAd("HOME_PAGE");
        if (lionAd != null) {
            LionAdUtils.inflateLionAd(getActivity().getApplicationContext(), lionAdView, adIcon, adTitle, adDescription, lionAd);

        } else {
            adIcon.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.powerclean_icon));
            adTitle.setText(getActivity().getApplicationContext().getResources().getString(R.string.activity_result_pc_title));
            adDescription.setText(getActivity().getApplicationContext().getResources().getString(R.string.activity_result_pc_info));
        }

    }

    /**
     * Refreshes ads only while MainActivity's currentPage is 0; the cast assumes MainActivity is
     * the host.
     */
    public final void updateAD() {
        if (adManager != null) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                boolean otherPageShown = ((MainActivity) getActivity()).currentPage != 0;
                if (!otherPageShown) {
                    adManager.refreshAd();
                }
            }
        }
    }

    /**
     * Forwards the event name to the host's fbLog only when the host is a BaseActivity; otherwise
     * the click is not logged.
     */
    private void logFbEvent(String value) {
        Activity activity = this.getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).fbLog(value);
            
        }
    }

    /**
     * Flings the scroll view when in the foreground, and otherwise calls setFirst(true) on it.
     * When called from initData it always takes the second branch, because onResume, which sets
     * isForeground, runs after onCreateView.
     */
    public final void autoFling() {
        if (isForeground) {

            scrollView.fling(1);

        } else {

            scrollView.setFirst(true);
        }
    }

}
