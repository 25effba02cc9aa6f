/*
 * Application subclass that sets up the process-wide singletons once, before any activity is
 * created. The order is preferences, database, billing, downloads and finally ads, and each
 * receives the application context.
 */
package com.jalmebex.mediadownloader;

import android.app.Application;

import ads.placement.AdManager;
import app.billing.BillingManager;
import app.billing.DatabaseHelper;
import app.media.AppPrefs;
import video.downloader.app.download.DownloadManager;

public class MediaApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and the database first: the others read them.
        AppPrefs.init(this);
        DatabaseHelper.init(this);
        BillingManager.init(this);
        DownloadManager.init(this);
        AdManager.init(this);
    }
}
