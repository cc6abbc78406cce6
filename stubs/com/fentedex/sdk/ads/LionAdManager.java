/*
 * getInstance makes one shared instance on first call and ignores its context.
 */
package com.fentedex.sdk.ads;

import android.content.Context;

/**
 * Stand-in for the house-ad service: it has no ads, so getAd always gives null and the show
 * reports are only logged.
 */
public final class LionAdManager {
    private static LionAdManager instance;

    private LionAdManager() {
    }

    public static synchronized LionAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new LionAdManager();
        }
        return instance;
    }

    public LionAd getAd(String placement) {
        return null;
    }

    public void onAdShowBegin(String placement, String adId) {
        android.util.Log.d("LionAdManager", "show begin " + placement + " " + adId);
    }

    public void onAdShowSuccess(String placement, LionAd ad) {
        android.util.Log.d("LionAdManager", "show success " + placement + " " + ad.id);
    }
}
