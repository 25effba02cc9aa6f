/*
 * Supplies AdMob-backed ad objects for one activity and starts the Mobile Ads SDK. Each factory
 * method builds a new adapter bound to the activity captured by createFactory. initialize passes
 * the SDK's completion on to the caller's runnable.
 */
package ads.admob.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import ads.placement.AdFactory;
import ads.placement.AdNetwork;
import ads.placement.SdkAd;
import ads.placement.ViewAd;

/**
 * AdMob network. The SDK is initialized once for the process; the factory is built per activity.
 */
public class AdmobProvider extends AdNetwork {

    @NonNull
    @Override
    public AdFactory createFactory(@NonNull Activity activity) {
        return new AdFactory() {
            @NonNull
            @Override
            public ViewAd createBannerAd(ViewGroup container, int labelRes) {
                return new AdmobBannerAdapter(activity, container, labelRes, 50);
            }

            @NonNull
            @Override
            public ViewAd createNativeAd(ViewGroup container, int labelRes) {
                // The native slot reuses the banner adapter with a taller 90 dp view instead of a
                // separate native format.
                return new AdmobBannerAdapter(activity, container, labelRes, 90);
            }

            @NonNull
            @Override
            public SdkAd createInterstitialAd() {
                return new AdmobInterstitialAdapter(activity);
            }

            @NonNull
            @Override
            public SdkAd createRewardedAd() {
                // Rewarded placements get the same interstitial adapter and ad unit as
                // createInterstitialAd.
                return new AdmobInterstitialAdapter(activity);
            }
        };
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull Runnable callback) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                // Runs the callback once the SDK reports completion; the per-adapter status is not
                // inspected.
                callback.run();
            }
        });
    }
}
