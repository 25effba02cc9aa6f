/*
 * Shows the DownloadManager's tasks in two RecyclerViews, one for items in progress and one for
 * completed items, with a placeholder when both are empty and ad containers above and below.
 * onViewCreated fetches both lists from the manager and wraps each in a DownloadsAdapter; the
 * fragment then only calls notify methods on those adapters. The fragment registers itself as the
 * manager's listener in onResume and removes itself in onPause, so download callbacks reach these
 * rows only while the fragment is resumed. onResume also creates the top banner if needed, and
 * onDestroyView releases the ads so a later view gets new ones.
 */
package com.jalmebex.mediadownloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmebex.mediadownloader.R;
import com.jalmebex.mediadownloader.activity.MainActivity;
import com.jalmebex.mediadownloader.adapter.DownloadsAdapter;

import ads.placement.AdFactoryPair;
import ads.placement.AdLoader;
import ads.placement.RotatingViewAds;
import video.downloader.app.download.DownloadListener;
import video.downloader.app.download.DownloadManager;
import app.model.MediaItem;
import app.billing.MediaUtils;
import app.billing.RatingDialog;

import java.util.List;

public class DownloadsFragment extends Fragment implements DownloadListener, DownloadsAdapter.ItemListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "DownloadsFragment";

    private TextView mDownloadingTitle;
    private TextView mFinishedTitle;
    private View mNoVideos;
    private View mScrollView;
    private RecyclerView mDownloadingRecycleView;
    private RecyclerView mFinishedRecycleView;
    private List<MediaItem> mDownloading;
    private List<MediaItem> mFinished;
    private DownloadManager mDownloader;
    private MainActivity mActivity;
    private RatingDialog mRateUs;
    public RotatingViewAds mTopAd;
    public ViewGroup mTopAdContainer;
    public AdLoader mBottomAd;
    public ViewGroup mBottomAdContainer;

    /**
     * Builds the top rotating banner at most once per view, and only when the container, the
     * activity and its ad creators all exist; since onResume repeats the check, creators that
     * appear later still get used. The banner from the second factory is passed first, then the
     * one from the first factory.
     */
    private void checkAdCreated() {
        if (mTopAd == null && mTopAdContainer != null && mActivity != null && mActivity.getAdCreators() != null) {
            AdFactoryPair adFactoryPair = mActivity.getAdCreators();
            mTopAd = new RotatingViewAds("downloads",
                    adFactoryPair.getSecondFactory().createBannerAd(mTopAdContainer, R.string.admob_banner_unit),
                    adFactoryPair.getFirstFactory().createBannerAd(mTopAdContainer, R.string.max_banner_unit));
            mTopAd.loadIfAllowed(null);
        }
    }

    /**
     * The placeholder shows only when both lists are empty, and the scroll view shows only
     * otherwise; each header and its list are hidden together when that list is empty.
     */
    private void updateView() {
        mNoVideos.setVisibility(mDownloading.size() == 0 && mFinished.size() == 0 ? View.VISIBLE : View.GONE);
        mDownloadingTitle.setVisibility(mDownloading.isEmpty() ? View.GONE : View.VISIBLE);
        mDownloadingRecycleView.setVisibility(mDownloading.isEmpty() ? View.GONE : View.VISIBLE);
        mFinishedTitle.setVisibility(mFinished.isEmpty() ? View.GONE : View.VISIBLE);
        mFinishedRecycleView.setVisibility(mFinished.isEmpty() ? View.GONE : View.VISIBLE);
        mDownloadingRecycleView.getAdapter().notifyDataSetChanged();
        mFinishedRecycleView.getAdapter().notifyDataSetChanged();
        mScrollView.setVisibility(mDownloading.size() == 0 && mFinished.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not a MainActivity.
        mActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloads, container, false);
    }

    /**
     * Dropping the containers and ads here lets the next onViewCreated and onResume build a new
     * top banner bound to the new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTopAdContainer = null;
        mBottomAdContainer = null;

        if (mTopAd != null) {
            mTopAd.release();
            mTopAd = null;
        }

        if (mBottomAd != null) {
            mBottomAd.release();
            mBottomAd = null;
        }
    }

    @Override
    public void onDownloadCompleted(MediaItem task) {
        updateView();
    }

    @Override
    public void onDownloadFailed(MediaItem task) {
        // indexOf finds the row by equals; a task not in the downloading list gives -1 and is
        // skipped.
        int position = mDownloading.indexOf(task);
        if (position >= 0)
            mDownloadingRecycleView.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onDownloadPaused(MediaItem task) {
        int position = mDownloading.indexOf(task);
        mDownloadingRecycleView.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onDownloadProgress(MediaItem task) {
        int position = mDownloading.indexOf(task);
        // The payload 1 reaches the adapter's payload bind, allowing a partial row update for
        // progress instead of a full rebind.
        if (position >= 0)
            mDownloadingRecycleView.getAdapter().notifyItemChanged(position, 1);
    }

    @Override
    public void onDownloadStart(MediaItem task) {
        updateView();
    }

    @Override
    public void onOpenDownloadItem(MediaItem task, int pos) {
        MediaUtils.openMedia(mActivity, task);
        mActivity.readyForOpenAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the setListener(this) in onResume, so callbacks stop while the fragment is
        // not in the foreground.
        DownloadManager.getInstance().setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAdCreated();
        updateView();
        DownloadManager.getInstance().setListener(this);
    }

    @Override
    public void onTaskEmpty() {
        // The rating dialog is created on the first empty-queue event and reused; the dialog's own
        // check decides whether it appears.
        if (mActivity != null) {
            if (mRateUs == null)
                mRateUs = new RatingDialog(mActivity);
            mRateUs.showRatingIfNeeded();
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Context context = v.getContext();

        mTopAdContainer = v.findViewById(R.id.topAdContainer);
        mBottomAdContainer = v.findViewById(R.id.bottomAdContainer);

        mDownloader = DownloadManager.getInstance();
        mDownloadingRecycleView = v.findViewById(R.id.downloadingRecycleView);
        mFinishedRecycleView = v.findViewById(R.id.finishedRecycleView);
        mDownloadingRecycleView.setHasFixedSize(true);
        mFinishedRecycleView.setHasFixedSize(true);

        // The fragment keeps these list references, and the adapters below wrap the same lists, so
        // the notify calls redraw whatever the lists hold at that moment.
        mDownloading = mDownloader.getAllTasks();
        mFinished = mDownloader.getCompletedTasks();

        LinearLayoutManager finishedLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        mFinishedRecycleView.setLayoutManager(finishedLayoutManager);
        DownloadsAdapter finishedAdapter = new DownloadsAdapter(mFinished, this);
        mFinishedRecycleView.setAdapter(finishedAdapter);
        LinearLayoutManager downloadingLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        mDownloadingRecycleView.setLayoutManager(downloadingLayoutManager);
        // The downloading adapter gets a null listener, so its rows have no open callback into
        // this fragment.
        DownloadsAdapter downloadingAdapter = new DownloadsAdapter(mDownloading, null);
        mDownloadingRecycleView.setAdapter(downloadingAdapter);

        mDownloadingTitle = v.findViewById(R.id.downloadingHeader);
        mFinishedTitle = v.findViewById(R.id.finishedHeader);
        mNoVideos = v.findViewById(R.id.noVideos);
        mScrollView = v.findViewById(R.id.scrollView);
    }
}
