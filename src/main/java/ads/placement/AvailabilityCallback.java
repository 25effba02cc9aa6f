/*
 * Reports whether a loaded ad is available, as called by SdkAd.notifyAvailability.
 */
package ads.placement;

public interface AvailabilityCallback {
    void onResult(boolean available);
}
