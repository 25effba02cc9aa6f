/*
 * Keeps an ItemQueue of stream playlist URLs and downloads them one at a time on a single-thread
 * executor. start adds an item and schedules a download only when that item is the head; finish
 * takes an item off and schedules the next head. download reads the playlist, following a master
 * playlist to its first variant, writes each segment's body in order into one .mp4 file, and
 * reports progress, completion or error to every registered QueueAdapter. Queue changes and the
 * current Call are guarded by the instance lock. stop cancels the head's call, and fetch refuses
 * to start new requests once the item has left the queue, which ends a running download early.
 */
package media.stream.queue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.queue.ItemQueue;
import media.stream.queue.item.ItemInfo;
import media.stream.queue.item.QueueItem;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads HLS streams one at a time: the queue's head downloads, and when it ends the next one
 * starts. Each stream's segments are joined into one file in the QueueSettings directory.
 */
public class QueueManager {

    /**
     * Created lazily in getInstance, under the class lock.
     */
    private static QueueManager instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * One worker thread: a download scheduled by finish from inside a running download starts only
     * after the current task returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ItemQueue queue = new ItemQueue();
    /**
     * CopyOnWriteArrayList lets register add adapters while the download thread iterates over
     * them, with no lock and no ConcurrentModificationException.
     */
    private final List<QueueAdapter> adapters = new CopyOnWriteArrayList<>();
    // The head's request in flight, cancelled when the head is stopped.
    private Call call;

    public static synchronized QueueManager getInstance() {
        if (instance == null) {
            instance = new QueueManager();
        }
        return instance;
    }

    public void register(QueueAdapter adapter) {
        adapters.add(adapter);
    }

    /**
     * Queues the stream from its start, unless it is already queued.
     */
    public synchronized void start(String key) {
        // A key already in the queue is ignored, so a stream started twice downloads once.
        if (queue.findById(key) != null) {
            return;
        }
        QueueItem item = new QueueItem(key);
        queue.add(item);
        // Items behind the head are started later by finish. For example, start(A) schedules A,
        // and start(B) while A is queued only adds B.
        if (queue.isFirst(item)) {
            executor.execute(() -> download(item));
        }
    }

    /**
     * Lookup, cancel and finish happen under one lock, so no new fetch or file open from download
     * can slip between them. Adapters hear onCancel afterwards, on the caller's thread and outside
     * the lock.
     */
    public void stop(String key) {
        QueueItem item;
        synchronized (this) {
            item = queue.findById(key);
            if (item == null) {
                return;
            }
            if (queue.isFirst(item) && call != null) {
                call.cancel();
            }
            finish(item);
        }
        // Every adapter hears onCancel, whether the item was downloading or still waiting.
        for (QueueAdapter adapter : adapters) {
            adapter.onCancel(item);
        }
    }

    /**
     * Runs on the caller's thread, including the file delete. Stopping first means the download
     * can no longer open the file again, so deleting it afterwards sticks.
     */
    public void remove(String key, QueueListener listener) {
        listener.onStart();
        stop(key);
        File file = outputFile(key);
        // A file that was never written counts as removed, so onSuccess comes without any delete.
        if (!file.exists() || file.delete()) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /**
     * Takes the item off the queue and starts the next head. False if it had already left.
     */
    private synchronized boolean finish(QueueItem item) {
        // For an item behind the head, the result of remove tells whether this call is the one
        // that took the item off. That is what keeps a stop and an ending download from both
        // reporting the same item.
        if (!queue.isFirst(item)) {
            return queue.remove(item);
        }
        QueueItem next = queue.poll();
        if (next != null) {
            executor.execute(() -> download(next));
        }
        return true;
    }

    private File outputFile(String key) {
        // The name is the key's String.hashCode in hex plus ".mp4". For example, key "a" has hash
        // 97 and gives "61.mp4", and hash -1 gives "ffffffff.mp4"; two keys with equal hashes
        // share one file.
        return new File(QueueSettings.get(null).getDirectory(), Integer.toHexString(key.hashCode()) + ".mp4");
    }

    /**
     * Runs on the executor thread, and it is the only place the item's progress and result are
     * set.
     */
    private void download(QueueItem item) {
        try {
            // The playlist is read before the file is opened, so an unreachable playlist leaves no
            // file behind.
            List<String> segments = readPlaylist(item, item.getKey());
            File file = outputFile(item.getKey());
            List<ItemInfo> infos = new ArrayList<>();
            OutputStream out;
            synchronized (this) {
                // A stopped item must not create its file again after remove deleted it.
                if (!queue.containsItem(item)) {
                    // No adapter is called here, because stop has already sent onCancel for this
                    // item.
                    return;
                }
                out = new FileOutputStream(file);
            }
            // Closing the stream here flushes it before file.length() is read for the result.
            try (out) {
                for (int i = 0; i < segments.size(); i++) {
                    long bytes;
                    try (Response response = fetch(item, segments.get(i))) {
                        // transferTo returns the bytes copied from this segment, and that count is
                        // what onProgress gets. One ItemInfo per segment is added in order; its
                        // type is null when the header is missing.
                        bytes = response.body().byteStream().transferTo(out);
                        infos.add(new ItemInfo(response.header("Content-Type")));
                    }
                    // With 3 segments, progress goes 1/3, 2/3, then 1.
                    item.setProgress((i + 1f) / segments.size());
                    for (QueueAdapter adapter : adapters) {
                        adapter.onProgress(item, bytes, i + 1, segments.size());
                    }
                }
            }
            item.setResult(new QueueItem.Result(file.getAbsolutePath(), file.length(), infos));
            // onComplete is sent only if finish confirms the item was still queued; if a stop
            // landed first, onCancel has already gone out.
            if (finish(item)) {
                for (QueueAdapter adapter : adapters) {
                    adapter.onComplete(item);
                }
            }
        } catch (Exception e) {
            // Any exception lands here, including fetch's "Canceled" and a call cancelled by stop.
            // A stopped item has already left the queue, so finish returns false and no onError
            // follows.
            if (finish(item)) {
                for (QueueAdapter adapter : adapters) {
                    adapter.onError(item, e);
                }
            }
        }
    }

    /**
     * The media playlist's segment URLs; a master playlist is followed to its first variant.
     */
    private List<String> readPlaylist(QueueItem item, String url) throws IOException {
        String text;
        HttpUrl base;
        // The base is the URL of the request that was actually made, after any redirects, so
        // relative segment lines resolve against the playlist's real location.
        try (Response response = fetch(item, url)) {
            text = response.body().string();
            base = response.request().url();
        }
        List<String> uris = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                uris.add(base.resolve(line).toString());
            }
        }
        // A master playlist is detected by its STREAM-INF tag, and its first listed URI is read
        // the same way, recursively, until a media playlist is reached.
        if (text.contains("#EXT-X-STREAM-INF")) {
            return readPlaylist(item, uris.get(0));
        }
        return uris;
    }

    private Response fetch(QueueItem item, String url) throws IOException {
        // The call is built outside the lock. Checking the queue and publishing the call happen
        // together with stop, so stop either sees this call and cancels it, or has already removed
        // the item, in which case this throws before any request runs.
        Call next = client.newCall(new Request.Builder().url(url).build());
        synchronized (this) {
            if (!queue.containsItem(item)) {
                throw new IOException("Canceled");
            }
            call = next;
        }
        Response response = next.execute();
        // A non-2xx response is closed here and becomes an IOException such as "HTTP 404 for
        // <url>". Callers close successful responses with try-with-resources.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response;
    }
}
