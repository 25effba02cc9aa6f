/*
 * Shows a MAX banner view inside a placement container and reports load outcomes to the ViewAd
 * base. createView builds a full-width, fixed-height view and registers this object as its
 * listener. showView asks that view for an ad, and removeView tears it down. onAdLoaded and
 * onAdLoadFailed turn the load result into onResult(true) or onResult(false); the other listener
 * callbacks are accepted and do nothing.
 */
package app.ads.max;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import ads.placement.ViewAd;

public class MaxBannerAdapter extends ViewAd<MaxAdView> implements MaxAdViewAdListener {
    /**
     * Used to build the view, convert dp to pixels and read colors.
     */
    public Activity activity;
    /**
     * Height in dp: MaxAdapter passes 50 for banners and 90 for native placements.
     */
    public int adHeight;

    @SuppressLint("ResourceAsColor")
    public MaxBannerAdapter(@NonNull Activity activity, ViewGroup container, @StringRes int labelRes, int adHeight) {
        // adHeight is in dp and is converted to pixels only when the view is built.
        super(container, labelRes, 5);
        this.activity = activity;
        this.adHeight = adHeight;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public MaxAdView createView(ViewGroup container, String adId) {
        MaxAdView adView = new MaxAdView(
                adId, activity);
        adView.setListener(this);
        // At a screen density of 2.0, 50 dp becomes 100 px.
        int height = AppLovinSdkUtils.dpToPx(activity, adHeight);

        // Full width, fixed height
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        adView.setLayoutParams(params);
        adView.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        adView.setVisibility(View.VISIBLE);
        // Refresh starts as soon as the view exists. removeView stops it again before
        // destroying.
        adView.startAutoRefresh();
        return adView;
    }

    @Override
    public void removeView(@NonNull MaxAdView adView) {
        adView.stopAutoRefresh();
        adView.destroy();
    }

    @Override
    public void showView(@Nullable MaxAdView adView) {
        // A null view is ignored, so showView can be called before a view exists.
        if (adView != null) adView.loadAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
         // Both load outcomes go through onResult, and the ViewAd base decides what happens next.
         onResult(false);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        onResult(true);
    }

    /**
     * Display, click, hide, expand and collapse events change no state here.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }
}
