/*
 * Reports whether a load succeeded; SdkAd clears its listener after one call.
 */
package ads.placement;

public interface CompletionCallback {
    void onResult(boolean loaded);
}
