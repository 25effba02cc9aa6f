package ads.placement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Cycles through view ads, starting after the last one that loaded. That position survives process
 * restarts.
 */
public class RotatingViewAds extends AdLoader {
    @NonNull
    public ViewAd[] ads;
    public String prefKey;
    /**
     * The rotating order is reset when the app's process is killed, that's why we store
     * the index in shared preferences.
     */
    public int index = -1;

    public RotatingViewAds(@NonNull String id, @NonNull ViewAd... ads) {
        this.ads = ads;
        prefKey = "ads." + id;
        // A missing entry gives -1, so the first load tries 0. A stored 3 with two ads resets to
        // 0, so the next load tries 1.
        index = AdManager.getPreferences().getInt(prefKey, -1);
        if (index >= this.ads.length) {
            index = 0;
        }
    }

    @Override
    public void release() {
        for (ViewAd ad : ads) {
            ad.destroy();
        }
    }

    @Override
    public void load(@Nullable CompletionCallback callback) {
        int idx = computeNextIndex(index);
        // start is the first index tried. With three ads and index 0, the order is 1, 2, 0, then
        // false.
        tryLoadAt(idx, idx, callback);
    }

    public final void tryLoadAt(int index, int start, @Nullable CompletionCallback callback) {
        ads[index].load(new CompletionCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    int idx = computeNextIndex(index);
                    // So we don't start looping indefinitely.
                    if (idx != start) {
                        tryLoadAt(idx, start, callback);
                    } else if (callback != null) {
                        callback.onResult(false);
                    }
                } else {
                    // The index is kept only on success. The callback runs before commit writes
                    // the preference synchronously.
                    RotatingViewAds.this.index = index;
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    AdManager.getPreferences().edit()
                            .putInt(prefKey, RotatingViewAds.this.index)
                            .commit();
                }
            }
        });
    }

    public final int computeNextIndex(int index) {
        // Wraps to 0. This assumes index is in -1..length-1.
        int next = index + 1;
        if (next == ads.length) {
            next = 0;
        }
        return next;
    }
}
