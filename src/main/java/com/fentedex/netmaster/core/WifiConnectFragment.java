/*
 * Drives the Wi-Fi connection screen: it lists scanned networks in saved, open and password-needed
 * groups, connects to them, reports progress in the title bar and can run a background series of
 * security checks after a connect. Wi-Fi broadcasts go to NetworkUtils.handleEvent, and this
 * fragment, set as its WifiStateListener, receives the on* callbacks, alongside EventBus events
 * for connection type, speed and data usage. depthRefreshListView reloads data on a private
 * HandlerThread, updateWifiList groups it there, and the finished rows are posted to the main
 * thread. The connecting, connected and checking flags are shared by these paths and decide row
 * status and the check button.
 */
package com.fentedex.netmaster.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.fentedex.netmaster.adapter.WifiCardAdapter;
import com.fentedex.netmaster.adapter.WifiListAdapter;
import com.fentedex.netmaster.activity.ActivityNavigator;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.beans.FullListItem;
import com.fentedex.netmaster.dao.DaoHolder;
import com.fentedex.netmaster.dao.WifiConfigurationQuery;
import com.fentedex.netmaster.dialog.ModifyPasswordDialog;
import com.fentedex.netmaster.dialog.OperationListDialog;
import com.fentedex.netmaster.domain.WifiConfigurationBean;
import com.fentedex.netmaster.eventbus.message.EventBoostRequest;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventPoster;
import com.fentedex.netmaster.eventbus.message.EventRefreshSpeed;
import com.fentedex.netmaster.eventbus.message.EventTodayWeekMonthFolw;
import com.fentedex.netmaster.eventbus.message.EventWifiListRefresh;
import com.fentedex.netmaster.eventbus.message.EventWifiScanMode;
import com.fentedex.netmaster.eventbus.message.EventWifiToggle;
import com.fentedex.netmaster.manager.AdManager;
import com.fentedex.netmaster.manager.DensityUtils;
import com.fentedex.netmaster.manager.NetworkUtils;
import com.fentedex.netmaster.manager.WifiApManager;
import com.fentedex.netmaster.manager.WifiLabelManager;
import com.fentedex.netmaster.utils.AdIdHelper;
import com.fentedex.netmaster.utils.AppNameUtils;
import com.fentedex.netmaster.utils.FileSizeUtils;
import com.fentedex.netmaster.utils.LayoutDirectionUtil;
import com.fentedex.netmaster.view.DisableSwipeRefreshLayout;
import com.fentedex.netmaster.view.RedTipTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import networkwif.antivirusi.security.R;

public final class WifiConnectFragment extends Fragment implements OperationListDialog.OperateListener, NetworkUtils.WifiStateListener {
    /**
     * Handler on the HandlerThread started in onCreateView; deep refreshes and list rebuilds are
     * posted here so database and WifiManager queries stay off the main thread. Its looper is quit
     * in onDestroy, which discards anything still queued.
     */
    private Handler workHandler;
    /**
     * Created in onCreateView with no looper argument, so it binds to the thread running that
     * method; worker code and runSecurityChecks post their view updates through it.
     */
    Handler uiHandler;
    /**
     * WifiCardAdapter shown in place of the network list while Wi-Fi is off or turning off;
     * depthRefreshListView notifies it instead of refreshing when Wi-Fi is not enabled and
     * setAdapter is false.
     */
    private BaseAdapter listAdapter;
    /**
     * WifiListAdapter over listItems; it is attached in onCreateView and attached again whenever a
     * deep refresh finds Wi-Fi enabling or enabled.
     */
    WifiListAdapter adapter;
    /**
     * 安全检查线程
     */
    private Thread safeCheckThread;
    ListView listView;
    DisableSwipeRefreshLayout refreshLayout;
    NetworkUtils wifiManager;
    private WifiApManager wifiApManager;
    /**
     * Mixes label rows and network rows; it is only cleared and refilled inside the runnable that
     * updateWifiList posts to uiHandler.
     */
    List<FullListItem> listItems;
    PasswordDialog dialog;

    private SharedPreferences preferences;
    /**
     * 扫描得到的wifi列表，按SSID去重后保留信号最强的一项
     */
    private List<ScanResult> scanResults;
    /**
     * wifi历史连接列表，系统自带API
     */
    private List<WifiConfiguration> configurations;
    /**
     * 以去掉引号的SSID为key保存历史连接配置
     */
    ConcurrentHashMap<String, WifiConfiguration> configMap;

