/*
 * Receives download lifecycle events for each MediaItem, plus a signal once nothing is pending or
 * running.
 */
package video.downloader.app.download;

import app.model.MediaItem;

public interface DownloadListener {

    void onDownloadCompleted(MediaItem item);
    void onDownloadStart(MediaItem item);
    void onDownloadProgress(MediaItem item);
    void onDownloadFailed(MediaItem item);

    void onDownloadPaused(MediaItem item);

    void onTaskEmpty();

}
