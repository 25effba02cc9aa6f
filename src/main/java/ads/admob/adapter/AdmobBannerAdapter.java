/*
 * Adapts an AdMob AdView to the ViewAd slot contract: createView builds and configures the view,
 * showView sends the ad request, and removeView destroys it. The listener set in createView turns
 * each load outcome into onResult, so a result arrives only after showView has requested an ad.
 */
package ads.admob.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import ads.placement.ViewAd;

/**
 * Banner slot backed by one AdView of full width and adHeight dp. Load results reach ViewAd
 * through onResult.
 */
public class AdmobBannerAdapter extends ViewAd<AdView> {
    public Activity activity;
    public int adHeight;

    public AdmobBannerAdapter(@NonNull Activity activity, ViewGroup container, @StringRes int labelRes, int adHeight) {
        super(container, labelRes, 1);
        this.activity = activity;
        this.adHeight = adHeight;
    }

    @Override
    public AdView createView(ViewGroup container, String adId) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adId);
        // Full container width and a fixed height of adHeight dp; the provider passes 50 for
        // banners and 90 for its native slot.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, adHeight));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onResult(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                onResult(false);
            }
        });
        return adView;
    }

    @Override
    public void removeView(@NonNull AdView adView) {
        adView.destroy();
    }

    @Override
    public void showView(@Nullable AdView adView) {
        // A null view is ignored, and no result is reported for it.
        if (adView != null) adView.loadAd(new AdRequest.Builder().build());
    }
}