    /**
     * Stored records keyed by the bean's SSID, reloaded on the worker thread at each deep refresh
     * and looked up by the raw ScanResult SSID when grouping and filling rows.
     */
    private HashMap<String, WifiConfigurationBean> savedNetworkMap;
    /**
     * 标识wifi是否正在连接
     */
    boolean connecting = false;
    /**
     * 标识wifi是否已连接
     */
    boolean connected = false;
    /**
     * 标识是否正在进行安全检查
     */
    boolean checking = false;
    /**
     * 标识当前连接的网络名称
     */
    private String currentNetworkName = "";
    /**
     * 标识当前网络类型
     */
    int networkType;
    /**
     * 在连接过程中记录当前项
     */
    FullListItem connectedItem;
    /**
     * 存放弹出的对话框的实例，以便销毁对话框时候使用
     */
    OperationListDialog operationListDialog;
    /**
     * 广播接受者实例
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every intent matching the filter built in onCreateView is handed over here;
            // onCreateView also sets this fragment as that object's WifiStateListener.
            WifiConnectFragment.this.wifiManager.handleEvent(intent);
        }
    };

    ProgressBar progressBar;
    private LinearLayout checkButton;
    RedTipTextView checkText;
    TextView stateText;

    private TextView connectNameText;
    private LinearLayout stateLayout;
    private LinearLayout speedLayout;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private View uploadIcon;
    private View downloadIcon;
    private View rootView;
    private View titleView;

    /**
     * Updated only by EventTodayWeekMonthFolw events with a positive used size, and read back
     * through getUsedDataSize and getTotalMonthFlow.
     */
    private long usedDataSize;
    private long totalMonthFlow;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiApManager = new WifiApManager(getActivity());
    }

    LinearLayout adContainer;

    private AdManager adManager;

    /**
     * Set only by the password-dialog connect and cleared by onConnected and onPasswordError;
     * while it is set, onDisconnected does not reset the title from the active network.
     */
    boolean connectingFlag = false;
    /**
     * True between onResume and onPause; onConnected starts an automatic safety check only while
     * it is true.
     */
    private boolean resumed = false;


    /**
     * onEnabling and onEnabled set it, onDisabling and onDisabled clear it, so the block in
     * onDisabled runs only when onDisabling has not already run for this turn-off.
     */
    private boolean wifiEnabled = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached, so the receiver, EventBus subscription, worker thread
        // and ad setup below run only on the first call for this fragment instance; later calls
        // return the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wifi_connect, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rootView.setPadding(0, DensityUtils.dp2Px(26), 0, 0);
            }

            savedNetworkMap = new HashMap<>();
            // The worker thread lives until onDestroy quits its looper; refreshListView and
            // depthRefreshListView post onto it.
            HandlerThread workThread = new HandlerThread("WifiConnectDevice");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
            uiHandler = new Handler();

            titleView = findViewInTitle(R.id.wifi_connect_ad_title);


            progressBar = (ProgressBar) titleView.findViewById(R.id.title_progressBar);
            checkButton = (LinearLayout) titleView.findViewById(R.id.start_check2);
            checkText = (RedTipTextView) titleView.findViewById(R.id.start_check_text);
            checkText.setShowRedTip(false);
            connectNameText = (TextView) titleView.findViewById(R.id.connect_name);
            stateText = (TextView) titleView.findViewById(R.id.connect_state);
            if (getActivity() != null && !getActivity().isFinishing()) {
                preferences = getActivity().getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE);
            }
            stateLayout = (LinearLayout) titleView.findViewById(R.id.state_layout);
            speedLayout = (LinearLayout) titleView.findViewById(R.id.speed_layout);

            downloadSpeedText = (TextView) titleView.findViewById(R.id.network_speed_num);
            uploadSpeedText = (TextView) titleView.findViewById(R.id.network_upload_speed_num);
            downloadIcon = titleView.findViewById(R.id.img_download);
            uploadIcon = titleView.findViewById(R.id.img_download);

            preferences = getActivity().getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE);
            refreshLayout = (DisableSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

            wifiManager = new NetworkUtils(getActivity());

            adContainer = (LinearLayout) titleView.findViewById(R.id.nativeAdContainer);
            listView = (ListView) findViewInTitle(R.id.wifi_connect_listview);
            scanResults = new ArrayList<>();
            configMap = new ConcurrentHashMap<>();

            listItems = new ArrayList<>();

            adapter = new WifiListAdapter(listItems, getActivity(), this);

            listView.setAdapter(adapter);
            refreshLayout.setRefreshable(true);

            listAdapter = new WifiCardAdapter(getActivity(), this);

            // In a reversed layout direction the download icon and the two speed texts get
            // mirrored margins of 72 dp so the two figures keep their spacing.
            if (getActivity()!= null && !getActivity().isFinishing() && LayoutDirectionUtil.isLayoutReverse(getActivity())) {
                LinearLayout.LayoutParams downloadIconParams = (LinearLayout.LayoutParams) downloadIcon.getLayoutParams();
                downloadIconParams.rightMargin = DensityUtils.dp2Px(72);
                downloadIcon.setLayoutParams(downloadIconParams);

                LinearLayout.LayoutParams downloadSpeedTextParams = (LinearLayout.LayoutParams) downloadSpeedText.getLayoutParams();
                downloadSpeedTextParams.leftMargin = 0;
                downloadSpeedText.setLayoutParams(downloadSpeedTextParams);


                LinearLayout.LayoutParams uploadSpeedTextParams = (LinearLayout.LayoutParams) uploadSpeedText.getLayoutParams();
                uploadSpeedTextParams.leftMargin = DensityUtils.dp2Px(72);
                uploadSpeedTextParams.rightMargin = 0;
                uploadSpeedText.setLayoutParams(uploadSpeedTextParams);
            }

            // The suffix is built from a formatted zero and the short byte unit, and the
            // EventRefreshSpeed handler passes it to every speed format.
            sizeSuffix = getActivity().getResources().getString(R.string.fileSizeSuffix, AppNameUtils.formatNumber(getActivity(), 0.0f), getString(R.string.byteShort));
            checkText.setText(R.string.network_boost_title);
            checkButton.setOnClickListener(new TitleClickListener(this));
            refreshLayout.setOnRefreshListener(new RefreshListener(this));
            refreshLayout.setColorSchemeColors(-5780430, -346829, -4934476);
            operationListDialog = new OperationListDialog(getActivity(), null, this);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (getActivity() == null) {
                        return;
                    }
                    // position counts header views, so the header count is subtracted; positions
                    // outside listItems, such as headers, are ignored.
                    int listViewPosition = position - listView.getHeaderViewsCount();
                    if (listViewPosition < 0 || listViewPosition >= listItems.size()) {
                        return;
                    }
                    FullListItem item = listItems.get(listViewPosition);
                    // Rows in status 3 or 4 (fillWifiItem gives 4 to the connected network) open
                    // the operations dialog instead of connecting.
                    if (item.getStatus() == 3 || item.getStatus() == 4) {
                        operationListDialog.setData(getActivity(), item);
                        operationListDialog.show();
                        return;
                    }
                    // Types come from updateWifiList: 1 for saved, 2 for open and 3 for
                    // password-needed networks, so only type 1 reconnects straight away with its
                    // stored configuration.
                    switch (item.getType()) {
                        case 1:
                            // The lookup key is the unquoted SSID, the same key
                            // depthRefreshListView stores under; with no match the click does
                            // nothing.
                            WifiConfiguration savedConfig = configMap.get(NetworkUtils.removeQuotedString(item.getSsid()));
                            if (savedConfig != null) {
                                setCheckButtonState(false);
                                String connectedSsid = wifiManager.getConnectionInfo().getSSID();
                                String connectingText = WifiConnectFragment.this.getString(R.string.tools_bar_wifi_connecting);
                                connecting = true;
                                connected = false;
                                updateTitle(connectedSsid, connectingText);

                                // Reconnects without deleting the stored configuration and records
                                // state 2 for this SSID.
                                connectAndRecord(savedConfig, 2, false);
                            }
                            break;
                        case 2:
                        case 3:
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Types 2 and 3 ask for a password first; a dialog still showing is
                            // dismissed, and the new one is kept in dialog so onPause can close
                            // it.
                            dialog = new PasswordDialog(getActivity(), item) {
                                @Override
                                public final void onclick(FullListItem fullListItem, String password, int type) {
                                    // A submit that arrives after the fragment stopped being
                                    // visible is ignored.
                                    if (!WifiConnectFragment.this.isVisible()) {
                                        return;
                                    }
                                    WifiConfiguration wifiConfig = WifiConnectFragment.this.wifiManager.createWifiInfo(fullListItem.getSsid(), password, fullListItem.getEncryptionMode());
                                    connectingFlag = true;
                                    connecting = true;
                                    connected = false;
                                    String connectedSsid = WifiConnectFragment.this.wifiManager.getConnectionInfo().getSSID();
                                    String connectingText = WifiConnectFragment.this.getString(R.string.tools_bar_wifi_connecting);
                                    updateTitle(connectedSsid, connectingText);

                                    // 上次连接状态和加密方式都不为1时，删除旧配置后再连接
                                    boolean deleteOldConfig = (fullListItem == null || fullListItem.getLastConnectState() == null || fullListItem.getLastConnectState().intValue() != 1)
                                            && (fullListItem == null || fullListItem.getLastEncryptionMode() == null || fullListItem.getLastEncryptionMode().intValue() != 1);

                                    // The label state recorded on this path is 1, unlike the 2
                                    // used for saved networks and by onConnected.
                                    connectAndRecord(wifiConfig, 1, deleteOldConfig);
                                    // connectedItem must point at this row before the connect
                                    // completes, because onConnected only reacts when the
                                    // connected SSID matches it.
                                    connectedItem = fullListItem;
                                    setCheckButtonState(false);

                                    // The password is kept on the row and stored by BSSID in
                                    // WifiLabelManager, and the new configuration goes into
                                    // configMap under its unquoted SSID at once, so the next
                                    // rebuild can place this network in the saved group.
                                    WifiConnectFragment.this.wifiManager.startScan();
                                    fullListItem.setPassWord(password);
                                    configMap.put(NetworkUtils.removeQuotedString(wifiConfig.SSID), wifiConfig);
                                    if (WifiConnectFragment.this.getActivity() != null) {
                                        WifiLabelManager wifiLable = WifiLabelManager.getInstance(WifiConnectFragment.this.getActivity().getApplicationContext());
                                        wifiLable.updatePassword(fullListItem.getBssid(), fullListItem.getPassWord());
                                    }
                                    refreshListView();
                                }
                            };
                            dialog.show();
                            // The width is applied after show, using screenWidth, which is read
                            // from the display metrics at the end of onCreateView before any click
                            // can arrive.
                            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                            p.width = screenWidth;
                            dialog.getWindow().setAttributes(p);
                            break;
                        default:
                            return;
                    }
                }
            });
            wifiManager.setWifiStateListener(this);

            // screenWidth and screenDensity come from the default display's metrics; getDensity
            // returns the latter.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenDensity = dm.density;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // A failure to register the receiver is caught and ignored.
            try {
                getActivity().registerReceiver(wifiReceiver, filter);
            } catch (Exception e) {

            }
            // The ad manager uses titleView as its container and has loadOnInit set to false
            // before initAd; updateAD later refreshes it only while tab 2 of MainActivity is
            // selected.
            adManager = new AdManager();
            adManager.context = getActivity();
            adManager.activity = getActivity();
            adManager.loadOnInit = false;
            AdIdHelper.setAdId(adManager, "WIFI_CONNECT");
            adManager.facebookLayoutId = R.layout.facebook_listview_ad;
            adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
            adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
            adManager.container = titleView;
            adManager.setCallback(new AdCallback(this));

            adManager.initAd();

            // registerSticky also delivers sticky events already posted for the event types
            // handled below; the isRegistered check avoids registering the same subscriber twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().registerSticky(this);
            }


            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // networkType is stored before setNetworkState because updateTitle reads the field,
            // not the argument.
            networkType = NetworkUtils.getType(activeNetwork);
            setNetworkState(networkType);
            // connected starts true only when the supplicant state is COMPLETED.
            connected = wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED;
        }
        return rootView;
    }


    /**
     * deleteOldConfig chooses the connect path that removes the old configuration first. The state
     * is then recorded under config.SSID as given, quotes included.
     */
    private void connectAndRecord(WifiConfiguration config, int state, boolean deleteOldConfig) {
        if (deleteOldConfig) {
            wifiManager.connectNetworkAndDeleteOldConfig(config);
        } else {
            wifiManager.connectNetwork(config);
        }
        // The label update is skipped once the fragment is detached, but the connect request above
        // has already been sent.
        if (getActivity() != null) {
            WifiLabelManager wifiLable = WifiLabelManager.getInstance(getActivity().getApplicationContext());
            wifiLable.updateState(config.SSID, state);
        }
    }

    public final OperationListDialog getOperationListDialog() {
        return operationListDialog;
    }

    /**
     * Shows name without quotes and state in the title, then recomputes the check button from the
     * flags. Nothing changes when convertValidString leaves the name empty, or while connecting
     * when the current connection's SSID counts as invalid, so during a connect such an SSID
     * cannot overwrite the title.
     */
    final void updateTitle(String name, String state) {

        if (TextUtils.isEmpty(NetworkUtils.convertValidString(name)) || connecting && NetworkUtils.isInvalidSSID(wifiManager.getConnectionInfo())) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            connectNameText.setText(NetworkUtils.removeQuotedString(name));
        }
        // A null state keeps the old text; an empty string clears it.
        if (state != null) {
            stateText.setText(state);
        }
        // The button is enabled only when no check or connect is running and networkType is not
        // 268435458, the type setNetworkState labels with flighting_mode.
        setCheckButtonState(!checking && !connecting && networkType != 268435458);
    }

    /**
     * true shows the speed figures and an active, clickable button; false shows the state text,
     * hides the red tip, and greys out and disables the button.
     */
    private void setCheckButtonState(boolean state) {
        if (state) {
            speedLayout.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.GONE);
            checkText.setTextColor(Color.WHITE);
            checkButton.setBackgroundResource(R.drawable.shape_check_button);
        } else {
            speedLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            checkText.setTextColor(0x40FFFFFF);
            checkText.setShowRedTip(false);
            checkButton.setBackgroundResource(R.drawable.shape_check_button_gray);
        }

        checkButton.setClickable(state);
    }


    /**
     * The parameter shadows the field and updateTitle reads the field, so callers that pass a
     * fresh type without storing it (onDisconnected, onEnabled, onDisabled) get button state from
     * the stored type.
     */
    public final void setNetworkState(int networkType) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The button is enabled first; the closing updateTitle call may change it again.
            setCheckButtonState(true);

            String title = "";
            // For 8193, 8194 and 8196 the title is currentNetworkName plus the matching network
            // string, or that string plus the mobile-network label when no name is known; an empty
            // name with 8196 gives the network_4g text followed by tools_bar_mobile_network.
            switch (networkType) {
                case 8193:
                    if (!TextUtils.isEmpty(currentNetworkName)) {
                        title = currentNetworkName + " " + getString(R.string.network_2g);
                    } else {
                        title = getString(R.string.network_2g) + " " + getString(R.string.tools_bar_mobile_network);
                    }
                    break;
                case 8194:
                    if (!TextUtils.isEmpty(currentNetworkName)) {
                        title = currentNetworkName + " " + getString(R.string.network_3g2);
                    } else {
                        title = getString(R.string.network_3g2) + " " + getString(R.string.tools_bar_mobile_network);
                    }
                    break;
                case 8196:
                    if (!TextUtils.isEmpty(currentNetworkName)) {
                        title = currentNetworkName + " " + getString(R.string.network_4g);
                    } else {
                        title = getString(R.string.network_4g) + " " + getString(R.string.tools_bar_mobile_network);
                    }
                    break;
                // Shows the current Wi-Fi SSID and returns early, skipping the empty-title call
                // below.
                case 4096:
                    updateTitle(wifiManager.getConnectionInfo().getSSID(), "");
                    return;
                // Disables the button directly; the updateTitle call below then recomputes it from
                // the stored networkType, not from this argument.
                case 268435458:
                    title = getString(R.string.flighting_mode);
                    setCheckButtonState(false);
                    break;
            }
            updateTitle(title, "");
        }
    }


    @Override
    public final void onDestroy() {
        // Queued main-thread posts are removed and the worker looper quit before unsubscribing, so
        // no pending refresh runs against the views after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        workHandler.getLooper().quit();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Activity activity = getActivity();
        // wifiReceiver is nulled after unregistering, so a repeated call does not unregister it
        // again.
        if (activity != null && wifiReceiver != null) {
            activity.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;

        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // resumed gates the automatic safety check in onConnected; each resume also requests a
        // deep refresh and an ad refresh.
        resumed = true;

        listAdapter.notifyDataSetChanged();
        depthRefreshListView(false);
        updateAD();
        // Scan mode is switched on here and off in onPause, so it is only requested while the
        // fragment is in the foreground.
        EventPoster.postRemote(new EventWifiScanMode(true), true);
    }

    @Override
    public final void onPause() {


        // Both dialogs are dismissed so neither outlives the paused screen.
        if (operationListDialog != null && operationListDialog.isShowing()) {
            operationListDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        resumed = false;
        EventPoster.postRemote(new EventWifiScanMode(false), true);
        super.onPause();
    }

    /**
     * Posts to uiHandler so it can be called from the checking thread; the text is set only while
     * the activity exists and is not finishing.
     */
    private void showStateText(final int resId) {
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    stateText.setText(resId);
                }
            }
        });
    }

    /**
     * Runs later on the main thread like showStateText, hiding the progress bar and clearing the
     * state text.
     */
    final void hideProgress() {
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                    stateText.setText("");
                }
            }
        });
    }

    /**
     * Runs the checks in a fixed order, encryption, DNS, ARP, then HTTPS, and stops at the first
     * problem. Returns 1 for weak encryption, 2 for a failed DNS check, 3 for an ARP finding, 4
     * for an HTTPS hook, 5 when all pass, and 0 when checking was cleared along the way, in which
     * case the progress is hidden. It blocks in Thread.sleep and in the NetworkUtils checks, so it
     * must not run on the main thread.
     */
    final int runSecurityChecks() {
        int runState = 0;

        showStateText(R.string.get_wifi_info);
        // checking is re-read before each step; onDisconnected, onDisabling and onDisabled clear
        // it to cut a running check short.
        if (!checking) {
            hideProgress();
        } else {
            try {
                // A fixed 1000 ms pause before the first check.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!checking) {
                hideProgress();
            } else {

                showStateText(R.string.check_encryption);

                // Encryption type 1 or -1 counts as weak, and this result is reported without
                // re-reading checking.
                if (wifiManager.getEncryptionType() == 1 || wifiManager.getEncryptionType() == -1) {

                    showStateText(R.string.wifi_weak_encryption);
                    runState = 1;
                } else {
                    if (!checking) {
                        hideProgress();
                    } else {

                        showStateText(R.string.check_dns);
                        // checkDns returning false gives 2; true moves on to ARP.
                        if (!wifiManager.checkDns()) {
                            if (!checking) {
                                hideProgress();
                            } else {

                                showStateText(R.string.dns_hijacking);
                                runState = 2;
                            }
                        } else {
                            if (!checking) {
                                hideProgress();
                            } else {

                                showStateText(R.string.check_arp);
                                // For ARP and HTTPS the sense is reversed: a true result is the
                                // problem.
                                if (wifiManager.checkArp()) {
                                    if (!checking) {
                                        hideProgress();
                                    } else {

                                        showStateText(R.string.arp_attack);
                                        runState = 3;
                                    }
                                } else {
                                    if (!checking) {
                                        hideProgress();
                                    } else {

                                        showStateText(R.string.check_ssl);
                                        if (wifiManager.checkHttpsHook()) {
                                            if (!checking) {
                                                hideProgress();
                                            } else {

                                                showStateText(R.string.ssl_hijacking);
                                                runState = 4;
                                            }
                                        } else {
                                            if (!checking) {
                                                hideProgress();
                                            } else {

                                                // Only reaching this line with checking still set
                                                // gives 5.
                                                showStateText(R.string.wifi_safe);
                                                runState = 5;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return runState;
    }

    private View findViewInTitle(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * 更新显示的列表数据
     */
    public final void refreshListView() {
        // Rebuilds the rows from the current scanResults, configMap and savedNetworkMap without
        // reloading them; depthRefreshListView fetches fresh data first.
        workHandler.post(new Runnable() {
            @Override
            public final void run() {
                updateWifiList();
            }
        });
    }

    /**
     * Called on the worker thread from updateWifiList after the caller has set the row type,
     * because the status chosen at the end depends on it.
     */
    private void fillWifiItem(FullListItem itemToBeFill, ScanResult wifiItem, boolean autoConnect) {
        WifiConfigurationBean recordBean = savedNetworkMap.get(wifiItem.SSID);
        itemToBeFill.setSsid(wifiItem.SSID);
        itemToBeFill.setBssid(wifiItem.BSSID);
        itemToBeFill.setSavePassword(autoConnect);
        itemToBeFill.setIsLabel(false);
        itemToBeFill.setLevel(wifiItem.level);
        // capabilities is matched by substring, so a value such as [WPA2-PSK-CCMP] also contains
        // WPA and gives mode 3; WEP gives 2 and anything else 1.
        if (wifiItem.capabilities.contains("WPA")) {
            itemToBeFill.setEncryptionMode(3);
        } else if (wifiItem.capabilities.contains("WEP")) {
            itemToBeFill.setEncryptionMode(2);
        } else {
            itemToBeFill.setEncryptionMode(1);
        }
        // Integer division by 2000 picks the band: 2412 MHz gives 1 and is labelled 2.4GHZ, while
        // 5180 MHz gives 2, and any value outside 2000 to 3999 falls to 5.0GHZ.
        if (wifiItem.frequency / 2000 == 1) {
            itemToBeFill.setFrequency("2.4GHZ");
        } else {
            itemToBeFill.setFrequency("5.0GHZ");
        }

        // History fills the row only when a record exists under the same SSID; null last-state and
        // last-encryption values do not overwrite the row.
        if (recordBean != null) {
            itemToBeFill.setHistorySpeed(recordBean.getHistorySpeed());
            itemToBeFill.setHistorySpeedTime(recordBean.getHistorySpeedTime());
            itemToBeFill.setSafeTestTime(recordBean.getSafeTestTime());
            itemToBeFill.setSafeTestResult(recordBean.getSafeTestResult());
            itemToBeFill.setPassWord(recordBean.getPassWord());
            itemToBeFill.setLongitude(recordBean.getLongitude());
            itemToBeFill.setLatitude(recordBean.getLatitude());
            itemToBeFill.setLastConnectTime(recordBean.getLastConnectTime());
            itemToBeFill.setConnectTimes(recordBean.getConnectTimes());
            if (recordBean.getLastConnectState() != null) {
                itemToBeFill.setLastConnectState(recordBean.getLastConnectState());
            }
            if (recordBean.getLastEncryptionMode() != null) {
                itemToBeFill.setLastEncryptionMode(recordBean.getLastEncryptionMode());
            }

        }
        WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();
        // Status is 5 for the matching SSID while connecting, 4 once connected, otherwise 2 for
        // saved rows and 1 for the rest; it stays -1 only when there is no connection info.
        int connectionStatus = -1;
        if (connectedWifiInfo != null) {
            boolean isSameSsid = NetworkUtils.isSameSSID(connectedWifiInfo.getSSID(), itemToBeFill.getSsid());
            if (isSameSsid && connecting) {
                connectionStatus = 5;
            } else if (isSameSsid && connected) {
                connectionStatus = 4;
            } else {
                connectionStatus = itemToBeFill.getType() == 1 ? 2 : 1;
            }
        }
        itemToBeFill.setStatus(connectionStatus);
    }

    /**
     * 将扫描结果分为已保存、开放和需要密码三组，排序后在主线程刷新列表
     */
    private void updateWifiList() {
        // The refresh event is posted from the worker thread before grouping starts.
        EventBus.getDefault().post(new EventWifiListRefresh());
        final List<FullListItem> savedItems = new ArrayList<>();
        final List<FullListItem> openItems = new ArrayList<>();
        final List<FullListItem> lockedItems = new ArrayList<>();
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        for (ScanResult result : scanResults) {
            WifiConfigurationBean bean = savedNetworkMap.get(result.SSID);
            WifiConfiguration config = configMap.get(NetworkUtils.removeQuotedString(result.SSID));
            boolean encrypted = result.capabilities.contains("WEP") || result.capabilities.contains("WPA");
            // A network goes to the saved group only if it has a system configuration, uses WEP or
            // WPA, and either has no stored record or has neither a last connect state nor a last
            // encryption mode of 1; an encrypted network failing these tests lands in the password
            // group even when configured.
            if (config != null && encrypted && (bean == null
                    || ((bean.getLastConnectState() == null || bean.getLastConnectState().intValue() != 1)
                    && (bean.getLastEncryptionMode() == null || bean.getLastEncryptionMode().intValue() != 1)))) {
                FullListItem item = new FullListItem();
                item.setType(1);
                fillWifiItem(item, result, true);
                // connectedItem is taken over by the row matching the current SSID, but only in
                // the saved and open groups; password-needed rows never become it here.
                if (connectionInfo != null && NetworkUtils.isSameSSID(item.getSsid(), connectionInfo.getSSID())) {
                    connectedItem = item;
                    connectedItem.setTitle(true);
                }
                savedItems.add(item);
            } else if (!encrypted) {
                FullListItem item = new FullListItem();
                item.setType(2);
                fillWifiItem(item, result, false);
                if (connectionInfo != null && NetworkUtils.isSameSSID(item.getSsid(), connectionInfo.getSSID())) {
                    connectedItem = item;
                    connectedItem.setTitle(true);
                }
                openItems.add(item);
            } else {
                FullListItem item = new FullListItem();
                item.setType(3);
                fillWifiItem(item, result, false);
                lockedItems.add(item);
            }
        }
        // Each group is sorted by FullListItem's natural order before being handed to the main
        // thread.
        Collections.sort(savedItems);
        Collections.sort(openItems);
        Collections.sort(lockedItems);
        uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Cleared first, then refilled with a label followed by its rows for each
                // non-empty group, in the order saved, open, password needed.
                listItems.clear();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (savedItems.size() > 0) {
                        FullListItem label = new FullListItem();
                        label.setIsLabel(true);
                        label.setLabelText(getString(R.string.free_wifi));
                        listItems.add(label);
                        listItems.addAll(savedItems);
                    }
                    if (openItems.size() > 0) {
                        FullListItem label = new FullListItem();
                        label.setIsLabel(true);
                        label.setLabelText(getString(R.string.public_wifi));
                        listItems.add(label);
                        listItems.addAll(openItems);
                    }
                    if (lockedItems.size() > 0) {
                        FullListItem label = new FullListItem();
                        label.setIsLabel(true);
                        label.setLabelText(getString(R.string.password_needed));
                        listItems.add(label);
                        listItems.addAll(lockedItems);
                    }
                    // Ends any pull-to-refresh spinner once the new rows are in.
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Fetches fresh data on the worker thread, then rebuilds the list. It runs when Wi-Fi is
     * enabled or setAdapter is true, as openWifi passes while Wi-Fi is still off; otherwise only
     * the card adapter is notified.
     */
    public final void depthRefreshListView(final boolean setAdapter) {
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || setAdapter) {
            workHandler.post(new Runnable() {
                @Override
                public final void run() {
                    try {

                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // savedNetworkMap is cleared and reloaded from the database on every deep
                        // refresh.
                        savedNetworkMap.clear();
                        for (WifiConfigurationBean bean : WifiConfigurationQuery.queryWifiConfigurationBean(getActivity(), DaoHolder.getSession(getActivity()).getWifiConfigurationBeanDao().queryBuilder())) {
                            savedNetworkMap.put(bean.getSsid(), bean);
                        }

                        // An empty or null scan keeps the previous scanResults; if there were none
                        // at all the refresh stops here, before the adapter swap and the configMap
                        // rebuild.
                        List<ScanResult> scanResultTemp = wifiManager.getWifiList();
                        if (scanResultTemp != null && scanResultTemp.size() != 0) {
                            scanResults.clear();
                            scanResults.addAll(scanResultTemp);
                        }
                        if (scanResults == null || scanResults.size() == 0) {
                            return;
                        }
                        // While Wi-Fi is enabling or enabled the network adapter is put back and
                        // pull-to-refresh allowed, undoing the swap made when Wi-Fi turns off.
                        uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                                    listView.setAdapter(adapter);
                                    refreshLayout.setRefreshable(true);
                                }
                            }
                        });

                        // Keeps one result per SSID, the one with the highest level: Home at -70
                        // dBm and Home at -50 dBm leave only the -50 entry. Results with an empty
                        // SSID are then dropped.
                        Map<String, ScanResult> resultMap = new HashMap<String, ScanResult>();
                        for (ScanResult scanResult : scanResults) {
                            ScanResult resultInMap = resultMap.get(scanResult.SSID);
                            if (resultInMap == null) {
                                resultMap.put(scanResult.SSID, scanResult);
                            } else if (scanResult.level > resultInMap.level) {
                                resultMap.put(scanResult.SSID, scanResult);
                            }
                        }
                        scanResults.clear();
                        for (String ssid : resultMap.keySet()) {
                            if (!TextUtils.isEmpty(ssid)) {
                                scanResults.add(resultMap.get(ssid));
                            }
                        }
                        // configMap is cleared and refilled from the system configurations, keyed
                        // by the unquoted SSID to match the lookups in updateWifiList and the
                        // click handlers.
                        configurations = wifiManager.getConfiguration();
                        configMap.clear();

                        for (WifiConfiguration config : configurations) {
                            configMap.put(NetworkUtils.removeQuotedString(config.SSID), config);
                        }

                        updateWifiList();
                    } catch (Exception e) {
                        // An exception here is only printed, and the list keeps its previous rows.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaced in onCreateView by the formatted zero-size suffix.
     */
    private String sizeSuffix = "0";

    /**
     * A boost request turns Wi-Fi on only when it is fully disabled; other states are left alone.
     */
    public final void onEventMainThread(EventBoostRequest event) {
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            wifiManager.openWifi();
        }
    }

    /**
     * The progress bar is hidden only when Wi-Fi is closing.
     */
    public final void onEventMainThread(EventWifiToggle event) {

        if (event.opening) {
            updateTitle(getString(R.string.opening_wifi), "");
        } else {
            updateTitle(getString(R.string.closeing_wifi), "");
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 当前网络发生改变时调用
     */
    public final void onEventMainThread(EventConnectionTypeChanged event) {
        // The type and name are always stored, but the title is redrawn only when no connect is
        // running or Wi-Fi is disabled or disabling, so a network change during a connect leaves
        // the connecting title in place.
        networkType = event.connectionType;
        currentNetworkName = event.networkName;
        int wifiState = wifiManager.getWifiState();
        if (!connecting || wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING) {
            setNetworkState(networkType);
        }
    }


    /**
     * Both speeds are formatted with sizeSuffix and shown per second.
     */
    public final void onEventMainThread(EventRefreshSpeed event) {
        String uploadStr = FileSizeUtils.formatFileSize(getActivity(), event.uploadSpeed, sizeSuffix);
        String downloadStr = FileSizeUtils.formatFileSize(getActivity(), event.downloadSpeed, sizeSuffix);
        uploadSpeedText.setText(uploadStr + "/s");
        downloadSpeedText.setText(downloadStr + "/s");
    }


    /**
     * Events with a used size of zero or less are ignored, keeping the previous figures.
     */
    public final void onEventMainThread(EventTodayWeekMonthFolw event) {
        if (event.usedDataSize > 0L) {
            usedDataSize = event.usedDataSize;
            totalMonthFlow = event.totalMonthFlow;
            listAdapter.notifyDataSetChanged();
        }
    }

    public final long getUsedDataSize() {
        return usedDataSize;
    }


    public final long getTotalMonthFlow() {
        return totalMonthFlow;
    }


    /**
     * Casts the host to MainActivity, so the fragment must be hosted there; true only when its
     * currentTab is 2.
     */
    private boolean isMainTabSelected() {
        return getActivity() != null && !getActivity().isFinishing() && ((MainActivity) getActivity()).currentTab == 2;
    }

    public final void updateAD() {
        if (adManager != null && isMainTabSelected()) {
            adManager.refreshAd();
        }

    }

    /**
     * Passes true so the deep refresh runs even though Wi-Fi is not enabled yet; the access point
     * is closed before Wi-Fi is switched on.
     */
    public final void openWifi() {
        updateTitle(getString(R.string.opening_wifi), "");
        if (wifiManager != null) {
            depthRefreshListView(true);
            wifiApManager.closeWifiAp();
            wifiManager.openWifi();
        }
    }

    private float screenDensity;
    int screenWidth;

    public final float getDensity() {
        return screenDensity;
    }

    @Override
    public final void onScanning() {

    }

    @Override
    public final void onObtainAddress() {
        updateTitle(wifiManager.getConnectionInfo().getSSID(), getString(R.string.geting_ip));
    }

    /**
     * A new scan triggers a deep refresh, which re-reads the scan list on the worker thread.
     */
    @Override
    public final void onScanResultAvailable() {
        depthRefreshListView(false);
    }

    /**
     * 连接的网络与准备连接的网络相同且已完成连接时，更新连接状态，必要时启动安全检查
     */
    @Override
    public final void onConnected(NetworkInfo networkInfo) {
        // Acts only for a Wi-Fi network while attached, with connectedItem set, when the current
        // SSID equals connectedItem's after both pass through convertToQuotedString and the
        // supplicant state is COMPLETED; any other connected event is ignored.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && getActivity() != null) {
            WifiManager systemWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            if (systemWifiManager == null) {
                return;
            }
            WifiInfo wifiInfo = systemWifiManager.getConnectionInfo();

            if (wifiInfo == null || connectedItem == null) {
                return;
            }
            SupplicantState supplicantState = wifiInfo.getSupplicantState();

            if (!NetworkUtils.convertToQuotedString(wifiInfo.getSSID()).equals(NetworkUtils.convertToQuotedString(connectedItem.getSsid())) || supplicantState != SupplicantState.COMPLETED) {
                return;
            }
            // connectingFlag is cleared too, so a later disconnect resets the title normally.
            connecting = false;
            connectingFlag = false;
            connected = true;

            String connectedSsid = wifiManager.getConnectionInfo().getSSID();

            if (getActivity() != null) {
                WifiLabelManager wifiLable = WifiLabelManager.getInstance(getActivity().getApplicationContext());
                // Records state 2 under the SSID as WifiInfo reports it.
                wifiLable.updateState(connectedSsid, 2);
            }

            updateTitle(connectedSsid, getString(R.string.connected));

            // A check starts only when AppNameUtils.thisTimeIsToday is false for the row's safe
            // test time, tab 2 is showing and the fragment is resumed; checking is set before
            // start so the thread's first read sees it. If that first test fails, the boost text
            // replaces the title after 1000 ms; if it passes but a check is running or its thread
            // is alive, neither happens.
            if (!AppNameUtils.thisTimeIsToday(connectedItem.getSafeTestTime()) && isMainTabSelected() && resumed) {
                if (!checking && (safeCheckThread == null || !safeCheckThread.isAlive())) {
                    safeCheckThread = new SafeCheckThread(this);
                    checking = true;
                    safeCheckThread.start();
                }
            } else {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        updateTitle(currentSsid, getString(R.string.speed_boost_describe));
                    }
                }, 1000);
            }
            // The list is rebuilt so the connected row gets status 4.
            refreshListView();
        }
    }


    @Override
    public final void onDisconnected() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Clearing checking stops a running check at its next step.
        connecting = false;
        checking = false;
        connected = false;
        // During a password-dialog connect the title is not reset from the active network, so the
        // connecting text stays.
        if (!connectingFlag) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
            setNetworkState(NetworkUtils.getType(currentNetwork));
        }

        refreshListView();
    }

    @Override
    public final void onConnecting() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Setting connecting gives the matching row status 5 on the rebuilt list.
            connecting = true;
            connected = false;
            updateTitle(wifiManager.getConnectionInfo().getSSID(), getString(R.string.tools_bar_wifi_connecting));
            refreshListView();
        }

    }


    /**
     * 吐司显示密码错误，删除该网络配置，并显示连接失败
     */
    @Override
    public final void onPasswordError() {
        // The flags are reset before the connectedItem check, so they are cleared even when no row
        // is tracked.
        connecting = false;
        connected = false;
        if (connectedItem == null) {
            return;
        }
        // If showing the toast throws, the method returns here and the configuration is not
        // deleted.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), connectedItem.getSsid() + " " + getResources().getString(R.string.worng_password), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            return;
        }
        // The configuration is deleted by the raw SSID and again by its convertToQuotedString
        // form.
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            wifiManager.deleteNetwork(connectionInfo.getSSID());
            wifiManager.deleteNetwork(NetworkUtils.convertToQuotedString(connectionInfo.getSSID()));

        }
        // The row drops to status 1, and connectingFlag is cleared so later disconnect events can
        // reset the title.
        connectedItem.setStatus(1);
        connectingFlag = false;
        updateTitle(getString(R.string.connection_failure), "");
        // DelayedDisconnectRunnable runs 1000 ms later on the main thread, after the failure text
        // is shown.
        uiHandler.postDelayed(new DelayedDisconnectRunnable(this), 1000);
        depthRefreshListView(false);
    }

    @Override
    public final void onEnabling() {
        updateTitle(getString(R.string.opening_wifi), "");
        wifiEnabled = true;

    }

    @Override
    public final void onEnabled() {
        // The title follows the active network, then a scan starts and a deep refresh is
        // requested.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
        setNetworkState(NetworkUtils.getType(currentNetwork));
        wifiManager.startScan();
        depthRefreshListView(false);
        wifiEnabled = true;

    }

    @Override
    public final void onDisabling() {
        if (getActivity() == null) {
            return;
        }
        checking = false;
        connecting = false;
        // Swaps the list to the card adapter and disables pull-to-refresh; connectedItem is
        // dropped, so onConnected ignores events until a new connect sets it.
        listView.setAdapter(listAdapter);
        updateTitle(getString(R.string.closeing_wifi), "");
        refreshLayout.setRefreshable(false);
        refreshLayout.setRefreshing(false);
        connectedItem = null;
        wifiEnabled = false;

    }

    @Override
    public final void onDisabled() {
        if (getActivity() == null) {
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
        setNetworkState(NetworkUtils.getType(currentNetwork));

        checking = false;
        connecting = false;

        // This block runs only if onDisabling did not already clear wifiEnabled, so the swap and
        // DisabledUpdateRunnable happen once per turn-off.
        if (wifiEnabled) {
            listView.setAdapter(listAdapter);
            refreshLayout.setRefreshable(false);
            refreshLayout.setRefreshing(false);
            uiHandler.post(new DisabledUpdateRunnable(this));

            connectedItem = null;
            wifiEnabled = false;

        }
    }

    @Override
    public final void onUnknown() {

    }

    /**
     * Handles a choice from the operations dialog. Only networks with a configuration in configMap
     * are handled, and every choice made for them ends with a new scan.
     */
    @Override
    public final void onOperateClick(View view, FullListItem item) {
        if (item == null) {
            return;
        }
        WifiConfiguration config = configMap.get(NetworkUtils.removeQuotedString(item.getSsid()));
        if (config == null) {
            return;
        }
        // The three toCheckAll choices pass the fixed pairs (1,3), (1,1) and (1,2) and, like
        // toDevices, navigate only while the activity is alive.
        switch (view.getId()) {
            case R.id.wifi_todo_single_improve: {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ActivityNavigator.toCheckAll(getActivity(), 1, 3);
                }
                break;
            }

            case R.id.wifi_todo_speed_test: {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ActivityNavigator.toCheckAll(getActivity(), 1, 1);
                }
                break;
            }
            case R.id.wifi_todo_safe_check: {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ActivityNavigator.toCheckAll(getActivity(), 1, 2);
                }
                break;
            }
            case R.id.wifi_todo_rubnet_check: {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ActivityNavigator.toDevices(getActivity());
                }

                break;
            }
            case R.id.wifi_todo_connect: {
                connectAndRecord(config, 2, false);


                break;
            }

            case R.id.wifi_todo_disconnect: {
                wifiManager.disconnectWifi(config);


                break;
            }
            case R.id.wifi_todo_remove_password:
            case R.id.wifi_todo_remove_password2: {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // From Android M on, a failed delete shows a toast and the entry stays; below
                    // M, or when the delete succeeds, the entry leaves configMap and the list is
                    // rebuilt.
                    if (!wifiManager.deleteNetwork(config) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getActivity(), getString(R.string.operation_failed_delete_password), Toast.LENGTH_LONG).show();
                    } else {
                        configMap.remove(NetworkUtils.removeQuotedString(config.SSID));
                        refreshListView();
                    }
                }
                break;

            }
            case R.id.wifi_todo_modify_password: {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Editing a password opens the dialog only below Android M; newer versions get
                    // a toast instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        new ModifyPasswordDialog(getActivity(), item, wifiManager, this).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.operation_failed_reset_password), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Unknown ids also scan, then return before the shared scan below.
            default: {
                wifiManager.startScan();
                return;
            }
        }
        wifiManager.startScan();
    }


}
