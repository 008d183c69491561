/*
 * Creates the app's banner and interstitial ads, each already loading with one shared AdRequest.
 * It also moves a banner view into a given layout. Banners go through loadBanner with the unit id
 * read from a string resource. Interstitials are built the same way and returned without being
 * shown.
 */
package com.sky.forecast.weather.radar.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sky.forecast.weather.radar.froweather.R;

/**
 * Builds and loads the app's ads; the shared banners are moved into whichever container shows them.
 */
public class AdUtils {
    /**
     * One request object is reused for every load in this class.
     */
    public static AdRequest adRequest = new AdRequest.Builder().build();

    public static AdView createBanner(Context context, AdListener listener) {
        return loadBanner(context, R.string.ad_unit_banner, listener);
    }

    public static AdView createSecondBanner(Context context, AdListener listener) {
        return loadBanner(context, R.string.ad_unit_second_banner, listener);
    }

    public static AdView createMainBanner(Context context, AdListener listener) {
        return loadBanner(context, R.string.ad_unit_main_banner, listener);
    }

    private static AdView loadBanner(Context context, int unitId, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(unitId));
        // The listener is set before loadAd so it receives the result of this load.
        adView.setAdListener(listener);
        adView.loadAd(adRequest);
        return adView;
    }

    /** The gift ad, already loading. */
    public static InterstitialAd createInterstitial(Context context) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(R.string.ad_unit_interstitial));
        // No listener is set here, so a caller that needs load events must add one to the returned
        // ad.
        ad.loadAd(adRequest);
        return ad;
    }

    /** The splash ad, already loading. */
    public static InterstitialAd createSplashAd(Context context, AdListener listener) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(R.string.ad_unit_splash));
        ad.setAdListener(listener);
        ad.loadAd(adRequest);
        return ad;
    }

    /** Moves a shared banner into the container; nothing when the banner is missing. */
    public static void showAd(LinearLayout container, AdView adView) {
        if (container == null || adView == null) {
            return;
        }
        // A view can have only one parent, so it is detached from its old container first; addView
        // would throw otherwise.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears the container so it holds only this banner.
        container.removeAllViews();
        container.addView(adView);
    }
}
