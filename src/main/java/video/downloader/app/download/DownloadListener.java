package video.downloader.app.download;

import app.model.MediaItem2;

/**
 * Callbacks from DownloadManager, always posted through ThreadUtils.post. onTaskEmpty fires when
 * nothing is pending or running.
 */
public interface DownloadListener {

    void onDownloadCompleted(MediaItem2 item);
    void onDownloadStart(MediaItem2 item);
    void onDownloadProgress(MediaItem2 item);
    void onDownloadFailed(MediaItem2 item);

    void onDownloadPaused(MediaItem2 item);

    void onTaskEmpty();

}
