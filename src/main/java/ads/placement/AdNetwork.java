package ads.placement;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A service that uses {@link AdFactory} to create {@link SdkAd}s to process ad requests,
 * and provide its vendor-specific implementation of the ad.
 */
public abstract class AdNetwork {
    /**
     * Creates a new {@link AdFactory} to be used with an {@link Activity}.
     */
    public @NonNull
    abstract AdFactory createFactory(@NonNull Activity activity);

    /**
     * Initializes this network.
     *
     * @param context  can be supplied to initialize the network instance.
     * @param callback invoked when the initialization has been finished.
     */
    public void initialize(@NonNull Context context, @NonNull Runnable callback) {
        // The default reports ready synchronously. An override must eventually run the callback,
        // or shows queued in AdManager never run.
        callback.run();
    }

    /**
     * Called when an activity is about to request ads. This network should execute
     * the callback once it is ready for them.
     */
    public void onActivityReady(@NonNull Activity activity, @NonNull Runnable callback) {
        // The default is ready at once. ShowCallback waits for every network to run this callback.
        callback.run();
    }
}
