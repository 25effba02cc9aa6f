package ads.placement;

import androidx.annotation.Nullable;

/**
 * An {@link AdLoader} that controls loading and displaying a fullscreen ad, like an
 * interstitial or rewarded ad.
 */
public abstract class SdkAd extends AdLoader {
    /**
     * One-shot listener, cleared after the first notifyCompletion.
     */
    @Nullable
    public CompletionCallback completionListener;
    public AvailabilityCallback availabilityListener;
    public String adId;
    /**
     * Logged as "network" in impression events.
     */
    public int priority;

    public SdkAd(String adId, int priority) {
        this.priority = priority;
        this.adId = adId;
    }

    /**
     * Checks whether the ad is loaded or not.
     */
    public abstract boolean isReady();

    /**
     * Called after an availability listener has been set, in order to show the ad.
     */
    public abstract void onAttached();

    /**
     * Called when the ad needs to load its content.
     */
    public abstract void onLoad();

    /**
     * Subclasses load in onLoad and report through notifyCompletion. A new load replaces any
     * listener still waiting, and that listener gets no result.
     */
    @Override
    public final void load(@Nullable CompletionCallback callback) {
        completionListener = callback;
        onLoad();
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Called when the load task has completed.
     *
     * @param success whether the load operation was successful or not.
     */
    public final void notifyCompletion(boolean success) {
        if (completionListener != null) {
            completionListener.onResult(success);
            completionListener = null;
        }
    }

    /**
     * Not cleared, so every report reaches the current listener.
     */
    public final void notifyAvailability(boolean available) {
        if (availabilityListener != null)
            availabilityListener.onResult(available);
    }

    public final void logImpression() {
        AdManager.logEvent("impr",
                "network", priority,
                "adId", adId,
                "type",
                0);
    }

    /**
     * onAttached runs right after the listener is set, so a subclass may report availability
     * synchronously.
     */
    public final void setAvailabilityListener(@Nullable AvailabilityCallback callback) {
        availabilityListener = callback;
        onAttached();
    }

}
