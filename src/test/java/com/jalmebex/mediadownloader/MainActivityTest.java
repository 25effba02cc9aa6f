/*
 * Walks a fresh MainActivity from first launch through accepting the terms to each of its three
 * tabs. It checks that the terms preference flips only after the positive button, that the default
 * nine bookmarks fill the home grid, and which main view each tab shows.
 */
package com.jalmebex.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmebex.mediadownloader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.media.AppPrefs;
import app.media.BookmarkManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAcceptsTermsAndSwitchesScreens() {
        // Resets the bookmark singleton so the grid starts from the defaults.
        BookmarkManager.instance = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // After setup and idle, the latest dialog is the terms dialog.
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertFalse(AppPrefs.isAccepted());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPrefs.isAccepted());

        // The default bookmarks fill the home grid.
        RecyclerView grid = activity.findViewById(R.id.bookmarkRecylerView);
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(grid.isShown());

        activity.findViewById(R.id.tabBrowser).performClick();
        assertTrue(activity.findViewById(R.id.mediaScrapper).isShown());
        assertFalse(grid.isShown());

        activity.findViewById(R.id.tabDownloads).performClick();
        // On first launch the downloads tab shows its empty-state view.
        assertTrue(activity.findViewById(R.id.noVideos).isShown());

        activity.findViewById(R.id.tabHome).performClick();
        assertTrue(grid.isShown());
    }
}
