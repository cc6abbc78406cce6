/*
 * Runs a lock-screen panel that is inflated from a ViewStub the first time enable() is called.
 * enable() binds the views, posts a pass that measures the date view and the screen to work out
 * two sets of date margins: one for before an ad loads (empty) and one for after (loaded). It also
 * configures an AdManager. setData() starts the shield animation, asks for an ad and reads traffic
 * and block counts on a background thread, then hands them through the handler to setData(long,
 * int, int). When the first ad arrives, firstShowAd() slides the views from the empty layout
 * toward the loaded one, or switches at once if the screen is not resumed.
 */
package com.fentedex.netmaster.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.activity.ActivityNavigator;
import com.fentedex.netmaster.activity.ScreenLockProtectActivity;
import com.fentedex.netmaster.beans.BlockAppBean;
import com.fentedex.netmaster.manager.AdManager;
import com.fentedex.netmaster.manager.LockDataFlowHelper;
import com.fentedex.netmaster.manager.TrafficManager;
import com.fentedex.netmaster.manager.TrafficSaveManager;
import com.fentedex.netmaster.view.LockShieldView;
import com.fentedex.netmaster.view.ScreenDateView;

import java.util.Map;

import networkwif.antivirusi.security.R;

public final class ScreenLockProtectController implements View.OnClickListener {
    /**
     * Inflated only once, in enable(); afterwards rootView stands for it.
     */
    final ViewStub viewStub;
    final Activity activity;

    private TextView dataflowText;
    private TextView appStoppedText;
    private TextView flowSaveText;
    private TextView flowSaveHintText;
    private TextView flowSaveEmptyText;
    View flowInfo;
    private View flowSaveInfo;
    private View appStoppedInfo;

    View infoOn;
    private View infoOnEmpty;
    private LockShieldView shieldView;
    ScreenDateView dateView;
    View dateLine;
    View adView;
    View shieldContainer;

    private View rootView;
    /**
     * Set through setOnResume(); firstShowAd() reads it to choose between animating the switch to
     * the loaded layout and applying it at once.
     */
    boolean resumed = false;
    /**
     * The loaded* and empty* pairs are the date view's top and bottom margins after and before an
     * ad loads; setViewLayout() picks one pair, and firstShowAd() animates by their difference.
     */
    int loadedTopMargin;
    int loadedBottomMargin;
    int dateHeight;
    int scaledDateHeight;
    int emptyTopMargin;
    int emptyBottomMargin;
    /**
     * The ad* sizes are filled by the posted layout pass; the margins go onto flowInfo, and
     * adHeight sets scaleFactor in the tight-space branch.
     */
    private int adHeight;
    private int adTopMargin;
    private int adBottomMargin;
    int shieldPadTop;
    int minTopMargin;
    int shieldPadBottom;
    int minTopGap;
    int adGap;
    int minBottomGap;
    int dateGap;
    int minDateGap;
    private float scaleFactor = 1;
    /**
     * Height left for the shield container once the date block is laid out; it also feeds
     * containerHeight.
     */
    int extraOffset = 0;
    private int containerHeight = 0;
    private float pivotX = 0;
    private float pivotY = 0;
    /**
     * Ad container height derived from the screen width in the posted layout pass.
     */
    private int adViewHeight;

    /**
     * Places the view at startY + offset * fraction, so an offset of 40 puts it 20 px lower at
     * fraction 0.5; a null view is skipped.
     */
    public final void placeAtFraction(float fraction, View view, float startY, int offset) {
        if (view != null) {
            view.setY(offset * fraction + startY);
        }
    }

    /**
     * Written by the background thread in setData() and read by onClick() to build the firewall
     * intent; it stays null until that thread runs or if the traffic manager returns no map.
     */
    Map<String, Integer> blockedApps;

    public ScreenLockProtectController(Activity activity, ViewStub stub) {
        this.viewStub = stub;
        this.activity = activity;
    }

    /**
     * Other public methods check this so they do nothing before enable() has inflated the stub.
     */
    public final boolean isEnable() {
        return rootView != null;
    }

