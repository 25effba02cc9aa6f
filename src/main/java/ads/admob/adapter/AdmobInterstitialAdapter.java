/*
 * Loads one AdMob interstitial per onLoad call and keeps it in interstitialAd until it is shown. A
 * successful load attaches the full-screen callback, stores the ad and reports completion, while a
 * failed load only reports failure. onAttached shows the stored ad. Dismissal or a show failure
 * clears it, so isReady stays false until the next load succeeds.
 */
package ads.admob.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jalmebex.mediadownloader.R;

import ads.placement.SdkAd;

/**
 * Full-screen ad over AdMob's InterstitialAd, which shows once: it is dropped when it closes. The
 * load outcome goes to notifyCompletion and the display outcome to notifyAvailability.
 */
public class AdmobInterstitialAdapter extends SdkAd {
    public Activity activity;
    public InterstitialAd interstitialAd;

    public AdmobInterstitialAdapter(@NonNull Activity activity) {
        super(activity.getString(R.string.admob_interstitial_unit), 1);
        this.activity = activity;
    }

    @Override
    public void onLoad() {
        InterstitialAd.load(activity, getAdId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Impressions are counted when the ad actually appears on screen, not when
                        // it loads.
                        logImpression();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the reference makes isReady false, so another onLoad is needed
                        // before the next show.
                        interstitialAd = null;
                        notifyAvailability(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        interstitialAd = null;
                        notifyAvailability(false);
                    }
                });
                interstitialAd = ad;
                notifyCompletion(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                notifyCompletion(false);
            }
        });
    }

    @Override
    public void onAttached() {
        // Dereferences interstitialAd directly, so it is only to be called while isReady() returns
        // true.
        interstitialAd.show(activity);
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null;
    }
}
