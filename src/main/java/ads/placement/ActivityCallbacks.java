/*
 * Receives resumed, paused and destroyed notifications for one activity, which AdManager forwards
 * whenever its activityCallbacks field is set.
 */
package ads.placement;

import android.app.Activity;

/**
 * Lifecycle callbacks of an activity.
 */
public class ActivityCallbacks {
    public void onResumed(Activity activity) {
        throw new NullPointerException();
    }

    public void onPaused(Activity activity) {
        throw new NullPointerException();
    }

    public void onDestroyed(Activity activity) {
        throw new NullPointerException();
    }
}
