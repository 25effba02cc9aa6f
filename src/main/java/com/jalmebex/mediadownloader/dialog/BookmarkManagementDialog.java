/*
 * Builds a dialog that lists the current bookmarks in a vertical LinearLayout inside a ScrollView.
 * Each bookmark gets one row: its title, stretched across the width, and a delete button at the
 * end. Deleting removes the bookmark from BookmarkManager by id and drops that row at once,
 * without rebuilding the dialog. The bookmarks are read once when the dialog is created.
 */
package com.jalmebex.mediadownloader.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalmebex.mediadownloader.R;

import app.media.BookmarkManager;
import app.model.Bookmark;

/**
 * Lists the bookmarks, each with a button that removes it.
 */
public class BookmarkManagementDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (final Bookmark bookmark : BookmarkManager.getInstance().getBookmarks()) {
            final LinearLayout row = new LinearLayout(requireContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = new TextView(requireContext());
            title.setText(bookmark.title);
            // A width of 0 with weight 1 lets the title take all the space the button leaves,
            // which pushes the button to the end of the row.
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button delete = new Button(requireContext());
            delete.setText(R.string.delete);
            // The lambda captures this row and this bookmark, so each button removes only its own
            // entry, both from the manager and from the list.
            delete.setOnClickListener(v -> {
                BookmarkManager.getInstance().removeBookmark(bookmark.id);
                list.removeView(row);
            });
            row.addView(delete);
            list.addView(row);
        }
        // These padding values are raw pixels, not dp, so they look smaller on denser screens.
        list.setPadding(32, 16, 32, 16);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        // A null listener on the positive button still closes the dialog when Close is pressed.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.bookmarks)
                .setView(scroll)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
