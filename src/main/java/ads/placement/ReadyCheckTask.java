/*
 * Checks whether every network has flagged the activity as ready, and once all of them have, hands
 * the callback a new factory pair for that activity.
 */
package ads.placement;

public class ReadyCheckTask implements Runnable {
    public final ActivityLoadTask task;
    public final boolean[] flags;

    public ReadyCheckTask(ActivityLoadTask task, boolean[] flags) {
        this.task = task;
        this.flags = flags;
    }

    @Override
    public void run() {
        boolean finished = true;
        for (boolean b : flags) {
            if (!b) {
                finished = false;
                break;
            }
        }

        if (finished) {
            task.callback.onReady(task.adManager.networks.createPair(task.activity));
        }
    }
}
