/*
 * Tests QueueManager without Android. An HttpServer on a free local port serves a master playlist,
 * a media playlist of three segments, a playlist with a missing segment, and a playlist whose only
 * segment blocks until a latch is released. Setup points QueueSettings at a temporary folder and
 * registers an adapter that turns each callback into a string in events. The tests start URLs on
 * the singleton and poll for those strings with waitFor. They check segment joining, one stream
 * finishing before the next starts, removal with file deletion, error reporting and cancellation.
 */
package media.stream.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import media.stream.queue.item.ItemInfo;
import media.stream.queue.item.QueueItem;

public class QueueManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Callbacks may add events while the test thread is polling and reading them, hence a
     * copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<QueueItem> completed = new CopyOnWriteArrayList<>();
    /**
     * Holds the slow.ts handler until tearDown counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the bound port below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets other requests be served while a slow.ts handler is blocked on
        // the latch; the default would handle requests one at a time on the server's own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = null;
            if (path.equals("/master.m3u8")) {
                // Variant URIs are relative to /master.m3u8: media/index.m3u8 resolves to
                // /media/index.m3u8, and other.m3u8 to /other.m3u8, which gets a 404.
                body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nmedia/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2\nother.m3u8\n";
            } else if (path.equals("/media/index.m3u8")) {
                // s0.ts and s1.ts resolve against /media/, while /media/s2.ts is an absolute path,
                // so both forms of segment URI are exercised.
                body = "#EXTM3U\n#EXTINF:1,\ns0.ts\n#EXTINF:1,\ns1.ts\n#EXTINF:1,\n/media/s2.ts\n#EXT-X-ENDLIST\n";
            } else if (path.equals("/media/bad.m3u8")) {
                // missing.ts resolves to /media/missing.ts, which matches no branch and gets a
                // 404.
                body = "s0.ts\nmissing.ts\n";
            } else if (path.equals("/media/slow.m3u8")) {
                body = "slow.ts\n";
            } else if (path.equals("/media/slow.ts")) {
                events.add("slow requested");
                try {
                    // The body stays null, so once released this request gets a 404.
                    release.await();
                } catch (InterruptedException ignored) {
                }
            } else if (path.startsWith("/media/s")) {
                // "/media/s" is 8 characters long, so index 8 holds the digit: /media/s2.ts gives
                // 2.
                body = segment(path.charAt(8) - '0');
                exchange.getResponseHeaders().add("Content-Type", "video/mp2t");
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body at all, while 0 would mean a body of unknown length, so
            // an empty body always goes out as -1.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Downloads land in the per-test temporary folder.
        QueueSettings.get(null).setDirectory(folder.getRoot().getPath());
        QueueManager.getInstance().register(new QueueAdapter() {
            @Override
            public void onProgress(QueueItem item, long bytes, int position, int total) {
                events.add("progress " + item.getKey() + " " + bytes + " " + position + "/" + total);
            }

            @Override
            public void onCancel(QueueItem item) {
                events.add("cancel " + item.getKey());
            }

            @Override
            public void onComplete(QueueItem item) {
                completed.add(item);
                events.add("complete " + item.getKey());
            }

            @Override
            public void onError(QueueItem item, Throwable error) {
                events.add("error " + item.getKey());
            }
        });
    }

    @After
    public void tearDown() {
        // Releasing the latch before stopping the server lets a blocked slow.ts handler return.
        release.countDown();
        server.stop(0);
    }

    private static String segment(int i) {
        // segment(i) is "segment-", then i, then 100*(i+1) dashes: 109, 209 and 309 characters for
        // 0, 1 and 2, all ASCII so bytes equal characters, 627 in all.
        return "segment-" + i + "-".repeat(100 * (i + 1));
    }

    private void waitFor(String event) throws InterruptedException {
        // Polls at most 250 times with 20 ms between polls, about 5 seconds, then lets the
        // assertion fail, listing the events seen.
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            Thread.sleep(20);
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    @Test
    public void masterPlaylistDownloadsSegmentsIntoOneFileThenNextStreamThenRemove() throws Exception {
        String master = base + "/master.m3u8";
        String media = base + "/media/index.m3u8";
        QueueManager.getInstance().start(master);
        QueueManager.getInstance().start(media);
        // Both URLs are queued back to back; the assertion below requires master to complete
        // before media reports its first segment, so streams run one after another in start order.
        waitFor("complete " + master);
        waitFor("complete " + media);
        assertTrue(events.indexOf("complete " + master) < events.indexOf("progress " + media + " "
                + segment(0).length() + " 1/3"));
        // Master's third progress event reports 309 bytes, the length of segment(2), not the
        // running total of 627, so the bytes field carries the latest segment's size.
        assertTrue(events.contains("progress " + master + " " + segment(2).length() + " 3/3"));

        // The first completion is master's, as the order check above established.
        QueueItem item = completed.get(0);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            expected.write(segment(i).getBytes(StandardCharsets.UTF_8));
        }
        File file = new File(item.getResult().getPath());
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));
        // The reported size is 627, the joined length of the three segments.
        assertEquals(expected.size(), item.getResult().getSize());
        assertEquals(1f, item.getProgress(), 0f);
        // There is one info per segment, each with the Content-Type the server sent.
        assertEquals(3, item.getResult().getInfos().size());
        for (ItemInfo info : item.getResult().getInfos()) {
            assertEquals("video/mp2t", info.getMimeType());
        }

        events.clear();
        QueueManager.getInstance().remove(master, new QueueListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }
        });
        // This is checked right after remove returns, with no wait, so start and success must
        // already have been called, and failure not at all.
        assertEquals(Arrays.asList("start", "success"), events);
        assertFalse(file.exists());
    }

    @Test
    public void missingSegmentReportsError() throws Exception {
        String bad = base + "/media/bad.m3u8";
        QueueManager.getInstance().start(bad);
        waitFor("error " + bad);
        assertFalse(events.contains("complete " + bad));
    }

    @Test
    public void stopCancelsRunningStreamAndNextStarts() throws Exception {
        String slow = base + "/media/slow.m3u8";
        String media = base + "/media/index.m3u8";
        QueueManager.getInstance().start(slow);
        QueueManager.getInstance().start(media);
        // Waiting for the request ensures that stop hits a download that is running, not one still
        // queued.
        waitFor("slow requested");
        QueueManager.getInstance().stop(slow);
        waitFor("cancel " + slow);
        waitFor("complete " + media);
        // A stopped stream reports cancel, not error, and the next queued stream still runs to
        // completion.
        assertFalse(events.contains("error " + slow));
    }
}
