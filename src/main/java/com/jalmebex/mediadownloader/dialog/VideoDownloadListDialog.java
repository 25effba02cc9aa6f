package com.jalmebex.mediadownloader.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;
import com.jalmebex.mediadownloader.R;
import com.jalmebex.mediadownloader.activity.MainActivity;
import com.jalmebex.mediadownloader.activity.PlayerActivity;
import com.jalmebex.mediadownloader.adapter.VideoDownloadListAdapter;

import app.media.AppPrefs;
import video.downloader.app.download.DownloadManager;
import app.model.MediaItem;
import app.model.StreamSource;
import app.billing.PermissionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoDownloadListDialog extends DialogFragment implements VideoDownloadListAdapter.VideoClickObserver {

    private static final int REQUEST_CODE_STORAGE_PERMISSION = 1;

    MainActivity mActivity;

    private List<StreamSource> mList;
    private VideoDownloadListAdapter mAdapter;
    private TextView mCoins;

    private boolean mScreenAdShowed = false;

    private StreamSource mPending;
    private int mPosition;

    /*
     * Show a screen ad once before the first non-stream download
     */
    final void download(StreamSource item, int position) {
        Runnable runnable = new DownloadTask(this, item, position);

        if (mScreenAdShowed || item.isStream()) {
            runnable.run();
        } else {
            mScreenAdShowed = true;
            mActivity.showScreenAd(runnable);
        }
    }

    final void download1(StreamSource item, int position) {
        DownloadManager.getInstance().initDownloadDir();

        MediaItem download = new MediaItem();
        download.key = item.origin;

        // Patch stream file name
        if (!item.isStream()) {
            download.contentLength = item.size;
            download.name = item.description;
        } else {
            download.name = item.description;
            if (!download.name.endsWith(".mp4")) {
                download.name += ".mp4";
            }
        }

        download.mimeType = item.mimeType;

        // Push into download queue
        DownloadManager.getInstance().enqueue(download);

        // Pop from download list and notify update
        mList.remove(position);
        mAdapter.notifyDataSetChanged();

        // Dismiss if list is empty
        if (mList.size() == 0) dismissAllowingStateLoss();

        // Auto select download page if this is the first download task
        if (AppPrefs.getPreferences().getBoolean("firstDl", true)) {
            mActivity.selectDownloads();
            AppPrefs.getPreferences().edit().putBoolean("firstDl", false).commit();
        } else {
            Toast.makeText(mActivity, R.string.toast_download_task_start, Toast.LENGTH_SHORT).show();
        }

        // Deduct coins if download stream video
        if (item.isStream()) {
            AppPrefs.addCount(-1);
            updateCoinsView();
        }
    }

    public static VideoDownloadListDialog newInstance(List<StreamSource> list) {
        VideoDownloadListDialog dialog = new VideoDownloadListDialog();
        dialog.mList = list;
        return dialog;
    }

    private void onPermissionDeny() {
        // permission deny
        PermissionDialog permissionDialog = PermissionDialog.newInstance(new PermissionDialog.PermissionResultListener() {
            @Override
            public void onPermissionResult(boolean isGranted) {
                if (isGranted) {
                    onPermissionGranted();
                } else {
                    // Fall back to internal storage
                    if (DownloadManager.getInstance().initDownloadDir()) {
                        AppPrefs.getPreferences().edit().putBoolean("useInternalStorage", true).commit();
                        onPermissionGranted();
                    } else {
                        Toast.makeText(getContext(), R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        permissionDialog.show(mActivity.getSupportFragmentManager(), "permissionDialog");
    }

    private void onPermissionGranted() {
        // permission grant
        if (mPending != null) {
            download(mPending, mPosition);
            mPending = null;
        }
    }

    final void updateCoinsView() {
        int planCount = AppPrefs.getCount();
        if (planCount == 0) {
            mCoins.setText(R.string.no_coins);
            mCoins.setTextColor(mCoins.getResources().getColor(R.color.purchase));
        } else {
            mCoins.setText(mCoins.getResources().getString(R.string.coins) + " " + planCount);
            mCoins.setTextColor(mCoins.getResources().getColor(R.color.app));
        }
    }

    /**
     * Called when the download button of download task list was clicked
     *
     * @param source   video link
     * @param position task position
     */
    @Override
    public void onAdapterDownloadVideo(StreamSource source, int position) {
        // Request permission unless it is granted or internal storage can be used
        List<String> permissions = new ArrayList<>();
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !(AppPrefs.getPreferences().getBoolean("useInternalStorage", false) && DownloadManager.getInstance().initDownloadDir())) {
            // Keep pending download video and request permission
            mPending = source;
            mPosition = position;
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            // request permissions
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE_STORAGE_PERMISSION);
        } else {
            // permission grant
            download(source, position);
        }
    }

    /**
     * Called when the preview button of download task list was clicked
     *
     * @param source   video link
     * @param position task position
     */
    @Override
    public void onAdapterPreviewVideo(StreamSource source, int position) {
        Intent intent = new Intent(mActivity, PlayerActivity.class);
        intent.putExtra("url", source.origin);
        intent.putExtra("title", source.description);
        safedkStartActivity(mActivity, intent);
    }

    /**
     * Called when a fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>A default View can be returned by calling {@code super.onCreateView(inflater, container, savedInstanceState)}
     * in your implementation.</p>
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views
     *                           in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's UI
     *                           should be attached to. The fragment should not add the view
     *                           itself, but this can be used to generate the LayoutParams of
     *                           the view.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_list, container, false);
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionDenied = grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
        if (permissionDenied) {
            onPermissionDeny();
        } else {
            onPermissionGranted();
        }
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dismiss if there is no list
        if (mList == null) {
            dismissAllowingStateLoss();
            return;
        }

        // View init
        mCoins = view.findViewById(R.id.coins);

        RecyclerView list = view.findViewById(R.id.rv_list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        list.setAdapter(mAdapter = new VideoDownloadListAdapter(mList, this));

        view.findViewById(R.id.type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        TextView size = view.findViewById(R.id.size);
        size.setText(mList.size() + " " + view.getContext().getString(R.string.videos));

        // Show coins if the first item is a stream
        boolean hasStream = false;
        Iterator<StreamSource> iterator = mList.iterator();
        if (iterator.hasNext() && iterator.next().isStream()) {
            hasStream = true;
        }

        if (hasStream) {
            mCoins.setVisibility(View.VISIBLE);
            updateCoinsView();
        }
    }

    // Logs the call, then starts the activity
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
