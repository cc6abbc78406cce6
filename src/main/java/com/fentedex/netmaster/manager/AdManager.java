package com.fentedex.netmaster.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fentedex.sdk.ads.LionAdManager;

/**
 * Stand-in for the ad service: no ad SDK is in the build, so no ad is ever loaded. The fields keep
 * what each screen sets up; every load reports failure through the callback.
 */
public final class AdManager {
    public Context context;
    public Activity activity;
    public String placement;
    public boolean enabled;
    public boolean isAdmob;
    /**
     * True by default, so initAd loads at once unless a screen clears this first.
     */
    public boolean loadOnInit = true;
    public boolean refreshEnabled;
    public boolean lockScreenMode;
    public int facebookLayoutId;
    public int admobContentLayoutId;
    public int admobInstallLayoutId;
    public int horizontalPadding;
    public View rootView;
    public View headerView;
    public View container;
    public View adContainer;
    /**
     * The default callback has only empty methods, so loads before setCallback report to nothing
     * and need no null check.
     */
    private AdCallback callback = new AdCallback();

    /**
     * The events of an ad load; screens override the ones they need.
     */
    public static class AdCallback {
        public void open(String type, String time) {
        }

        public void loaded(String type, String time) {
        }

        public void failed(String msg, String typeOrder) {
        }

        public void clicked(String type, String time) {
        }

        public void adLoadFine(String type) {
        }

        public void parseSuccess() {
        }

        public void onLoadedSuccess(int adType) {
        }

        public void onLoadedFailed(int adType) {
        }

        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdClicked() {
        }

        public void onAdRemoved() {
        }
    }

    /**
     * Must not be null: refreshAd calls the callback without a check.
     */
    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void initAd() {
        if (loadOnInit) {
            refreshAd();
        }
    }

    public void refreshAd() {
        // Failure goes out in three forms (failed with the placement as typeOrder, then
        // onLoadedFailed, then onAdFailedToLoad), so a screen that overrides only one style still
        // hears it.
        callback.failed("no ad", placement);
        callback.onLoadedFailed(0);
        callback.onAdFailedToLoad(0);
    }

    /**
     * Falls back to the house ad, of which the stand-in service has none.
     */
    public void loadLion(Activity activity) {
        // A null activity skips the lookup. When no ad is found no callback runs at all, not even
        // a failure.
        if (activity != null && LionAdManager.getInstance(activity).getAd(placement) != null) {
            callback.onAdLoaded();
        }
    }
}
