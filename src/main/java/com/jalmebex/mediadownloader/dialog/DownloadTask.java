/*
 * Decides how a chosen item is downloaded. Non-stream items go straight to download1. A stream
 * item goes ahead only while AppPrefs holds a positive count. Otherwise a PurchaseDialog is shown,
 * and after a purchase its ResumeDownloadTask retries the item.
 */
package com.jalmebex.mediadownloader.dialog;

import androidx.fragment.app.FragmentManager;

import app.media.AppPrefs;
import app.model.StreamSource;

class DownloadTask implements Runnable {
    final VideoDownloadListDialog dialog;
    final StreamSource item;
    final int position;

    DownloadTask(VideoDownloadListDialog dialog, StreamSource item, int position) {
        this.dialog = dialog;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {
        if (item.isStream()) {
            // A count above zero lets the stream download start, and download1 then subtracts one
            // from it.
            if (AppPrefs.getCount() > 0) {
                // Perform download
                dialog.download1(item, position);
            } else {
                // Show purchase dialog
                // Perform download after bought coins
                FragmentManager fm = dialog.mActivity.getSupportFragmentManager();
                Runnable resumeTask = new ResumeDownloadTask(this);
                // From here on this local name hides the dialog field, so the show call acts on
                // the PurchaseDialog.
                PurchaseDialog dialog = PurchaseDialog.newInstance(resumeTask);
                dialog.show(fm, "purchaseDialog");
            }
        } else {
            // Perform download
            dialog.download1(item, position);
        }
    }
}
