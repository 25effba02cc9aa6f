/*
 * Reports the progress of QueueManager.remove: onStart first, then onSuccess if the output file is
 * gone, else onFailure.
 */
package media.stream.queue;

public interface QueueListener {

    void onStart();

    void onSuccess();

    void onFailure();
}
