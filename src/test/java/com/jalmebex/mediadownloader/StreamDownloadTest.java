/*
 * Runs the app under Robolectric against the local server shared with DownloadsTest, whose static
 * maps and helpers it imports. Before each test the server is started and given a master playlist,
 * two media playlists and their segments. The queue's singleton is also cleared so that a fresh
 * one is built. The tests follow a stream download from the Download button through charging a
 * coin or buying a plan, joining the segments into one file, a failed segment, pausing and
 * deletion.
 */
package com.jalmebex.mediadownloader;

import static com.jalmebex.mediadownloader.DownloadsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.jalmebex.mediadownloader.activity.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import app.media.AppPrefs;
import d.a.a.a.c_2;
import media.stream.queue.*;

@RunWith(RobolectricTestRunner.class)
public class StreamDownloadTest {
    /**
     * An instance is kept only to start and stop the server around each test; the maps and helpers
     * used below are DownloadsTest's statics.
     */
    private final DownloadsTest host = new DownloadsTest();

    @Before
    public void serve() throws Exception {
        host.serve();
        // The master lists two variants and only v/i.m3u8 is given a body; its segments s0.ts and
        // s1.ts resolve under /v/, which is where their bodies are registered.
        bodies.put("/m.m3u8", "#EXT-X-STREAM-INF:BANDWIDTH=1\nv/i.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2\nx.m3u8\n".getBytes());
        bodies.put("/v/i.m3u8", "#EXTM3U\n#EXTINF:1,\ns0.ts\n#EXTINF:1,\ns1.ts\n".getBytes());
        // bad.m3u8 names none.ts, for which no body is registered, so its second segment cannot be
        // fetched.
        bodies.put("/v/bad.m3u8", "s0.ts\nnone.ts\n".getBytes());
        // The two segment bodies are 14 bytes each, so the joined file is 28 bytes, the length the
        // first test checks.
        bodies.put("/v/s0.ts", "first segment ".getBytes());
        bodies.put("/v/s1.ts", "second segment".getBytes());
        // The queue lives as long as the process: the managers of earlier tests must not hear this one.
        field(QueueManager.class, "instance").set(null, null);
    }

    @After
    public void stop() throws InterruptedException {
        host.stop();
    }

    @Test
    public void streamCostsACoinAndIsJoinedIntoOneFile() throws Exception {
        storage();
        // One coin is added so the download can start without the purchase step; the count is
        // expected back at 0 once it has finished.
        AppPrefs.addCount(1);
        MainActivity a = open();
        RecyclerView found = find(a, "/m.m3u8"), finished = list(a, true);
        click(row(found, 0), R.id.itemDownload);
        waitFor(() -> rows(finished).equals("m.mp4 video/mp2t|"));
        assertEquals(0, AppPrefs.getCount());
        // The stored length 28 is 14 + 14, the sum of both segments.
        assertEquals("video/mp2t 28 13|", db("select type, length, status from downloads"));
        // Reading the file as one string shows the segments were written back to back in playlist
        // order.
        assertEquals("first segment second segment", Files.readString(file().toPath()));
        assertEquals(QueueSettings.get(a).getDirectory(), file().getParent());

        row(finished, 0).performClick();
        // Clicking a finished row starts an activity whose data URI has the content scheme rather
        // than file.
        assertEquals("content", shadowOf(a).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void failingSegmentShowsTheRowFailed() throws Exception {
        AppPrefs.addCount(1);
        MainActivity a = open();
        click(row(find(a, "/v/bad.m3u8"), 0), R.id.itemDownload);
        waitFor(() -> rows(list(a, false)).equals("bad.mp4 Failed|"));
    }

    @Test
    public void withoutCoinsAPurchaseComesFirstThenTheDownload() throws Exception {
        // No coin is added in this test, so the Download click must go through the purchase step,
        // with a single plan on offer.
        c_2.setProducts(new SkuDetails("plan1", "$1"));
        MainActivity a = open();
        click(row(find(a, "/m.m3u8"), 0), R.id.itemDownload);
        // Nothing may be recorded before the purchase has gone through.
        assertEquals("", db("select * from downloads"));

        String bought = "{\"orderId\":\"o\",\"purchaseState\":1,\"purchaseToken\":\"t\",\"productIds\":[\"plan1\"]}";
        // The purchase update arrives as a broadcast carrying the JSON above, which has purchase
        // state 1 and product id plan1, the plan offered earlier.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(bought))));
        // After the purchase broadcast, picking plan1 in the purchase dialog is followed by the
        // download finishing, which the next line waits for.
        click(dialog(a, "purchaseDialog"), R.id.plan1);
        waitFor(() -> rows(list(a, true)).startsWith("m.mp4 "));
        assertEquals(4, AppPrefs.getCount());
    }

    @Test
    public void pausedStreamStopsThenDeleteRemovesRecordAndFile() throws Exception {
        // A latch is registered for the second segment and never counted down here; the test then
        // expects the row to settle at 50%, one of the playlist's two segments.
        gates.put("/v/s1.ts null", new CountDownLatch(1));
        AppPrefs.addCount(1);
        MainActivity a = open();
        click(row(find(a, "/m.m3u8"), 0), R.id.itemDownload);
        RecyclerView downloading = list(a, false);
        waitFor(() -> rows(downloading).equals("m.mp4 50%|"));

        click(row(downloading, 0), R.id.itemPause);
        // The paused state must show at once, with no wait after the click.
        assertEquals("m.mp4 Paused|", rows(downloading));
        // Only a stopped stream starts again from its playlist.
        click(row(downloading, 0), R.id.itemPause);
        waitFor(() -> log.size() == 8);
        File[] files = new File(QueueSettings.get(a).getDirectory()).listFiles();
        // Exactly one file is in the queue's directory, so the segments are not kept as separate
        // files.
        assertEquals(1, files.length);

        click(row(downloading, 0), R.id.itemDelete);
        // The row list and the table are joined into one string, so both must be empty.
        assertEquals("", rows(downloading) + db("select * from downloads"));
        // Deleting must also remove the file that was listed before the delete.
        assertFalse(files[0].exists());
    }
}
