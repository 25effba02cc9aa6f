/*
 * Shows the not-found message in an alert with an OK button that only closes it; when a page URL
 * was given, the URL follows the message after a blank line.
 */
package com.jalmebex.mediadownloader.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalmebex.mediadownloader.R;

/**
 * Tells that no media was found on the page yet.
 */
public class VideoNotFoundDialog extends DialogFragment {
    private String mUrl;

    public static VideoNotFoundDialog newInstance(String url) {
        VideoNotFoundDialog dialog = new VideoNotFoundDialog();
        dialog.mUrl = url;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With a null URL the message is shown alone; with a URL it becomes message, "\n\n", then
        // the URL.
        String message = getString(R.string.video_not_found_body);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.video_not_found)
                .setMessage(mUrl == null ? message : message + "\n\n" + mUrl)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
