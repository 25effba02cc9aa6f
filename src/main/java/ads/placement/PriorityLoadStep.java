/*
 * Second stage of PriorityAds.showAt: after a successful load it attaches a LoadStepCallback,
 * which calls onAttached to show the ad. A failed load reports false directly.
 */
package ads.placement;

public class PriorityLoadStep implements CompletionCallback {
    public final PriorityAds priorityAds;
    public final int index;
    public final AvailabilityCallback callback;

    public PriorityLoadStep(PriorityAds priorityAds, int index, AvailabilityCallback callback) {
        this.priorityAds = priorityAds;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            priorityAds.ads[index].setAvailabilityListener(new LoadStepCallback(this));
        } else {
            callback.onResult(false);
        }
    }
}
