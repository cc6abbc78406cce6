/*
 * Copies an ad's title and description into the given text views and then makes the ad container
 * visible, so the view appears only after both texts are set.
 */
package com.fentedex.netmaster.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.sdk.ads.LionAd;

/**
 * Ads stand-in helper: fills a house-ad view from a LionAd (the stand-in service hands out none).
 */
public final class LionAdUtils {
    private LionAdUtils() {
    }

    public static void inflateLionAd(Context context, View adView, ImageView icon, TextView title,
                                     TextView description, LionAd ad) {
        // A null ad throws here, before the view is made visible.
        title.setText(ad.title);
        description.setText(ad.description);
        adView.setVisibility(View.VISIBLE);
    }
}
