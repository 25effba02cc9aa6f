package ads.placement;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

public abstract class AdLoader {

    /**
     * Overrides must combine their own condition with super.isAllowed().
     */
    @CallSuper
    public boolean isAllowed() {
        return AdManager.canShowAds();
    }

    /**
     * Loads the ad.
     *
     * @param callback optional callback that is called when the load task has finished.
     */
    public abstract void load(@Nullable CompletionCallback callback);

    /**
     * When loading is not allowed, load is skipped and the callback gets false.
     */
    public final void loadIfAllowed(@Nullable CompletionCallback callback) {
        if (!isAllowed()) {
            if (callback != null)
                callback.onResult(false);
            return;
        }

        load(callback);
    }

    public void release() {
    }
}
