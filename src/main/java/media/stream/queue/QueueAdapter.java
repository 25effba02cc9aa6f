package media.stream.queue;

import media.stream.queue.item.QueueItem;

/**
 * Receives QueueManager's callbacks, on its download thread or on the caller's thread for
 * onCancel.
 */
public abstract class QueueAdapter {

    /**
     * Called after each segment with the bytes that segment added.
     */
    public void onProgress(QueueItem item, long bytes, int position, int total) {
    }

    public void onCancel(QueueItem item) {
    }

    public abstract void onComplete(QueueItem item);

    public abstract void onError(QueueItem item, Throwable error);
}
