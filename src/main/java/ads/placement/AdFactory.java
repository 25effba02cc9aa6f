package ads.placement;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * One network's way to build ads. Banner and native ads are View-based and need a container and a
 * label resource. Interstitial and rewarded ads take no arguments.
 */
public interface AdFactory {
    /**
     * Creates a {@link ViewAd} to be displayed as a banner.
     *
     * @param container where the view will be placed
     * @param labelRes label of the ad.
     * @return the ad.
     */
    @NonNull
    ViewAd createBannerAd(ViewGroup container, @StringRes int labelRes);

    /**
     * Creates a {@link ViewAd} to be displayed as a native ad.
     *
     * @param container where the view will be placed
     * @param labelRes label of the ad.
     * @return the ad.
     */
    @NonNull
    ViewAd createNativeAd(ViewGroup container, @StringRes int labelRes);


    /**
     * Creates an {@link SdkAd} to be displayed as an interstitial ad.
     *
     * @return the ad.
     */
    @NonNull
    SdkAd createInterstitialAd();

    /**
     * Creates an {@link SdkAd} to be displayed as a rewarded ad.
     *
     * @return the ad.
     */
    @NonNull
    SdkAd createRewardedAd();
}
