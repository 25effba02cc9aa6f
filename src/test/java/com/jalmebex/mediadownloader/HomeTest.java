/*
 * Tests the home screen: the search field, the bookmark grid, the bookmark manager dialog and the
 * how-to-use page. It also holds the static helpers that BrowserTest imports, for idling the
 * looper, accepting the terms dialog, clicking, reading text, finding dialogs by fragment tag and
 * laying views out to search them by text. start() resets the bookmark singleton and builds a
 * fresh activity before each test, so the latest dialog is the startup terms dialog that accept()
 * clicks.
 */
package com.jalmebex.mediadownloader;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmebex.mediadownloader.activity.HowToUse;
import com.jalmebex.mediadownloader.activity.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import app.media.BookmarkManager;
import app.model.Bookmark;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    MainActivity a;

    @Before
    public void start() {
        BookmarkManager.instance = null;
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void accept() {
        // Relies on the latest dialog being the startup terms dialog.
        button(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
    }

    static void button(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static Dialog dialog(MainActivity a, String tag) {
        // Returns the fragment's Dialog; an unknown tag gives null, and getDialog then throws
        // NullPointerException.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The views showing the text, laid out on a 480x800 screen. */
    static List<View> texts(View root, String text) {
        root.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        root.layout(0, 0, 480, 800);
        ArrayList<View> out = new ArrayList<>();
        // The search is case-insensitive and matches a substring, so "Delete" in several rows
        // yields one view per row.
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

    static View cell(RecyclerView r, int i) {
        // Called here for its layout only, so the holder at position i exists.
        texts(r, "");
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    String loaded() {
        // The last URL the WebView was asked to load, or null before any load.
        return shadowOf((WebView) a.findViewById(R.id.mediaScrapper)).getLastLoadedUrl();
    }

    @Test
    public void searchLoadsTermsAsSearchAndUrlAsIs() {
        EditText field = a.findViewById(R.id.search_url);
        field.setText("cats dogs");
        click(a, R.id.searchBtn);
        assertNull(loaded()); // terms not accepted yet
        accept();
        click(a, R.id.searchBtn);
        // Terms become a form-encoded search query that excludes youtube.com.
        String search = "https://www.google.com/search?q=cats+dogs+-site%3Ayoutube.com";
        assertEquals(search, loaded());
        assertTrue(a.findViewById(R.id.mediaScrapper).isShown());

        // An empty field leaves the last loaded URL unchanged.
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search, loaded());
        // Input that is a URL loads as it stands, query string included.
        field.setText("http://a.test/?b");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://a.test/?b", loaded());
        field.setText("http://c.test/");
        // The Enter key submits just as the IME search action does.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://c.test/", loaded());
    }

    @Test
    public void tappedBookmarkOpensAndComesFirst() throws Exception {
        RecyclerView grid = a.findViewById(R.id.bookmarkRecylerView);
        // The grid stays empty until the terms are accepted, and accepting fills it.
        assertEquals(0, grid.getAdapter().getItemCount());
        accept();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<Bookmark> marks = BookmarkManager.getInstance().getBookmarks();

        // The second tap loads after a screen ad.
        for (int i : new int[]{2, 4}) {
            Thread.sleep(5);
            cell(grid, i).performClick();
            idle();
            assertEquals(marks.get(i).url, loaded());
            click(a, R.id.tabHome);
            // The tapped bookmark moves to cell 0; after both taps, mark 4 is first and mark 2
            // second.
            assertEquals(marks.get(i).title, text(cell(grid, 0)));
        }
        assertEquals(marks.get(2).title, text(cell(grid, 1)));
    }

    @Test
    public void manageDialogRemovesBookmarkAndGridFollows() {
        accept();
        click(a, R.id.bookmarkManageBtn);
        Dialog d = dialog(a, "bookmarkManagerDialog");
        View root = d.getWindow().getDecorView();
        String delete = a.getString(R.string.delete), first = BookmarkManager.getInstance().getBookmarks().get(0).title;
        // Nine default bookmarks, each with its own Delete view.
        assertEquals(9, texts(root, delete).size());

        texts(root, delete).get(0).performClick();
        assertEquals(8, texts(root, delete).size());
        // Deleting the first row removes its title from the dialog at once.
        assertEquals(0, texts(root, first).size());
        button(d, Dialog.BUTTON_POSITIVE);

        // Leaving home and coming back makes the grid show the smaller list.
        click(a, R.id.tabBrowser);
        click(a, R.id.tabHome);
        RecyclerView grid = a.findViewById(R.id.bookmarkRecylerView);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(0, texts(grid, first).size());
    }

    @Test
    public void howToUseShowsInstructions() {
        click(a, R.id.howToUse);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(HowToUse.class.getName(), intent.getComponent().getClassName());
        HowToUse page = Robolectric.buildActivity(HowToUse.class, intent).setup().get();
        assertEquals(a.getString(R.string.how_to_use_body),
                text(page.findViewById(android.R.id.text1)));
    }
}