    public final void enable() {
        // The null check keeps viewStub.inflate() to a single call; later calls only make the root
        // visible again.
        if (rootView == null) {
            LogUtil.e("ScreenLock", "ScreenLockOnController -enable");
            rootView = viewStub.inflate();

            shieldContainer = rootView.findViewById(R.id.fl_shield);
            shieldView = (LockShieldView) rootView.findViewById(R.id.lock_shield_view);
            flowInfo = rootView.findViewById(R.id.ll_data_save_info);
            infoOn = rootView.findViewById(R.id.ll_protect_on_info);
            infoOnEmpty = rootView.findViewById(R.id.ll_protect_on_info_empty);
            flowSaveInfo = rootView.findViewById(R.id.ll_protect_on_info_dataflow);
            appStoppedInfo = rootView.findViewById(R.id.ll_protect_on_info_appstopped);
            dataflowText = (TextView) rootView.findViewById(R.id.tv_protect_on_dataflow);
            appStoppedText = (TextView) rootView
                    .findViewById(R.id.tv_protect_on_appstoped_hint);
            adView = rootView.findViewById(R.id.ll_adview);

            dateView = (ScreenDateView) rootView.findViewById(R.id.screen_date_view);
            dateLine = rootView.findViewById(R.id.line_date);

            flowSaveText = (TextView) rootView.findViewById(R.id.tv_flow_save);
            flowSaveHintText = (TextView) rootView.findViewById(R.id.tv_flow_save_hint);
            flowSaveEmptyText = (TextView) rootView.findViewById(R.id.tv_flow_save_empty);

            // Both info panels lead to the same firewall screen through onClick().
            flowInfo.setOnClickListener(this);
            infoOn.setOnClickListener(this);

            {
                Resources res = activity.getResources();
                shieldPadTop = res.getDimensionPixelSize(R.dimen.dp26);
                minTopMargin = 0;
                shieldPadBottom = res.getDimensionPixelSize(R.dimen.dp26);
                minTopGap = res.getDimensionPixelSize(R.dimen.dp8);
                adGap = res.getDimensionPixelSize(R.dimen.dp20);
                minBottomGap = res.getDimensionPixelSize(R.dimen.dp8);
                dateGap = res.getDimensionPixelSize(R.dimen.dp24);
                minDateGap = res.getDimensionPixelSize(R.dimen.dp8);
                // Posted so it runs after the first layout, when getMeasuredHeight() on dateView
                // and flowInfo returns real sizes instead of 0.
                rootView.post(new Runnable() {

                    @Override
                    public void run() {
                        dateHeight = dateView.getMeasuredHeight();
                        // Compact date height, used when the screen is too short for the full-size
                        // date block.
                        scaledDateHeight = (int) (dateHeight * 0.78);

                        DisplayMetrics dm = new DisplayMetrics();
                        // getRealMetrics, from API 17 on, includes system decoration areas; older
                        // devices fall back to getMetrics.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                        } else {
                            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        }
                        Resources res = activity.getResources();
                        int viewHeight = dm.heightPixels
                                - res.getDimensionPixelSize(R.dimen.dp56) * 2;
                        int viewWidth = dm.widthPixels;

                        LogUtil.e("ScreenLock", "screenHeight: " + dm.heightPixels);

                        int adMargin = res.getDimensionPixelSize(R.dimen.dp30);
                        // Width minus a dp30 margin on each side, times 188/300 in integer math;
                        // for example, 1080 px wide with 90 px margins gives 900 * 188 / 300 =
                        // 564.
                        adViewHeight = (viewWidth - adMargin * 2) * 188 / 300;
                        // Horizontal centre of that same width, so 450 in the example above, used
                        // as the shield container's scale pivot.
                        pivotX = (viewWidth - adMargin * 2) * 0.5f;

                        int topMargin = res.getDimensionPixelSize(R.dimen.dp16);
                        int infoHeight = flowInfo.getMeasuredHeight();
                        int bottomMargin = res.getDimensionPixelSize(R.dimen.dp96);

                        // Space left for the date and shield views once the ad is shown
                        int loadedHeight = viewHeight - infoHeight - bottomMargin - adViewHeight;

                        // Height the date block needs at full size, with both shield paddings and
                        // both gaps.
                        int contentHeight = shieldPadTop + shieldPadBottom + adGap + dateGap
                                + dateHeight;
                        // Picks one of three layouts: full size, sized in proportion, or compact.
                        // For example, with contentHeight 500, loadedHeight 480 and topMargin 42,
                        // the sum is 522, which is more than 500, so full size is chosen and the
                        // 20 px shortfall is taken out of extraOffset below.
                        if (loadedHeight + topMargin > contentHeight) {
                            emptyTopMargin = shieldPadTop;
                            emptyBottomMargin = shieldPadBottom;
                            adHeight = dateHeight;
                            adBottomMargin = dateGap;
                            adTopMargin = adGap;

                            if (loadedHeight >= contentHeight) {
                                // The whole block fits, so the shield area keeps the full ad
                                // height on top.
                                extraOffset = adViewHeight;
                            } else {
                                // extraOffset shrinks by the shortfall, and the next line then
                                // makes loadedHeight exactly equal to contentHeight, so
                                // baseHeight equals fullHeight and scale comes out as 1.
                                extraOffset = adViewHeight - (contentHeight - loadedHeight);
                                loadedHeight = loadedHeight + adViewHeight - extraOffset;
                            }

                            float fullHeight = shieldPadTop + shieldPadBottom;
                            float baseHeight = loadedHeight - dateHeight - adGap - dateGap;
                            // In this branch loadedHeight is never below contentHeight, so scale
                            // is at least 1 and the loaded date margins are never smaller than the
                            // empty ones.
                            float scale = baseHeight / fullHeight;

                            // The loaded margins grow by the spare height; empty margins keep the
                            // plain paddings.
                            loadedTopMargin = (int) (emptyTopMargin * scale);
                            loadedBottomMargin = (int) (scale * emptyBottomMargin);

                            // topMargin and bottomMargin are reused here for the container's own
                            // insets; their earlier values are no longer needed.
                            topMargin = res.getDimensionPixelSize(R.dimen.dp18);

                            bottomMargin = res.getDimensionPixelSize(R.dimen.dp_14);
                            // Equals extraOffset plus the spare height (loadedHeight -
                            // contentHeight) minus the container insets.
                            containerHeight = (int) (extraOffset
                                    + (baseHeight - fullHeight) - (topMargin + bottomMargin));

                            // Scales the container from the bottom of the spare height.
                            pivotY = baseHeight - fullHeight;
                            // The date view is drawn at its natural size in this branch.
                            scaleFactor = 1;
                        } else {
                            // Smallest block that can be shown: minimum gaps plus the compact date
                            // height.
                            int fullHeight = minTopMargin + minTopGap + minBottomGap + minDateGap
                                    + scaledDateHeight;
                            // Reached when the full block does not fit; this checks whether the
                            // compact minimum, less topMargin, still fits.
                            if (loadedHeight >= fullHeight - topMargin) {
                                if (loadedHeight >= fullHeight) {
                                    extraOffset = adViewHeight;
                                } else {
                                    extraOffset = adViewHeight
                                            - (fullHeight - loadedHeight);
                                    // As in the branch above, loadedHeight ends up exactly
                                    // fullHeight, but the scale below divides by contentHeight,
                                    // not fullHeight.
                                    loadedHeight = loadedHeight + adViewHeight - extraOffset;
                                }

                                // Sizes shrink in proportion to how much of contentHeight is
                                // available; for example, loadedHeight 300 with contentHeight 400
                                // gives a scale of 0.75, so a shieldPadTop of 78 becomes 58.
                                float scale = (float) loadedHeight / (contentHeight);

                                // Empty and loaded margins are set equal, so the offset in
                                // firstShowAd() is 0 and nothing moves when the ad loads.
                                emptyTopMargin = loadedTopMargin = (int) (shieldPadTop * scale);
                                emptyBottomMargin = loadedBottomMargin = (int) (shieldPadBottom * scale);

                                adHeight = (int) (dateHeight * scale);
                                adTopMargin = (int) (adGap * scale);
                                adBottomMargin = (int) (dateGap * scale);
                            } else {
                                // Works out to loadedHeight + adViewHeight - fullHeight, the space
                                // left above the compact block.
                                extraOffset = viewHeight - infoHeight - bottomMargin
                                        - fullHeight;

                                // Compact layout: fixed minimum margins, the same before and after
                                // an ad loads.
                                emptyTopMargin = loadedTopMargin = minTopMargin;
                                emptyBottomMargin = loadedBottomMargin = minTopGap;

                                adHeight = scaledDateHeight;
                                adTopMargin = minBottomGap;
                                adBottomMargin = minDateGap;
                            }
                            // Date scale from the chosen height; the compact branch gives about
                            // 0.78, lowered slightly by the int truncation of scaledDateHeight.
                            scaleFactor = (float) adHeight / dateHeight;

                            topMargin = res.getDimensionPixelSize(R.dimen.dp18);
                            bottomMargin = res.getDimensionPixelSize(R.dimen.dp_14);

                            // The container's insets come off extraOffset to give its height.
                            containerHeight = extraOffset - topMargin - bottomMargin;
                            // This layout scales the container from its top edge.
                            pivotY = 0;
                        }

                        // adParams is reused below for the shield container and for flowInfo.
                        LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) adView
                                .getLayoutParams();
                        adParams.height = adViewHeight;
                        adView.setLayoutParams(adParams);

                        shieldView.resetMeasure();
                        adParams = (LinearLayout.LayoutParams) shieldContainer.getLayoutParams();
                        adParams.height = containerHeight;
                        shieldContainer.setLayoutParams(adParams);

                        shieldContainer.setPivotX(pivotX);
                        shieldContainer.setPivotY(pivotY);

                        // flowInfo takes the ad-area margins worked out above.
                        adParams = (LinearLayout.LayoutParams) flowInfo.getLayoutParams();
                        adParams.topMargin = adTopMargin;
                        adParams.bottomMargin = adBottomMargin;

                        // The panel starts in the empty layout until onAdLoaded() calls
                        // firstShowAd().
                        setViewLayout(false);

                        dateView.setScaleX(scaleFactor);
                        dateView.setScaleY(scaleFactor);
                    }
                });
            }

