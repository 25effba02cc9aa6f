/*
 * Creates the two ad networks once for each instance and keeps them in a fixed order, which
 * AdManager uses for both the initialization flags and the readiness flags.
 */
package ads.placement;

import android.app.Activity;

import androidx.annotation.NonNull;

import ads.admob.adapter.AdmobProvider;
import app.ads.max.MaxAdapter;

public class AdNetworks {
    public AdNetwork first;
    public AdNetwork second;
    public AdNetwork[] all;

    public AdNetworks() {
        all = new AdNetwork[]{first = new AdmobProvider(),
                second = new MaxAdapter()
        };
    }

    public @NonNull
    AdNetwork[] getAll() {
        return all;
    }

    /**
     * getFirstFactory uses the second network and getSecondFactory uses the first, and each call
     * creates a new factory for the captured activity.
     */
    public AdFactoryPair createPair(Activity activity) {
        return new AdFactoryPair() {
            @Override
            public AdFactory getFirstFactory() {
                return second.createFactory(activity);
            }

            @Override
            public AdFactory getSecondFactory() {
                return first.createFactory(activity);
            }
        };
    }
}
