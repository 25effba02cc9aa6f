/*
 * Runs an in-app WebView browser with a search panel, back, forward, refresh and bookmark
 * controls, and a counter of media found on the current page. Text typed in the search panel goes
 * through search, which turns plain text into a web search URL and hands the load to the
 * activity's screen-ad step before loadUrl runs. A VideoSniffer bound to the WebView calls
 * onPageStart, onReceivedTitle and onVideo; onPageStart empties mVideos and onVideo fills it, and
 * tapping the download container shows one of two dialogs built from that list. A loadUrl call
 * made before the view exists is kept in mUrl and loaded by onViewCreated.
 */
package com.jalmebex.mediadownloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalmebex.mediadownloader.R;
import com.jalmebex.mediadownloader.activity.MainActivity;
import com.jalmebex.mediadownloader.dialog.CreateBookmarkDialog;
import com.jalmebex.mediadownloader.dialog.VideoDownloadListDialog;
import com.jalmebex.mediadownloader.dialog.VideoNotFoundDialog;

import app.media.AppPrefs;
import app.media.VideoSniffer;
import app.billing.KeyboardUtils;
import app.billing.ThreadUtils;
import app.model.StreamSource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class BrowserFragment extends Fragment implements View.OnClickListener, VideoSniffer.PageListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "BrowserFragment";

    private WebView mWebView;
    private TextView mTvTitle;
    private String mTitle;
    private TextView mVideosCounter;
    private ArrayList<StreamSource> mVideos;
    private ViewGroup mDownloadButtonContainer;
    private View mSearchContainer;
    private MainActivity mActivity;
    private String mUrl;
    private View mBackward;
    private View mForward;
    private VideoSniffer mVideoMonitor;

    private void search(String query) {
        if (!AppPrefs.isAccepted())
            return;
        if (!TextUtils.isEmpty(query)) {
            if (!query.startsWith("http") && !query.startsWith("//")) {
                try {
                    query += " -site:youtube.com";
                    query = "https://www.google.com/search?q=" +
                            URLEncoder.encode(query, "utf-8");
                } catch (UnsupportedEncodingException ignore) {
                }
            }

            mSearchContainer.setVisibility(View.GONE);
            final String url = query;
            // The page is loaded only from the Runnable handed to the activity's showScreenAd, so
            // the activity decides when loadUrl runs.
            mActivity.showScreenAd(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url);
                }
            });
        }
    }

    /**
     * An empty list shows the not-found dialog for the current URL; otherwise the list dialog gets
     * a copy of mVideos, so later clears and additions on page changes leave the dialog's list as
     * it was. show throws IllegalStateException once the host state is saved, and that case is
     * swallowed so no dialog appears.
     */
    private void showFoundMedia() {
        FragmentManager fm = mActivity.getSupportFragmentManager();

        if (mVideos.size() == 0) {
            DialogFragment dialogFragment = VideoNotFoundDialog.newInstance(mWebView.getUrl());
            try {
                dialogFragment.show(fm, "videoNotFoundDialog");
            } catch (IllegalStateException ignore) {
            }
        } else {
            DialogFragment dialogFragment = VideoDownloadListDialog.newInstance(new ArrayList<>(mVideos));
            try {
                dialogFragment.show(fm, "downloadListDialog");
            } catch (IllegalStateException ignore) {
            }
        }
    }

    /**
     * Returns true only when the WebView exists and has history to step back through; onClick
     * falls back to the home screen on false.
     */
    public boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Before onViewCreated the WebView is null, so the URL is only stored in mUrl for
     * onViewCreated to load. Otherwise the search panel is hidden and the sniffer is asked to
     * clear its history before the new load starts.
     */
    public void loadUrl(String url) {
        if (mWebView == null) {
            mUrl = url;
            return;
        }

        if (mSearchContainer.getVisibility() == View.VISIBLE) {
            mSearchContainer.setVisibility(View.GONE);
        }

        mVideoMonitor.requestHistoryClear();
        mWebView.loadUrl(url);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no back history the back button leaves the browser through the activity's home
            // screen instead.
            case R.id.browserBack:
                if (!goBack())
                    mActivity.selectHome();
                break;

            case R.id.browserForward:
                if (mWebView.canGoForward())
                    mWebView.goForward();
                break;

            // The share button opens a bookmark dialog filled with the last received title and the
            // current URL.
            case R.id.browserShare:
                FragmentManager fm = mActivity.getSupportFragmentManager();
                DialogFragment dialogFragment = CreateBookmarkDialog.newInstance(mTitle, mWebView.getUrl());
                dialogFragment.show(fm, "createBookmarkDialog");
                break;

            case R.id.browserRefresh:
                mWebView.reload();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called as each page starts loading, so the counter and the found list start empty for every
     * page. A URL containing "youtube.com" hides the download button and shows a toast; any other
     * URL shows it at 0.75 alpha until onVideo raises it to full.
     */
    @Override
    public void onPageStart(String url) {
        boolean validPage = !url.contains("youtube.com");
        mVideosCounter.setText(R.string.no_media_yet);
        mVideos.clear();
        mDownloadButtonContainer.setVisibility(validPage ? View.VISIBLE : View.GONE);
        if (validPage)
            mDownloadButtonContainer.setAlpha(0.75f);
        else
            Toast.makeText(mActivity, R.string.youtube_not_supported, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides and pauses the WebView on the main thread; onResume reverses both steps.
        ThreadUtils.runOnMainThread(() -> {
            mWebView.setVisibility(View.GONE);
            mWebView.onPause();
        });
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void onReceivedTitle(String title) {
        mTitle = title;
        mTvTitle.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        ThreadUtils.runOnMainThread(() -> {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.onResume();
        });
        checkIfSearchContainerAd();
    }

    private void checkIfSearchContainerAd() {
    }

    @Override
    public void onVideo(StreamSource streamSource) {
        if (mTitle != null) {
            // The first item takes the page title. Later ones append their number in the list.
            // With title "Clip" and two items already found, the result is "Clip3".
            streamSource.description = mVideos.size() == 0 ? mTitle : mTitle + (mVideos.size() + 1);
        }

        // Stream sources go to the front of the list with their size set to 0; all other sources
        // are appended in arrival order.
        if (streamSource.isStream()) {
            streamSource.size = 0;
            mVideos.add(0, streamSource);
        } else
            mVideos.add(streamSource);

        // With three sources found the counter reads "3 " followed by the media_found string, and
        // the button becomes fully opaque.
        mVideosCounter.setText(mVideos.size() + " " + mActivity.getString(R.string.media_found));
        mDownloadButtonContainer.setAlpha(1f);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mWebView = v.findViewById(R.id.mediaScrapper);
        mTvTitle = v.findViewById(R.id.browserTitle);
        mSearchContainer = v.findViewById(R.id.searchViewContainer);
        mDownloadButtonContainer = v.findViewById(R.id.browserDownloads);
        mVideosCounter = mDownloadButtonContainer.findViewById(R.id.videosCounter);

        // mVideos only exists from here on; onPageStart, onVideo and showFoundMedia all use it.
        mVideos = new ArrayList<>();
        mDownloadButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFoundMedia();
            }
        });

        mForward = v.findViewById(R.id.browserForward);
        mBackward = v.findViewById(R.id.browserBack);
        mForward.setOnClickListener(this);
        mBackward.setOnClickListener(this);
        v.findViewById(R.id.browserShare).setOnClickListener(this);
        v.findViewById(R.id.browserRefresh).setOnClickListener(this);

        ProgressBar progressBar = v.findViewById(R.id.progressBar);

        // The sniffer watches this WebView, drives the progress bar, and reports back through the
        // PageListener callbacks above.
        mVideoMonitor = new VideoSniffer(mWebView, progressBar);
        mVideoMonitor.setListener(this);

        // Loads a URL that loadUrl stored before the WebView existed and hides the search panel
        // over it.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
            mSearchContainer.setVisibility(View.GONE);
        }

        final EditText searchEditText = mSearchContainer.findViewById(R.id.searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // Only the search, done, go, next and previous IME actions start a search;
                // returning false for others leaves them to default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH &&
                        actionId != EditorInfo.IME_ACTION_DONE &&
                        actionId != EditorInfo.IME_ACTION_GO &&
                        actionId != EditorInfo.IME_ACTION_NEXT &&
                        actionId != EditorInfo.IME_ACTION_PREVIOUS) {
                    return false;
                }
                CharSequence query = tv.getText();
                // Empty text keeps focus on the field and returns false, so no search runs.
                if (TextUtils.isEmpty(query)) {
                    tv.requestFocus();
                    return false;
                }

                KeyboardUtils.hideKeyboard(searchEditText);
                search(query.toString());
                return true;
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles a hardware Enter on key down only; the matching key-up event is not
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String query = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(query)) {
                        v.requestFocus();
                        return false;
                    }

                    KeyboardUtils.hideKeyboard(searchEditText);
                    search(query);
                    return true;
                }
                return false;
            }
        });

        // The on-screen search button follows the same empty check, keyboard hiding and search
        // call as the keyboard handlers.
        v.findViewById(R.id.searchSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchEditText.getText().toString();
                if (TextUtils.isEmpty(query)) {
                    v.requestFocus();
                    return;
                }

                KeyboardUtils.hideKeyboard(searchEditText);
                search(query);
            }
        });
    }
}
