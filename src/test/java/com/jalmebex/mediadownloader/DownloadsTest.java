/*
 * Runs downloads end to end against a JDK HttpServer on a free local port. Media is found through
 * the browser tab, and each download is followed through the downloading and finished lists, the
 * downloads database and the file on disk. Each test steers the server through the static bodies,
 * gates and whole fields. log records every request whose User-Agent begins with okhttp as "path
 * range", so tests can assert which ranges were asked for. serve() resets all of this before each
 * test, and stop() releases the gates and waits for the DownloadManager to go idle.
 */
package com.jalmebex.mediadownloader;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmebex.mediadownloader.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import app.billing.DatabaseHelper;
import app.media.BookmarkManager;
import video.downloader.app.download.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    // Bodies by path; a gate keyed "path range" holds its response half-way until released.
    static final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    static final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    /**
     * Holds entries such as "/a.mp4 null" for a first request and "/a.mp4 bytes=10000-" for a
     * resumed one.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();
    static HttpServer server;
    /**
     * Filled with i cast to byte in serve(), so every offset holds a known value and partial files
     * compare against Arrays.copyOf(A, n).
     */
    static final byte[] A = new byte[20000];
    // Set, the server ignores Range and sends no length.
    static volatile boolean whole;

    @Before
    public void serve() throws Exception {
        bodies.clear();
        gates.clear();
        log.clear();
        whole = false;
        for (int i = 0; i < A.length; i++) A[i] = (byte) i;
        bodies.put("/a.mp4", A);
        bodies.put("/b.mp4", new byte[3000]);
        // Port 0 picks a free port; find() reads the actual port back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a gated response block its own thread while later requests are still
        // served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
            if (("" + ex.getRequestHeaders().getFirst("User-Agent")).startsWith("okhttp")) log.add(p + " " + range);
            byte[] b = bodies.get(p);
            // The Range header is reduced to its digits, so bytes=10000- gives a start of 10000.
            // With no header, or in whole mode, the start is 0.
            int from = range == null || whole ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The key uses the raw header text, so "/a.mp4 null" gates only the request that has
            // no Range.
            CountDownLatch gate = gates.get(p + " " + range);
            ex.getResponseHeaders().add("Content-Type", p.endsWith("4") ? "video/mp4"
                    : p.endsWith("ts") ? "video/mp2t" : "application/vnd.apple.mpegurl");
            // 404 with length -1 (no body) for an unknown path, 206 for a ranged resume, otherwise
            // 200. In whole mode the length 0 makes the JDK server send chunked data with no
            // declared length.
            ex.sendResponseHeaders(b == null ? 404 : from > 0 ? 206 : 200, b == null ? -1 : whole ? 0 : b.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // A gated response stops at the midpoint of the remaining bytes. For A that is
                // byte 10000 when starting from 0, and byte 15000 when starting from 10000.
                int mid = gate == null ? b.length : (from + b.length) / 2;
                out.write(b, from, mid - from);
                out.flush();
                // Blocks until the test counts the gate down; stop() releases every gate.
                if (gate != null) gate.await();
                out.write(b, mid, b.length - mid);
            } catch (Exception ignored) {
            }
        });
        server.start();
    }

    @After
    public void stop() throws InterruptedException {
        // stop(0) closes at once, and counting down the gates frees any handler threads still
        // waiting.
        server.stop(0);
        gates.values().forEach(CountDownLatch::countDown);
        // The last download's callbacks land in this test, not in the next one's looper.
        waitFor(() -> !DownloadManager.getInstance().isTaskRunning());
        // The extra sleep and idle let callbacks posted after the running flag clears reach the
        // looper.
        Thread.sleep(100);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so
        // posted UI updates can satisfy the condition. The final assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static MainActivity open() {
        BookmarkManager.instance = null;
        // Grants storage first so downloads start without a permission prompt; the latest dialog
        // after setup is then the terms dialog, which gets accepted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        return a;
    }

    // Plays a page that loads the resources, then opens the list of media found.
    static RecyclerView find(MainActivity a, String... paths) throws Exception {
        a.findViewById(R.id.tabBrowser).performClick();
        WebView web = a.findViewById(R.id.mediaScrapper);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Only the resource URLs need the server's port; the page URL itself is never fetched.
        client.onPageStarted(web, "http://127.0.0.1/", null);
        for (String p : paths) client.onLoadResource(web, "http://127.0.0.1:" + server.getAddress().getPort() + p);
        TextView counter = a.findViewById(R.id.videosCounter);
        // Every given path must count as media, or this wait times out.
        waitFor(() -> counter.getText().toString().startsWith(paths.length + " "));
        a.findViewById(R.id.browserDownloads).performClick();
        idle();
        return dialog(a, "downloadListDialog").findViewById(R.id.rv_list);
    }

    static View dialog(MainActivity a, String tag) {
        // Unlike HomeTest.dialog, this returns the fragment's view, so rows can be looked up
        // inside it.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    static View row(RecyclerView list, int pos) {
        // Lays the list out at 800x800 before the lookup, so holders exist. A position with no row
        // gives null, which ends the loop in rows().
        int spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 800, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        return holder == null ? null : holder.itemView;
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    // "name info|" for each row
    static String rows(RecyclerView list) {
        String s = "";
        View r;
        for (int i = 0; (r = row(list, i)) != null; i++)
            s += ((TextView) r.findViewById(R.id.itemName)).getText() + " " + ((TextView) r.findViewById(R.id.itemInfo)).getText() + "|";
        return s;
    }

    static RecyclerView list(MainActivity a, boolean finished) {
        return a.findViewById(finished ? R.id.finishedRecycleView : R.id.downloadingRecycleView);
    }

    /**
     * Columns are joined with spaces and each row ends with "|", e.g. "a video/mp4 20000 13|".
     */
    static String db(String sql) {
        String s = "";
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext())
                for (int i = 0; i < c.getColumnCount(); i++)
                    s += c.getString(i) + (i + 1 < c.getColumnCount() ? " " : "|");
        }
        return s;
    }

    /**
     * Opens a private field by reflection, here FileProvider's static cache of path roots.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // As on a device, public folders lie in the external storage; the provider forgets earlier tests' roots.
    static void storage() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    static File file() {
        // Uses the first row's file_path; when several rows exist, which one comes first is up to
        // the database.
        return new File(db("select file_path from downloads").split("\\|")[0]);
    }

    @Test
    public void directDownloadsRunOneAtATimeOnTheDownloadsScreen() throws Exception {
        // Holds a.mp4's first response at byte 10000, which the row shows as 50%.
        gates.put("/a.mp4 null", new CountDownLatch(1));
        MainActivity a = open();
        RecyclerView found = find(a, "/a.mp4", "/b.mp4"), downloading = list(a, false);
        click(row(found, 0), R.id.itemDownload);
        waitFor(() -> rows(downloading).equals("a 50%|"));
        assertTrue(downloading.isShown());
        assertFalse(a.findViewById(R.id.noVideos).isShown());

        a.findViewById(R.id.tabBrowser).performClick();
        // a has left the found list, so row 0 is now b, which queues behind a.
        click(row(found, 0), R.id.itemDownload);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tabDownloads).performClick();
        // b waits, and the log holds only a's single request, so one download runs at a time.
        assertEquals("b Waiting|a 50%|", rows(downloading));
        assertEquals(List.of("/a.mp4 null"), log);

        gates.get("/a.mp4 null").countDown();
        waitFor(() -> rows(list(a, true)).equals("b video/mp4|a video/mp4|"));
        assertEquals("", rows(downloading));
        // Both rows keep their full lengths, and the status column reads 13 for each.
        assertEquals("a video/mp4 20000 13|b video/mp4 3000 13|", db("select name, type, length, status from downloads"));
        assertArrayEquals(A, Files.readAllBytes(file().toPath()));
    }

    @Test
    public void unfinishedDownloadComesBackPausedAfterRestartThenResumesPausesAndIsDeleted() throws Exception {
        gates.put("/a.mp4 null", new CountDownLatch(1));
        // The second gate holds the resumed request at byte 15000, which the row shows as 75%.
        gates.put("/a.mp4 bytes=10000-", new CountDownLatch(1));
        MainActivity a = open();
        click(row(find(a, "/a.mp4"), 0), R.id.itemDownload);
        waitFor(() -> rows(list(a, false)).equals("a 50%|"));

        // Re-initialising the manager and building a second activity imitates a restart; the
        // unfinished task comes back paused.
        DownloadManager.init(RuntimeEnvironment.getApplication());
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        b.findViewById(R.id.tabDownloads).performClick();
        RecyclerView downloading = list(b, false);
        assertEquals("a Paused|", rows(downloading));
        // itemPause toggles: on a paused row it resumes, sending Range bytes=10000- for the bytes
        // not yet saved.
        click(row(downloading, 0), R.id.itemPause);
        waitFor(() -> rows(downloading).equals("a 75%|"));
        assertEquals(List.of("/a.mp4 null", "/a.mp4 bytes=10000-"), log);
        File file = file();
        // The file holds exactly the first 15000 bytes, so the resumed part was appended at offset
        // 10000.
        assertArrayEquals(Arrays.copyOf(A, 15000), Files.readAllBytes(file.toPath()));

        click(row(downloading, 0), R.id.itemPause);
        assertEquals("a Paused|", rows(downloading));
        // Delete removes the row, the database entry and the file.
        click(row(downloading, 0), R.id.itemDelete);
        assertEquals("", rows(downloading) + db("select * from downloads"));
        assertFalse(file.exists());
    }

    @Test
    public void finishedDownloadOpensInAViewer() throws Exception {
        // Points the public folders into external storage so FileProvider can map the saved file.
        storage();
        MainActivity a = open();
        click(row(find(a, "/a.mp4"), 0), R.id.itemDownload);
        RecyclerView finished = list(a, true);
        waitFor(() -> rows(finished).equals("a video/mp4|"));
        row(finished, 0).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        // Tapping a finished row opens it with ACTION_VIEW through a content URI, using the stored
        // type.
        assertEquals(Intent.ACTION_VIEW + " video/mp4 content", view.getAction() + " " + view.getType() + " " + view.getData().getScheme());
    }

    @Test
    public void ratingPromptShowsOnceWhenNothingIsLeft() throws Exception {
        MainActivity a = open();
        RecyclerView found = find(a, "/a.mp4", "/b.mp4");
        click(row(found, 0), R.id.itemDownload);
        // No gate is set here, so a finishes quickly and the test waits for the prompt.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the app?", shadowOf(prompt).getTitle());
        prompt.getButton(BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        // Registers an app for the market intent so the store button has something to start.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "store";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(market, info);
        store.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(market.getData(), shadowOf(a).getNextStartedActivity().getData());

        // Downloading b as well must not bring the prompt back: the latest dialog is still the
        // store dialog.
        click(row(found, 0), R.id.itemDownload);
        waitFor(() -> rows(list(a, true)).equals("b video/mp4|a video/mp4|"));
        // The sleep and idle let any late posts land before the final check.
        Thread.sleep(200);
        idle();
        assertSame(store, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void resumeFailsOnAnErrorStatusAndAWholeAnswerReplacesThePart() throws Exception {
        // Whole mode ignores Range and declares no length.
        whole = true;
        gates.put("/a.mp4 null", new CountDownLatch(1));
        MainActivity a = open();
        click(row(find(a, "/a.mp4"), 0), R.id.itemDownload);
        RecyclerView downloading = list(a, false);
        // The gate stops the body at 10000 bytes. With no declared length the row shows 0%.
        waitFor(() -> file().length() == 10000);
        Thread.sleep(100);
        idle();
        assertEquals("a 0%|", rows(downloading)); // no length, no percent
        click(row(downloading, 0), R.id.itemPause);

        // Without a body the resume is answered 404: the row fails, but the 10000 bytes already
        // saved stay on disk.
        bodies.remove("/a.mp4");
        click(row(downloading, 0), R.id.itemPause);
        waitFor(() -> rows(downloading).equals("a Failed|"));
        assertEquals(10000, file().length());

        // With the body back, the resume is answered from byte 0 with status 200. The file ends
        // exactly equal to A, so the whole answer replaced the partial file rather than being
        // appended to it.
        bodies.put("/a.mp4", A);
        click(row(downloading, 0), R.id.itemPause);
        waitFor(() -> rows(list(a, true)).equals("a video/mp4|"));
        assertArrayEquals(A, Files.readAllBytes(file().toPath()));
    }
}
