/*
 * Shows a dialog with the page URL as its message and an editable title, filled in from the page
 * title. When the title is null, the URL fills the field instead. Save stores a new Bookmark with
 * id 0, the edited text and the URL. The title and URL reach the dialog only through newInstance.
 */
package com.jalmebex.mediadownloader.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalmebex.mediadownloader.R;

import app.media.BookmarkManager;
import app.model.Bookmark;

/**
 * Saves the browser's page as a bookmark under a title the user may edit.
 */
public class CreateBookmarkDialog extends DialogFragment {
    private String mTitle;
    private String mUrl;

    /**
     * Both values sit in plain fields, not in fragment arguments, and either may be null.
     */
    public static CreateBookmarkDialog newInstance(String title, String url) {
        CreateBookmarkDialog dialog = new CreateBookmarkDialog();
        dialog.mTitle = title;
        dialog.mUrl = url;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final EditText title = new EditText(requireContext());
        title.setHint(R.string.title);
        title.setText(mTitle != null ? mTitle : mUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.create_bookmark)
                .setMessage(mUrl)
                .setView(title)
                .setNegativeButton(R.string.cancel, null);
        // A browser that has loaded no page yet has no URL to save.
        if (mUrl != null)
            builder.setPositiveButton(R.string.save, (dialog, which) ->
                    BookmarkManager.getInstance().addBookmark(new Bookmark(0, title.getText().toString(), mUrl)));
        return builder.create();
    }
}
