/*
 * Wraps one MAX interstitial ad for the SdkAd base, which calls onLoad to fetch it, onAttached to
 * show it and release to destroy it. Load outcomes are reported through notifyCompletion and
 * display outcomes through notifyAvailability. Each displayed ad logs an impression. The hidden
 * flag stops a dismissed ad from counting as ready until a fresh one loads.
 */
package app.ads.max;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.jalmebex.mediadownloader.R;

import ads.placement.SdkAd;

public class MaxInterstitialAdapter extends SdkAd implements MaxAdListener {
    public MaxInterstitialAd interstitialAd;
    public boolean hidden;

    public MaxInterstitialAdapter(@NonNull Activity activity) {
        // The unit id comes from a string resource, and the second argument passes unchanged to
        // SdkAd.
        super(activity.getString(R.string.max_interstitial_unit), 5);
        interstitialAd = new MaxInterstitialAd(getAdId(), activity);
        interstitialAd.setListener(this);
    }

    @Override
    public void release() {
        interstitialAd.destroy();
    }

    @Override
    public void onLoad() {
        interstitialAd.loadAd();
    }

    @Override
    public void onAttached() {
        interstitialAd.showAd();
    }

    @Override
    public boolean isReady() {
        // Ready only when the SDK holds an ad and that ad has not been closed since it loaded.
        return interstitialAd.isReady() && !hidden;
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        notifyAvailability(false);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        hidden = true;
        // Closing the ad reports availability true; a display failure reports false.
        notifyAvailability(true);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        notifyCompletion(false);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        hidden = false;
        notifyCompletion(true);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        logImpression();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }
}
