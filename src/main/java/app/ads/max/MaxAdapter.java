/*
 * Plugs the AppLovin MAX mediation SDK into the placement framework's ad-network abstraction.
 * createFactory returns a factory bound to one Activity. In it, view placements become
 * MaxBannerAdapter instances and full-screen placements become MaxInterstitialAdapter instances.
 * onActivityReady starts the SDK and holds the caller's callback until initialization reports
 * back.
 */
package app.ads.max;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import ads.placement.AdFactory;
import ads.placement.AdNetwork;
import ads.placement.SdkAd;
import ads.placement.ViewAd;

public class MaxAdapter extends AdNetwork {

    @Override
    public AdFactory createFactory(Activity activity) {
        return new AdFactory() {
            @Override
            public ViewAd createBannerAd(ViewGroup container, int labelRes) {
                // Banner placements get a view 50 dp tall.
                return new MaxBannerAdapter(activity, container, labelRes, 50);
            }

            @NonNull
            @Override
            public ViewAd createNativeAd(ViewGroup container, int labelRes) {
                // Native placements reuse the banner view, only taller, at 90 dp.
                return new MaxBannerAdapter(activity, container, labelRes, 90);
            }

            @Override
            public SdkAd createInterstitialAd() {
                return new MaxInterstitialAdapter(activity);
            }

            @NonNull
            @Override
            public SdkAd createRewardedAd() {
                // Rewarded placements are served by the same interstitial adapter, so they use the
                // interstitial unit id.
                return new MaxInterstitialAdapter(activity);
            }
        };
    }

    @Override
    public void onActivityReady(Activity activity, @NonNull final Runnable runnable) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // The mediation provider is set on the instance before initializeSdk is called.
        sdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // The callback runs only from the initialization listener, so work that needs a
                // ready SDK waits until here.
                runnable.run();
            }
        });
    }

}
