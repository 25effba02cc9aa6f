/*
 * After a purchase, refreshes the count label and restarts the item so DownloadTask checks the
 * count again.
 */
package com.jalmebex.mediadownloader.dialog;

class ResumeDownloadTask implements Runnable {
    final DownloadTask task;

    ResumeDownloadTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.dialog.updateCoinsView();
        task.dialog.download(task.item, task.position);
    }
}
