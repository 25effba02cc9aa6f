/*
 * Drives the browser tab of MainActivity under Robolectric by calling the WebView's client and
 * chrome-client callbacks directly, so no page is ever rendered. A MockWebServer answers every
 * resource probe with the Content-Type named in the request's t parameter and records each
 * requested path in asked. Tests can then check both which URLs the app fetched and what it
 * counted as media. start() resets the bookmark singleton and builds a fresh activity before each
 * test. The terms dialog must be accepted with HomeTest.accept() before any probing happens, and
 * the view helpers come from HomeTest.
 */
package com.jalmebex.mediadownloader;

import static com.jalmebex.mediadownloader.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmebex.mediadownloader.activity.MainActivity;
import com.jalmebex.mediadownloader.activity.PlayerActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import app.media.BookmarkManager;
import okhttp3.mockwebserver.*;
import video.downloader.app.download.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    MainActivity a;
    WebView w;
    /**
     * Taken from the shadow after setup, so the tests invoke the same callbacks that the activity
     * installed on its WebView.
     */
    WebViewClient c;
    WebChromeClient chrome;
    View counter;
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * One MP4 probe; its query makes the dispatcher answer video/mp4, and the lists show its name
     * as the stem "v".
     */
    static final String V = "/v.mp4?t=video/mp4";
    /**
     * A Vector because the dispatcher appends from MockWebServer threads while the test thread
     * reads the list.
     */
    final List<String> asked = new Vector<>();

    @Before
    public void start() {
        // Dropping the static instance makes each activity rebuild its bookmarks instead of
        // reusing state left by an earlier test.
        BookmarkManager.instance = null;
        // Serves the type that the t parameter names.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                asked.add(r.getPath());
                // Paths under /stall get no response at all, so the connection stays open with
                // nothing to read.
                if (r.getPath().startsWith("/stall"))
                    return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
                // For example, /a.mp3?t=audio/mpeg is answered with Content-Type audio/mpeg.
                return new MockResponse().setHeader("Content-Type", r.getRequestUrl().queryParameter("t"));
            }
        });
        // idle() drains the posts made during setup, so the terms dialog and the first screen
        // exist before the test starts.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        w = a.findViewById(R.id.mediaScrapper);
        c = shadowOf(w).getWebViewClient();
        chrome = shadowOf(w).getWebChromeClient();
        counter = a.findViewById(R.id.videosCounter);
    }

    String url(String path) {
        return server.url(path).toString();
    }

    /** A page loads the resources; waits for the button's count. */
    void page(int found, String... paths) throws Exception {
        click(a, R.id.tabBrowser);
        c.onPageStarted(w, url("/page"), null);
        for (String p : paths)
            c.onLoadResource(w, url(p));
        String want = found + " " + a.getString(R.string.media_found);
        // Polls up to 200 times at 50 ms each (about 10 s), idling the looper between checks so
        // that probe results posted from background threads reach the counter. onPageStarted runs
        // first because a new page resets the count.
        for (int i = 0; i < 200 && !text(counter).equals(want); i++, idle())
            Thread.sleep(50);
        assertEquals(want, text(counter));
    }

    RecyclerView openFoundMedia() {
        click(a, R.id.browserDownloads);
        RecyclerView rows = dialog(a, "downloadListDialog").findViewById(R.id.rv_list);
        // Measuring and laying out the list is what creates the row holders that
        // findViewHolderForAdapterPosition returns; the empty search text is incidental.
        texts(rows, "");
        return rows;
    }

    @Test
    public void browsesWithProgressTitleAndHistory() {
        String p = "http://a.test/";
        a.loadUrl(p);

        ProgressBar bar = a.findViewById(R.id.progressBar);
        // Nothing loads for real here, so the test plays the page callbacks itself in order:
        // started, progress, title, finished.
        c.onPageStarted(w, p, null);
        chrome.onProgressChanged(w, 40);
        assertTrue(bar.isShown());
        assertEquals(40, bar.getProgress());
        chrome.onReceivedTitle(w, "Page A");
        // Once progress reaches 100 the bar is hidden again.
        chrome.onProgressChanged(w, 100);
        assertFalse(bar.isShown());
        c.onPageFinished(w, p);
        assertEquals("Page A", text(a.findViewById(R.id.browserTitle)));

        // The page's history (the shadow's clearHistory drops the current page too).
        shadowOf(w).pushEntryToHistory(p);
        shadowOf(w).pushEntryToHistory("http://b.test/");
        // Back from b.test lands on a.test, and forward returns to b.test.
        click(a, R.id.browserBack);
        assertEquals(p, w.getUrl());
        click(a, R.id.browserForward);
        assertEquals("http://b.test/", w.getUrl());
        click(a, R.id.browserRefresh);
        assertEquals(1, shadowOf(w).getReloadInvocations());
        // After the refresh, the first back reaches a.test; the second has no history left, so the
        // app returns to the home bookmark grid.
        click(a, R.id.browserBack);
        click(a, R.id.browserBack);
        assertTrue(a.findViewById(R.id.bookmarkRecylerView).isShown());

        // A YouTube page hides the download button and shows a toast; the next page on another
        // host shows the button again.
        a.loadUrl(p = "https://m.youtube.com/watch?v=1");
        c.onPageStarted(w, p, null);
        assertFalse(a.findViewById(R.id.browserDownloads).isShown());
        assertEquals(a.getString(R.string.youtube_not_supported), ShadowToast.getTextOfLatestToast());
        c.onPageStarted(w, "http://a.test/", null);
        assertTrue(a.findViewById(R.id.browserDownloads).isShown());
    }

    @Test
    public void probesResourcesAndCountsMediaUntilNextPage() throws Exception {
        c.onLoadResource(w, url("/early.mp4?t=video/mp4")); // terms not accepted yet
        // Mixed content stays blocked in the WebView's settings.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        accept();
        // A server that never answers holds up the later probes only until the read times out.
        page(3, "/stall.bin?t=video/mp4", "/app.js?t=video/mp4", "/youtube.com/y.mp4?t=video/mp4", "/x.bin?t=text/plain",
                "/seg.mp2?t=video/MP2T", V, "/a.mp3?t=audio/mpeg",
                "/s.m3u8?t=application/x-mpegURL");
        // Eight paths were loaded, but only six reach the server: the .js path and the one
        // containing youtube.com are never requested, and neither is the URL loaded before
        // acceptance. Of the types answered, three count as media.
        assertEquals(6, asked.size());
        assertFalse(asked.toString().matches(".*(early|js|youtube).*"));

        // Starting another page clears both the count and the list, so the downloads button now
        // opens the not-found dialog.
        c.onPageStarted(w, url("/next"), null);
        assertEquals(a.getString(R.string.no_media_yet), text(counter));
        click(a, R.id.browserDownloads);
        assertTrue(dialog(a, "videoNotFoundDialog").isShowing());
    }

    @Test
    public void listsFoundMediaPreviewsAndDownloads() throws Exception {
        accept();
        page(2, V, "/s.m3u8?t=application/x-mpegURL");
        RecyclerView rows = openFoundMedia();
        // Row 0 is the playlist, named "s" after its path; the MP4 is row 1.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.no_coins), text(dialog(a, "downloadListDialog").findViewById(R.id.coins)));
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("s", text(row.findViewById(R.id.itemName)));

        row = rows.findViewHolderForAdapterPosition(1).itemView;
        // Preview starts PlayerActivity. Building that activity from the captured intent shows the
        // title and the video URI it was given.
        row.findViewById(R.id.itemPreview).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("v", player.getSupportActionBar().getTitle().toString());
        assertEquals(url(V), shadowOf((VideoView) player.findViewById(android.R.id.primary)).getVideoURIString());

        // With the permission already granted, the download starts at once without any prompt.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row.findViewById(R.id.itemDownload).performClick();
        idle();
        assertNotNull(DownloadManager.getInstance().findTask(url(V)));
        // A started download leaves the found list, so only one row remains.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void refusedStorageFallsBackToOwnFolder() throws Exception {
        accept();
        page(1, V);
        openFoundMedia().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemDownload).performClick();
        ShadowActivity.PermissionsRequest ask = null;
        // Two rounds: the first denial shows the permission dialog, whose positive button asks
        // again; the second denial leaves the dialog open.
        for (int i = 0; i < 2; i++) {
            // Each round's request must be a new object, which proves that asking again really
            // re-requested the permission.
            assertNotSame(ask, ask = shadowOf(a).getLastRequestedPermission());
            a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            idle();
            // Refused again after Ask again, it stays.
            Dialog d = dialog(a, "permissionDialog");
            assertTrue(d.isShowing());
            if (i == 0)
                button(d, Dialog.BUTTON_POSITIVE);
        }
        // While permission is refused, no download task exists.
        assertTrue(DownloadManager.getInstance().getAllTasks().isEmpty());
        // Choosing the negative button creates the task anyway, with its file under the app's own
        // external files folder.
        button(dialog(a, "permissionDialog"), Dialog.BUTTON_NEGATIVE);
        String file = DownloadManager.getInstance().findTask(url(V)).filePath;
        assertTrue(file.startsWith(a.getExternalFilesDir(null).getPath()));
    }

    @Test
    public void shareSavesPageAsBookmarkShownOnHome() {
        click(a, R.id.browserShare); // no page yet, nothing to save
        // With no page loaded, the dialog hides its save button.
        assertFalse(((AlertDialog) dialog(a, "createBookmarkDialog")).getButton(Dialog.BUTTON_POSITIVE).isShown());
        a.loadUrl("http://a.test/p");
        chrome.onReceivedTitle(w, "My Page");
        click(a, R.id.browserShare);
        Dialog d = dialog(a, "createBookmarkDialog");
        View root = d.getWindow().getDecorView();
        // The dialog shows the page URL and the title exactly once each.
        assertEquals(1, texts(root, "http://a.test/p").size());
        assertEquals(1, texts(root, "My Page").size());
        button(d, Dialog.BUTTON_POSITIVE);
        assertTrue(BookmarkManager.getInstance().isBookmarked("http://a.test/p"));
        click(a, R.id.tabHome);
        // Returning to home shows the saved page in the bookmark grid.
        assertEquals(1, texts(a.findViewById(R.id.bookmarkRecylerView), "My Page").size());
    }
}
