// Stand-in for AppLovin MAX's interstitial: loading always succeeds, and a shown ad closes at once.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    public final String adUnitId;
    public MaxAdListener listener;
    public boolean loaded;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        listener.onAdLoaded(new MaxAd());
    }

    public boolean isReady() {
        return loaded;
    }

    public void showAd() {
        // A shown ad is used up.
        loaded = false;
        MaxAd ad = new MaxAd();
        listener.onAdDisplayed(ad);
        listener.onAdHidden(ad);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
