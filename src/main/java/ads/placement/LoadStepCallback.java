/*
 * Passes an ad's availability on to the step's callback, first recording the step's index as the
 * last shown ad when it is available.
 */
package ads.placement;

public class LoadStepCallback implements AvailabilityCallback {
    public final PriorityLoadStep step;

    public LoadStepCallback(PriorityLoadStep step) {
        this.step = step;
    }

    @Override
    public void onResult(boolean available) {
        if (available)
            step.priorityAds.index = step.index;
        step.callback.onResult(available);
    }
}
