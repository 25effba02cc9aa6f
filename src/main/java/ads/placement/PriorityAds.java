package ads.placement;

import androidx.annotation.NonNull;

/**
 * Cycles fullscreen ads. Searches and loads start after the last shown ad.
 */
public class PriorityAds {
    @NonNull
    public SdkAd[] ads;
    /**
     * Index of the last ad that was shown.
     */
    public int index = -1;

    public PriorityAds(@NonNull SdkAd... ads) {
        // Rejects null or empty input, since every walk below indexes ads.
        if (ads == null || ads.length == 0)
            throw new NullPointerException();

        this.ads = ads;
    }

    /**
     * One full lap. With three ads and index 1, it checks 2, 0, 1 and returns -1 if none is ready.
     */
    public final int findReadyIndex() {
        int idx = computeNextIndex(index);
        int start = idx;
        do {
            if (ads[idx].isReady()) {
                return idx;
            }
            idx = computeNextIndex(idx);
        } while (idx != start);
        return -1;
    }

    public final int computeNextIndex(int index) {
        int next = index + 1;
        if (next == ads.length) {
            next = 0;
        }
        return next;
    }

    /**
     * Preloads starting after the last shown ad.
     */
    public void loadNext() {
        int idx = computeNextIndex(index);
        loadAt(idx, idx);
    }

    /**
     * Asks our ads to preload ads.
     */
    public final void loadAt(int idx, int start) {
        // A failure moves on to the next ad until the walk wraps to start. A success stops the
        // chain, so one ad loads per call, and no result is reported.
        this.ads[idx].loadIfAllowed(new CompletionCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    int next = computeNextIndex(idx);
                    // So we don't start looping indefinitely.
                    if (next != start) {
                        loadAt(next, start);
                    }
                }
            }
        });
    }

    /**
     * Loads the ad at the specified index and shows it once it has loaded.
     *
     * @param index    of the ad to load.
     * @param callback called with false if the ad could not be loaded, else with its
     *                 availability.
     */
    public void showAt(int index, @NonNull AvailabilityCallback callback) {
        // A failed load reports false without trying another ad.
        ads[index].loadIfAllowed(new PriorityLoadStep(this, index, callback));
    }

    /**
     * Shows the first ad that is ready, starting after the last shown one.
     *
     * @param callback called with false if no ad is ready, else with the ad's availability.
     */
    public void showFirstReady(@NonNull AvailabilityCallback callback) {
        int readyIndex = findReadyIndex();

        if (readyIndex == -1) {
            callback.onResult(false);
        } else {
            // The listener stays attached. Any later true report from this ad also moves index to
            // readyIndex.
            ads[readyIndex].setAvailabilityListener(new AvailabilityCallback() {
                @Override
                public void onResult(boolean availability) {
                    if (availability) {
                        index = readyIndex;
                    }
                    callback.onResult(availability);
                }
            });
        }
    }
}