            // Configures the lock-screen ad slot; horizontalPadding equals the two dp30 margins
            // used to size adViewHeight.
            adHolder = new AdManager();
            adHolder.context = activity;
            adHolder.activity = activity;
            adHolder.refreshEnabled = true;
            adHolder.lockScreenMode = true;
            AdIdHelper.setAdId(adHolder, "LOCK_SCREEN");

            adHolder.facebookLayoutId = R.layout.facebook_screenlock_native_ads;
            adHolder.admobContentLayoutId = R.layout.admob_screenlock_native_ads_content;
            adHolder.admobInstallLayoutId = R.layout.admob_screenlock_native_ads_install;
            adHolder.adContainer = adView;
            adHolder.horizontalPadding = activity.getResources()
                    .getDimensionPixelSize(R.dimen.dp30) * 2;

            adHolder.setCallback(new AdManager.AdCallback() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLoaded() {
                    // Clearing adRefreshing lets refreshAd() send a new request; firstShowAd()
                    // only acts on the first load.
                    adLoadedFlag = true;
                    adRefreshing = false;
                    firstShowAd();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Only the in-flight flag is cleared, so the layout stays empty and a later
                    // refreshAd() can retry.
                    adRefreshing = false;
                }

                @Override
                public void onAdRemoved() {
                }
            });
            adHolder.initAd();
            // Shows today's saved total straight away, before setData() brings fresh figures.
            updateFlowSave(TrafficSaveManager.getTodayTrafficSave());
        }

        // Runs on every call, including the first.
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * The inflated views are kept, so a later enable() only shows them again.
     */
    public final void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            shieldView.stopAnimator();
        }
    }

    public final void refreshTime() {
        if (isEnable()) {
            dateView.updateTime();
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_data_save_info:
            case R.id.ll_protect_on_info:
                // Guards against starting a screen from an activity that is already closing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Intent intent = ActivityNavigator.getFirewallIntent(activity,
                        new BlockAppBean(blockedApps), true);
                activity.startActivity(intent);
                // The lock screen closes after the firewall screen starts;
                // ScreenLockProtectActivity also gets its slide-finish callback.
                activity.finish();
                if (activity instanceof ScreenLockProtectActivity) {
                    ((ScreenLockProtectActivity) activity).onSlideFinishLock();
                }
                break;
        }
    }

    /**
     * Call this from the host's resume and pause so firstShowAd() knows whether the panel is on
     * screen.
     */
    public final void setOnResume(boolean visible) {
        this.resumed = visible;
    }

    /**
     * Starts the animation and ad request at once, and leaves the traffic queries to a worker
     * thread so the caller's thread is not blocked.
     */
    public final void setData() {
        if (isEnable()) {
            shieldView.startAnimator();
            refreshAd();

            new Thread(new Runnable() {
                public void run() {

                    TrafficManager trafficManager = TrafficManager.getInstance(activity.getApplicationContext());

                    Object[] flowAndCellular = LockDataFlowHelper.getLastLockDataFlow(trafficManager, activity);

                    Map<String, Integer> mapAll = trafficManager.getBlockAppAndCount();
                    int blockAppSize = 0;
                    int countAll = 0;
                    // Sums the block counts of all apps; for example, {a=3, b=2} gives
                    // blockAppSize 2 and countAll 5. A null map leaves both at 0.
                    if (mapAll != null) {
                        blockAppSize = mapAll.size();
                        for (String key : mapAll.keySet()) {
                            countAll += mapAll.get(key);
                        }
                    }
                    blockedApps = mapAll;

                    Message message = new Message();
                    // what = 1 is the only code the handler acts on.
                    message.what = 1;
                    // handleMessage casts obj to long, so element 0 here must be a Long.
                    message.obj = flowAndCellular[0];
                    message.arg1 = blockAppSize;
                    message.arg2 = countAll;
                    handler.sendMessage(message);

                }
            }).start();


        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the controller, where the views can be changed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setData((long) msg.obj, msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * Stops the shield animation while the host is stopped; setData() starts it again.
     */
    public final void onStop() {
        if (isEnable()) {
            shieldView.stopAnimator();
        }
    }

    public final void setData(long flowAll, int blockAppSize, int countAll) {
        if (isEnable()) {
            // Shows the empty panel only when neither any traffic nor any blocks are above zero.
            if (flowAll <= 0 && countAll <= 0) {
                infoOnEmpty.setVisibility(View.VISIBLE);
                appStoppedInfo.setVisibility(View.GONE);
                flowSaveInfo.setVisibility(View.GONE);
            } else {
                infoOnEmpty.setVisibility(View.GONE);
                appStoppedInfo.setVisibility(View.VISIBLE);
                flowSaveInfo.setVisibility(View.VISIBLE);

                String[] flowParts = FileSizeUtils.formatFileSizeValueSuffix(activity, flowAll, true);
                // If formatting returns null, shows a zero with one decimal place in the locale
                // from LayoutDirectionUtil, with the short kilobyte suffix.
                if (flowParts == null) {
                    flowParts = new String[]{String.format(LayoutDirectionUtil.getLocale(activity), "%.1f", 0f)
                            , activity.getString(R.string.kilobyteShort)};
                }
                dataflowText.setText(Html.fromHtml(flowParts[0] + flowParts[1]));

                // The hint uses the total block count, not the number of apps.
                String blockApp = activity.getString(R.string.screen_lock_on_block_hint,
                        Integer.valueOf(countAll));
                appStoppedText.setText(Html.fromHtml(blockApp));

                // The value returned by saveTraffic is what goes into the saved-traffic line.
                long saved = TrafficSaveManager.saveTraffic(flowAll, countAll);
                updateFlowSave(saved);
            }
        }
    }

    /**
     * Starts at -1 so that the first updateFlowSave() call with any other value redraws.
     */
    long trafficSaved = -1;

    private void updateFlowSave(long saved) {
        // Skips the redraw when the saved amount has not changed.
        if (trafficSaved != saved) {
            trafficSaved = saved;

            // A zero or negative value shows the empty text; INVISIBLE keeps the other texts'
            // space so the layout does not jump.
            if (trafficSaved > 0) {
                flowSaveHintText.setVisibility(View.VISIBLE);
                flowSaveText.setVisibility(View.VISIBLE);
                flowSaveEmptyText.setVisibility(View.INVISIBLE);

                String[] flowSaveStr = FileSizeUtils.formatFileSizeValueSuffix(activity, saved, true);

                String flowSave = flowSaveStr[0] + flowSaveStr[1];
                flowSaveText.setText(flowSave);
            } else {
                flowSaveHintText.setVisibility(View.INVISIBLE);
                flowSaveText.setVisibility(View.INVISIBLE);
                flowSaveEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }


    private AdManager adHolder;
    /**
     * adShownFirst makes the layout switch happen once; adRefreshing stops a second request while
     * one is pending.
     */
    boolean adShownFirst = false;
    boolean adLoadedFlag = false;
    boolean adRefreshing = false;

    public final void refreshAd() {
        // Skipped while a request is in flight; the load and failure callbacks clear adRefreshing.
        if (isEnable() && adHolder != null && !adRefreshing) {
            LogUtil.e("ScreenLock", "ScreenLockProtectFragment -refreshAd");
            adRefreshing = true;
            adHolder.refreshAd();
        }
    }

    private void firstShowAd() {
        // Later ad loads keep the loaded layout and do not animate again.
        if (!adShownFirst) {
            adShownFirst = true;
            LogUtil.e("ScreenLock", "ScreenLockProtectFragment -firstShowAd");
            if (resumed) {
                LogUtil.e("ScreenLock", "ScreenLockProtectFragment -startAdAnimation");
                ValueAnimator animator = new ValueAnimator();
                animator.setDuration(600L);
                animator.setObjectValues(new Object());
                final float lineY = dateLine.getY();
                // Change in the date margins between layouts; for example, loaded 30+30 against
                // empty 26+26 gives 8, so the views below move 8 px and the date view, whose top
                // margin grows, moves only 4.
                final int offset = loadedBottomMargin + loadedTopMargin
                        - (emptyBottomMargin + emptyTopMargin);
                final float dateY = dateView.getY();
                final int halfOffset = offset / 2;
                final float flowInfoY = flowInfo.getY();
                final float infoOnY = infoOn.getY();
                final float adViewY = adView.getY();
                // Slide the views toward their positions for the loaded-ad layout
                animator.setEvaluator(new TypeEvaluator<Object>() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        placeAtFraction(fraction, dateView, dateY, halfOffset);
                        placeAtFraction(fraction, dateLine, lineY, offset);
                        placeAtFraction(fraction, flowInfo, flowInfoY, offset);
                        placeAtFraction(fraction, infoOn, infoOnY, offset);
                        placeAtFraction(fraction, adView, adViewY, offset);
                        return startValue;
                    }
                });
                // At the end the loaded layout takes over from the slid positions.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // setY works through translationY, so this clears it before the new
                        // margins place the views at the same spots.
                        for (View view : new View[]{dateView, dateLine, flowInfo, infoOn, adView}) {
                            view.setTranslationY(0);
                        }
                        setViewLayout(true);
                    }
                });
                animator.start();
            } else {
                setViewLayout(true);
            }
        }
    }

    /**
     * Switches the date view's margins between the empty and loaded pairs; the shield container
     * shows only in the empty layout.
     */
    private void setViewLayout(boolean isAdLoaded) {
        LogUtil.e("ScreenLock", "ScreenLockProtectFragment -setViewLayout(" + "isAdLoaded:" + isAdLoaded + ")");
        LinearLayout.LayoutParams params;
        if (!isAdLoaded) {
            shieldContainer.setVisibility(View.VISIBLE);

            params = (LinearLayout.LayoutParams) dateView
                    .getLayoutParams();
            params.topMargin = emptyTopMargin;
            params.bottomMargin = emptyBottomMargin;

            dateView.setLayoutParams(params);
        } else {
            // GONE gives up the shield area's space to the loaded layout.
            shieldContainer.setVisibility(View.GONE);

            params = (LinearLayout.LayoutParams) dateView
                    .getLayoutParams();
            params.topMargin = loadedTopMargin;
            params.bottomMargin = loadedBottomMargin;

            dateView.setLayoutParams(params);
        }
    }
}
