/*
 * Waits until every ad network reports being ready for one activity, then hands a factory pair to
 * the show callback through ReadyCheckTask. All networks share one flag array, and each network
 * owns one slot in it.
 */
package ads.placement;

import android.app.Activity;

public class ActivityLoadTask implements Runnable {
    public final AdManager adManager;
    public final AdNetwork[] networks;
    public final AdManager.ShowCallback callback;
    public final Activity activity;

    public ActivityLoadTask(AdManager adManager, AdNetwork[] networks,
                            AdManager.ShowCallback callback,
                            Activity activity) {
        this.adManager = adManager;
        this.networks = networks;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        // There is one flag per network, in the same order as networks, and all flags start false.
        boolean[] ready = new boolean[networks.length];
        Runnable checkReady = new ReadyCheckTask(this, ready);
        for (int i = 0; i < networks.length; i++) {
            int index = i;

            // A network may call back at once inside this loop or later on another thread, and
            // either way its own slot is set.
            networks[i].onActivityReady(activity, new Runnable() {
                @Override
                public void run() {
                    // Locking the array makes setting a flag and checking all flags one step, so
                    // when each network calls back once, only the last callback sees every flag
                    // set.
                    synchronized (ready) {
                        ready[index] = true;
                        checkReady.run();
                    }
                }
            });
        }
    }
}
