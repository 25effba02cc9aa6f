/*
 * Coordinates ads for the whole process: it initializes every ad network when it is created,
 * counts resumed activities and hands out factory pairs for each activity. showWhenReady wraps
 * each request in an ActivityLoadTask. Until every network has finished initializing, that task
 * waits in pendingTasks, and the last initialization callback runs the queue. The initialized flag
 * and the queue are guarded by the AdManager lock.
 */
package ads.placement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.media.AppPrefs;
import app.billing.UsageTracker;

public class AdManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Set by init, which must run before showAd or isInBackground, because both dereference it.
     */
    public static AdManager instance;
    public Context appContext;
    public AdNetworks networks;
    public ActivityCallbacks activityCallbacks;

    /**
     * Count of activities that currently are in a resumed state.
     */
    public int resumedCount;

    /**
     * Null until a task is queued, and set back to null after initialization runs the queue, so
     * each queued task runs at most once.
     */
    public ArrayList<Runnable> pendingTasks;
    /**
     * Set to true after all ad networks call their initialization completion callbacks
     */
    public boolean initialized;

    public AdManager(Application application) {
        appContext = application.getApplicationContext();
        // Registering here lets resumedCount and the forwarding to activityCallbacks cover every
        // activity of the application.
        application.registerActivityLifecycleCallbacks(this);

        networks = new AdNetworks();
        AdNetwork[] networkList = networks.getAll();
        boolean[] ready = new boolean[networkList.length];

        // Runs after each network callback while holding the AdManager lock. Only when every flag
        // is set does it mark initialization done and run the queued tasks in insertion order.
        Runnable checkReady = new Runnable() {
            @Override
            public void run() {
                boolean finished = true;
                for (boolean b : ready) {
                    if (!b) {
                        finished = false;
                        break;
                    }
                }

                if (finished) {
                    initialized = true;
                    if (pendingTasks != null) {
                        for (Runnable r : pendingTasks) {
                            r.run();
                        }
                        pendingTasks = null;
                    }
                }
            }
        };

        for (int i = 0; i < networkList.length; i++) {
            int index = i;
            // A network that calls back synchronously, as the AdNetwork default does, sets its
            // flag before the next network is initialized.
            networkList[i].initialize(appContext, new Runnable() {
                @Override
                public void run() {
                    // Networks may call back from other threads. The lock makes setting a flag and
                    // checking all flags one step, and showWhenReady queues under the same lock.
                    synchronized (AdManager.this) {
                        ready[index] = true;
                        checkReady.run();
                    }
                }
            });
        }
    }

    public static void init(Application application) {
        instance = new AdManager(application);
    }

    public static SharedPreferences getPreferences() {
        return AppPrefs.getPreferences();
    }

    public static boolean isInBackground() {
        // Zero or fewer resumed activities counts as being in the background.
        return instance.resumedCount <= 0;
    }

    public static void loadAdWithCallback(int ad, String tag, @NonNull CompletionCallback callback) {
        UsageTracker.checkConsent(ad, tag, callback);
    }

    public static void logEvent(String event, Object... params) {
        UsageTracker.logEvent(event, params);
    }

    public static boolean canShowAds() {
        return true;
    }

    public static void showAd(Activity activity, ShowCallback callback) {
        instance.showWhenReady(activity, callback);
    }

    /**
     * Synchronized so that the initialized check and the queueing cannot interleave with the
     * initialization callbacks. Once initialization is done, the task runs at once on the calling
     * thread and still holds the lock.
     */
    public final synchronized void showWhenReady(@NonNull Activity activity, @NonNull ShowCallback callback) {
        AdNetwork[] networkList = networks.getAll();

        Runnable runnable = new ActivityLoadTask(this, networkList, callback, activity);

        if(!initialized) {
            addPendingTask(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Not synchronized itself; showWhenReady calls it while holding the lock.
     */
    public final void addPendingTask(Runnable runnable) {
        if (pendingTasks == null)
            pendingTasks = new ArrayList<>(2);

        pendingTasks.add(runnable);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Each resume adds one and each pause removes one, so the count equals the number of
        // activities that are currently resumed.
        resumedCount++;
        if (activityCallbacks != null)
            activityCallbacks.onResumed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        resumedCount--;
        if (activityCallbacks != null)
            activityCallbacks.onPaused(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activityCallbacks != null)
            activityCallbacks.onDestroyed(activity);
    }


    /**
     * Receives the factory pair once every network is ready for the requesting activity.
     */
    public interface ShowCallback {
        void onReady(AdFactoryPair pair);
    }
}
