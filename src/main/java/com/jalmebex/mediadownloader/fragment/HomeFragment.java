/*
 * Home screen with a URL or search field, a three-column bookmark grid and two ad slots. Searches
 * and bookmark taps end in MainActivity.loadUrl, mostly behind a screen ad from showScreenAd.
 * Bookmark changes reported through BookmarkListener only set mDirty. The grid reloads in
 * onViewCreated, in onResume when mDirty is set, and after checkBookmarks adds the default
 * bookmarks. Ads are created in checkAdReady and released in onDestroyView, so a recreated view
 * gets new ones.
 */
package com.jalmebex.mediadownloader.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;
import com.jalmebex.mediadownloader.R;
import com.jalmebex.mediadownloader.activity.HowToUse;
import com.jalmebex.mediadownloader.activity.MainActivity;
import com.jalmebex.mediadownloader.adapter.BookmarkGridAdapter;
import com.jalmebex.mediadownloader.dialog.BookmarkManagementDialog;
import com.jalmebex.mediadownloader.utils.GridItemSpacingDecorator;

import ads.placement.AdFactoryPair;
import ads.placement.RotatingViewAds;
import ads.placement.ViewAd;
import app.billing.KeyboardUtils;
import app.media.AppPrefs;
import app.media.BookmarkManager;
import app.model.Bookmark;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class HomeFragment extends Fragment implements BookmarkManager.BookmarkListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "HomeFragment";

    public MainActivity mMainActivity;
    /**
     * mDirty marks the bookmark grid as stale; mFirstClick lets the first bookmark tap of this
     * fragment instance load without a screen ad.
     */
    public boolean mDirty, mFirstClick = true;

    /**
     * Null until onViewCreated builds it; refreshBookmarksView does nothing while it is null.
     */
    @Nullable
    public BookmarkGridAdapter mAdapter;

    public RotatingViewAds mTopAd;
    public ViewAd mBottomAd;

    public ViewGroup mBottomAdContainer;
    public ViewGroup mTopAdContainer;
    public BookmarkManager mBookmarkManager;

    /**
     * Registers with the BookmarkManager singleton at construction, before any view exists;
     * callbacks that arrive before the view is built only set mDirty.
     */
    public HomeFragment() {
        super();
        mBookmarkManager = BookmarkManager.getInstance();
        mBookmarkManager.setListener(this);
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void safedkStartActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes MainActivity hosts this fragment; the reference is used by the
        // navigation handlers and by the ad setup.
        mMainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The containers belong to the destroyed view, so they and both ads are dropped. Nulling
        // mTopAd lets checkAdReady create fresh ads for the next view.
        mTopAdContainer = null;
        mBottomAdContainer = null;
        if (mTopAd != null) {
            mTopAd.release();
            mTopAd = null;
        }
        if (mBottomAd != null) {
            mBottomAd.destroy();
            mBottomAd = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mTopAdContainer = view.findViewById(R.id.viewAdContainer);
        mBottomAdContainer = view.findViewById(R.id.adContainer);
        final View clearText = view.findViewById(R.id.clear_text);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) view.findViewById(R.id.search_url)).setText("");
            }
        });

        view.findViewById(R.id.howToUse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safedkStartActivity(HomeFragment.this, new Intent(mMainActivity, HowToUse.class));
            }
        });

        final EditText searchField = view.findViewById(R.id.search_url);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any of these five IME actions counts as submit, so the keyboard's action key
                // searches whatever label it shows.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_PREVIOUS ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {

                    CharSequence query = v.getText();
                    // An empty field keeps focus and returns false, leaving the action to default
                    // handling instead of consuming it.
                    if (TextUtils.isEmpty(query)) {
                        v.requestFocus();
                        return false;
                    }

                    KeyboardUtils.hideKeyboard(searchField);

                    search(query.toString());

                    return true;
                }

                return false;
            }
        });

        searchField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN stops one Enter press, which also sends ACTION_UP,
                // from searching twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    String query = searchField.getText().toString();
                    if (TextUtils.isEmpty(query)) {
                        v.requestFocus();
                        return false;
                    }

                    KeyboardUtils.hideKeyboard(searchField);

                    search(query);

                    return true;
                }

                return false;
            }
        });

        view.findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchField.getText().toString();
                if (TextUtils.isEmpty(query)) {
                    v.requestFocus();
                    return;
                }

                KeyboardUtils.hideKeyboard(searchField);

                search(query);
            }
        });

        view.findViewById(R.id.bookmarkManageBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkManagementDialog dialog = new BookmarkManagementDialog();
                dialog.show(mMainActivity.getSupportFragmentManager(), "bookmarkManagerDialog");
            }
        });

        final Context context = view.getContext();
        RecyclerView recycler = view.findViewById(R.id.bookmarkRecylerView);
        // Tells RecyclerView that changes to the items do not change the list's own size, so it
        // can skip re-measuring.
        recycler.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recycler.setLayoutManager(layoutManager);
        // The spacing decorator reads the span count of 3 from this GridLayoutManager and casts to
        // that type, so the layout manager must stay a GridLayoutManager.
        recycler.addItemDecoration(new GridItemSpacingDecorator(getResources().getDimensionPixelSize(R.dimen.screen_padding_card_home)));

        mAdapter = new BookmarkGridAdapter(new BookmarkGridAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(final Bookmark bookmark, int position) {
                // The last-open time is keyed by the bookmark's id.
                mBookmarkManager.updateLastOpenTime(bookmark.id);

                // A tap on any cell but the first marks the grid stale, so it is reloaded on the
                // next onResume.
                if (position != 0) {
                    mDirty = true;
                }

                if (mFirstClick) {
                    mFirstClick = false;
                    mMainActivity.loadUrl(bookmark.url);
                    return;
                }

                // Later taps load the bookmark only from showScreenAd's callback; search calls the
                // same method without the extra argument.
                mMainActivity.showScreenAd(new Runnable() {
                    @Override
                    public void run() {
                        mMainActivity.loadUrl(bookmark.url);
                    }
                }, 10);
            }
        });


        recycler.setAdapter(mAdapter);

        // Fills the grid at once, which clears mDirty, then creates the ads if MainActivity
        // already has ad factories.
        refreshBookmarksView();

        checkAdReady();
    }

    @Override
    public void onBookmarkChanged() {
        // Only flags the grid. The reload waits for onResume, so several changes made while
        // another screen is shown cost a single reload on return.
        mDirty = true;
    }

    private void search(String query) {

        // Does nothing until AppPrefs reports acceptance, and nothing for an empty query.
        if (!AppPrefs.isAccepted()) {
            return;
        }

        if (TextUtils.isEmpty(query)) {
            return;
        }

        if (!query.startsWith("http") && !query.startsWith("//")) {
            try {
                query += " -site:youtube.com";
                query = "https://www.google.com/search?q=" + URLEncoder.encode(query, "utf-8");
            } catch (UnsupportedEncodingException ignored) {

            }
        }

        // Copied into a final local because the anonymous Runnable can capture only effectively
        // final variables, and query is reassigned above.
        final String url = query;
        mMainActivity.showScreenAd(new Runnable() {
            @Override
            public void run() {
                mMainActivity.loadUrl(url);
            }
        });
    }

    private void refreshBookmarksView() {
        if (mAdapter != null) {

            List<Bookmark> list = mBookmarkManager.getBookmarks();

            mAdapter.setList(list);
            // mDirty is reset only when the list is actually reloaded; while there is no adapter
            // the flag keeps its value.
            mDirty = false;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mDirty) {
            refreshBookmarksView();
        }
    }

    /**
     * Adds nine default site bookmarks a single time, tracked by the "initBm" preference and only
     * after AppPrefs reports acceptance; once the flag is stored, later calls do nothing.
     */
    public void checkBookmarks() {
        if (AppPrefs.isAccepted()) {
            SharedPreferences preferences = AppPrefs.getPreferences();
            if (!preferences.getBoolean("initBm", false)) {
                BookmarkManager manager = BookmarkManager.getInstance();
                manager.addBookmark(new Bookmark(0, getString(R.string.facebook), "https://facebook.com"));
                manager.addBookmark(new Bookmark(0, getString(R.string.instagram), "https://instagram.com"));
                manager.addBookmark(new Bookmark(0, getString(R.string.whatsapp), "https://whatsapp.com/"));
                manager.addBookmark(new Bookmark(0, getString(R.string.twitter), "https://twitter.com"));
                manager.addBookmark(new Bookmark(0, getString(R.string.tiktok), "https://tiktok.com"));
                manager.addBookmark(new Bookmark(0, getString(R.string.snapchat), "https://snapchat.com"));
                manager.addBookmark(new Bookmark(0, getString(R.string.dailyMotion), "https://www.dailymotion.com/"));
                manager.addBookmark(new Bookmark(0, getString(R.string.vimeo), "https://vimeo.com/watch/"));
                manager.addBookmark(new Bookmark(0, getString(R.string.tumblr), "https://www.tumblr.com/"));
                // The flag is stored with the synchronous commit() after all nine adds. The grid
                // is then reloaded so that, if it is already built, it shows the new bookmarks.
                AppPrefs.getPreferences().edit().putBoolean("initBm", true).commit();

                refreshBookmarksView();
            }
        }
    }

    public void checkAdReady() {
        // Guarded by mTopAd, so both ads are created at most once per view. Nothing happens until
        // MainActivity supplies ad factories, so a later call can create the ads once they exist.
        if (mTopAd == null) {
            if (mMainActivity != null && mMainActivity.getAdCreators() != null) {
                AdFactoryPair pair = mMainActivity.getAdCreators();

                // The first factory builds a native ad in the top container, wrapped in
                // RotatingViewAds; the second builds a banner in the bottom container. Both start
                // loading at once with null arguments.
                mTopAd = new RotatingViewAds("homeTopAd", pair.getFirstFactory().createNativeAd(mTopAdContainer, R.string.max_native_unit));
                mTopAd.loadIfAllowed(null);

                mBottomAd = pair.getSecondFactory().createBannerAd(mBottomAdContainer, R.string.admob_banner_unit);
                mBottomAd.load(null);
            }
        }
    }
}
