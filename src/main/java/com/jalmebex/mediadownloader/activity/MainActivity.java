/*
 * Keeps three screen fragments in one container and switches among them by hiding all but one and
 * capping their lifecycles. Once AdManager delivers the ad factories, it builds a pair of
 * interstitials, preloads both and offers them through showScreenAd, which the screens and
 * onResume call. The time of the last shown ad throttles the timed variant of showScreenAd. A
 * first-run terms dialog records acceptance in AppPrefs and asks the home screen to check
 * bookmarks again.
 */
package com.jalmebex.mediadownloader.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.jalmebex.mediadownloader.R;
import com.jalmebex.mediadownloader.fragment.BrowserFragment;
import com.jalmebex.mediadownloader.fragment.DownloadsFragment;
import com.jalmebex.mediadownloader.fragment.HomeFragment;

import ads.placement.AdFactoryPair;
import ads.placement.AdManager;
import ads.placement.PriorityAds;
import app.media.AppPrefs;

/**
 * Hosts the home, browser and downloads screens in one content area. Only the shown screen is
 * resumed, so each screen's onResume runs when it is selected.
 */
public class MainActivity extends AppCompatActivity {
    private HomeFragment mHome;
    private BrowserFragment mBrowser;
    private DownloadsFragment mDownloads;
    private Fragment mCurrent;
    private View mMask;

    private AdFactoryPair mAdCreators;
    private PriorityAds mScreenAds;
    /**
     * Time of the last shown screen ad in milliseconds; it is 0 until one shows, so the first
     * timed request always tries an ad.
     */
    private long mLastScreenAd;
    /**
     * Set by readyForOpenAd and consumed by the next onResume.
     */
    private boolean mOpenAdReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMask = findViewById(R.id.mask);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has restored the fragments, so they are found by
        // tag rather than added twice; all three are added together, so a missing home screen
        // means none exist.
        mHome = (HomeFragment) fm.findFragmentByTag("home");
        mBrowser = (BrowserFragment) fm.findFragmentByTag("browser");
        mDownloads = (DownloadsFragment) fm.findFragmentByTag("downloads");
        if (mHome == null) {
            mHome = new HomeFragment();
            mBrowser = new BrowserFragment();
            mDownloads = new DownloadsFragment();
            fm.beginTransaction()
                    .add(R.id.content, mHome, "home")
                    .add(R.id.content, mBrowser, "browser")
                    .add(R.id.content, mDownloads, "downloads")
                    .commitNow();
        }
        select(mHome);

        findViewById(R.id.tabHome).setOnClickListener(v -> selectHome());
        findViewById(R.id.tabBrowser).setOnClickListener(v -> select(mBrowser));
        findViewById(R.id.tabDownloads).setOnClickListener(v -> selectDownloads());

        // The dialog cannot be cancelled; "not now" just closes it, and it returns on each later
        // onCreate until the terms are accepted.
        if (!AppPrefs.isAccepted()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.terms_title)
                    .setMessage(R.string.terms_body)
                    .setCancelable(false)
                    .setPositiveButton(R.string.accept, (dialog, which) -> {
                        AppPrefs.setAccepted(true);
                        mHome.checkBookmarks();
                    })
                    .setNegativeButton(R.string.not_now, null)
                    .show();
        }

        AdManager.showAd(this, pair -> {
            mAdCreators = pair;
            // The first factory's interstitial is listed first and the second's after it; each
            // starts loading with no callback.
            mScreenAds = new PriorityAds(pair.getFirstFactory().createInterstitialAd(),
                    pair.getSecondFactory().createInterstitialAd());
            for (int i = 0; i < mScreenAds.ads.length; i++) {
                mScreenAds.ads[i].loadIfAllowed(null);
            }
            // Before its view exists the home screen builds its ads itself.
            if (mHome.getView() != null)
                mHome.checkAdReady();
        });
    }

    /**
     * Hides every fragment but the shown one and caps them at STARTED, so only the shown screen
     * reaches RESUMED. The state-loss commit lets a tab tap after onSaveInstanceState go through
     * without an exception.
     */
    private void select(Fragment shown) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : new Fragment[]{mHome, mBrowser, mDownloads}) {
            if (f == shown)
                transaction.show(f).setMaxLifecycle(f, Lifecycle.State.RESUMED);
            else
                transaction.hide(f).setMaxLifecycle(f, Lifecycle.State.STARTED);
        }
        transaction.commitNowAllowingStateLoss();
        mCurrent = shown;
    }

    public void selectHome() {
        select(mHome);
    }

    public void selectDownloads() {
        select(mDownloads);
    }

    public void loadUrl(String url) {
        select(mBrowser);
        mBrowser.loadUrl(url);
    }

    /**
     * Dims the screens behind a dialog.
     */
    public void setMaskVisible(boolean visible, boolean animate) {
        mMask.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            AlphaAnimation animation = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            animation.setDuration(200);
            mMask.startAnimation(animation);
        }
    }

    /**
     * Null until every ad network has reported this activity ready.
     */
    public AdFactoryPair getAdCreators() {
        return mAdCreators;
    }

    /**
     * Shows a ready screen ad and runs the runnable when it closes, or at once when none is ready.
     */
    public void showScreenAd(Runnable runnable) {
        // Before the ads arrive there is nothing to show, so the runnable runs at once.
        if (mScreenAds == null) {
            runnable.run();
            return;
        }
        mScreenAds.showFirstReady(available -> {
            if (available) {
                // After an ad has shown, the time is stamped and loadNext refills; the runnable
                // runs either way.
                mLastScreenAd = System.currentTimeMillis();
                mScreenAds.loadNext();
            }
            runnable.run();
        });
    }

    /**
     * Shows a screen ad only when the last one is at least the given seconds old.
     */
    public void showScreenAd(Runnable runnable, int seconds) {
        // For example, with seconds 30 and the last ad shown 10 s ago, 10000 < 30000, so no ad is
        // shown; the long multiply keeps large second counts from overflowing.
        if (System.currentTimeMillis() - mLastScreenAd < seconds * 1000L)
            runnable.run();
        else
            showScreenAd(runnable);
    }

    /**
     * The next return to the app shows a screen ad.
     */
    public void readyForOpenAd() {
        mOpenAdReady = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOpenAdReady) {
            // Cleared first so a later resume does not show a second ad.
            mOpenAdReady = false;
            showScreenAd(() -> { });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ads exist only after the AdManager callback has run, so the null check covers an
        // activity closed before they arrived.
        if (mScreenAds != null) {
            for (int i = 0; i < mScreenAds.ads.length; i++) {
                mScreenAds.ads[i].release();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the browser is shown and its goBack returns true, the press is consumed there.
        if (mCurrent == mBrowser && mBrowser.goBack())
            return;
        super.onBackPressed();
    }
}
