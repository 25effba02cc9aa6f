/*
 * Keeps the app's download list and runs two kinds of download. Plain files run one at a time
 * through DownloadTask: startTask runs one and queues the rest in pendingQueue, and a finish,
 * failure, pause or delete of the current item calls startNextTask. Stream items go to
 * QueueManager and are tracked in runningTasks and tasksByUrl; their progress, errors and
 * completion return through the QueueAdapter callbacks. State changes are written to the
 * "downloads" table, and listener calls are posted through ThreadUtils. The lists stay null until
 * ensureLoaded runs.
 */
package video.downloader.app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.billing.DatabaseHelper;
import app.billing.MediaUtils;
import app.billing.ThreadUtils;
import app.model.MediaItem;
import media.stream.queue.QueueAdapter;
import media.stream.queue.QueueListener;
import media.stream.queue.QueueManager;
import media.stream.queue.QueueSettings;
import media.stream.queue.item.QueueItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManager extends QueueAdapter {

    /**
     * Set only by init; getInstance returns null until init has been called.
     */
    public static DownloadManager instance;

    /**
     * Unfinished items, newest first. Null until ensureLoaded runs loadTasks.
     */
    public ArrayList<MediaItem> allTasks;
    /**
     * Items with status 13, newest completions first.
     */
    public ArrayList<MediaItem> completedTasks;
    /**
     * Non-stream items waiting for the single DownloadTask slot, oldest first.
     */
    public ArrayList<MediaItem> pendingQueue;
    /**
     * Stream items currently handed to QueueManager.
     */
    public ArrayList<MediaItem> runningTasks;
    /**
     * Set and cleared together with currentTask. A non-null currentTask means the file slot is
     * busy.
     */
    public MediaItem currentItem;
    public DownloadTask currentTask;
    public DownloadListener listener;
    public DatabaseHelper database;
    /**
     * Maps a stream item's url to its MediaItem, because QueueManager callbacks carry only the
     * key.
     */
    public HashMap<String, MediaItem> tasksByUrl;
    /**
     * Folder for new non-stream files, set by initDownloadDir.
     */
    public File downloadDir;
    public Context context;

    public DownloadManager(Context context) {
        this.context = context;

        database = DatabaseHelper.getInstance();
        tasksByUrl = new HashMap<>();
        pendingQueue = new ArrayList<>(1);
        runningTasks = new ArrayList<>(1);
    }


    public static DownloadManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new DownloadManager(context);
    }

    /**
     * Compares the url without regard to case, first against unfinished items and then completed
     * ones. Returns null when neither list holds it. Both lists must be loaded first.
     */
    public final MediaItem findTask(String url) {
        for (MediaItem item : allTasks) {
            if (item.key.equalsIgnoreCase(url)) {
                return item;
            }
        }
        for (MediaItem item : completedTasks) {
            if (item.key.equalsIgnoreCase(url)) {
                return item;
            }
        }
        return null;
    }

    public final void loadTasks() {
        allTasks = new ArrayList<>();
        completedTasks = new ArrayList<>();

        SQLiteDatabase db = database.getReadableDatabase();
        // Reads all rows, sorted by status and then by id, both descending.
        Cursor cursor = db.query("downloads", new String[]{"id", "name", "type", "url", "file_path", "length", "status"},
                null, null, null, null, "status desc, id desc");
        int nameIndex = cursor.getColumnIndex("name");
        int idIndex = cursor.getColumnIndex("id");
        int urlIndex = cursor.getColumnIndex("url");
        int pathIndex = cursor.getColumnIndex("file_path");
        int typeIndex = cursor.getColumnIndex("type");
        int lengthIndex = cursor.getColumnIndex("length");
        int statusIndex = cursor.getColumnIndex("status");

        while (cursor.moveToNext()) {
            int status = cursor.getInt(statusIndex);
            MediaItem item = new MediaItem();
            item.status = status;
            // The row id, used in every later update and delete.
            item.id = cursor.getLong(idIndex);
            item.name = cursor.getString(nameIndex);
            item.key = cursor.getString(urlIndex);
            item.mimeType = cursor.getString(typeIndex);
            item.filePath = cursor.getString(pathIndex);
            item.contentLength = cursor.getInt(lengthIndex);
            // Only non-stream items with a known length get progress from their partial file on
            // disk.
            if (item.contentLength > 0 && !item.isStream()) {
                File file = new File(item.filePath);
                if (file.exists()) {
                    item.downloadedLength = file.length();
                }
                if (item.downloadedLength > 0) {
                    // Example: 3000 bytes on disk of 12000 gives 3000 * 100.0 / 12000 = 25.
                    item.progress = (int) (item.downloadedLength * 100.0 / item.contentLength);
                }
            }
            // 13 is completed; every unfinished task comes back as paused (10)
            if (item.status != 13) {
                item.status = 10;
                // addToAllTasks inserts at the front, so allTasks ends up in the reverse of the
                // query order, while completedTasks keeps the query order.
                addToAllTasks(item);
            } else {
                completedTasks.add(item);
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Counts only the file-download slot; streams in runningTasks are not included.
     */
    public final boolean isTaskRunning() {
        return currentTask != null;
    }

    public void enqueue(final MediaItem item) {
        ensureLoaded();

        // A url already present in either list is dropped without notice, even when that earlier
        // download has completed.
        if (findTask(item.key) != null) {
            return;
        }

        if (TextUtils.isEmpty(item.name)) {
            item.name = Uri.parse(item.key).getLastPathSegment();
            if (item.name == null) {
                item.name = "file" + System.currentTimeMillis();
            }
        }

        ContentValues cv = new ContentValues();
        // Status 11 is set in memory only; cv carries no status column.
        item.status = 11;
        cv.put("name", item.name);
        cv.put("url", item.key);
        cv.put("type", item.mimeType);
        cv.put("length", item.contentLength);
        if (!item.isStream()) {
            String ext = MediaUtils.getExtension(item.key);
            if (ext == null) {
                // A url with no extension gets "mp4".
                ext = "mp4";
            }
            File file = new File(downloadDir, MediaUtils.sanitizeFileName(item.name) + "." + ext);
            if (file.exists()) {
                // When name.ext already exists, the current time in milliseconds is added before
                // the dot, e.g. clip<millis>.mp4.
                file = new File(downloadDir, MediaUtils.sanitizeFileName(item.name) + System.currentTimeMillis() + "." + ext);
            }
            item.filePath = file.getAbsolutePath();
            cv.put("file_path", item.filePath);

            // The new row id is kept in item.id. Streams store no file_path.
            item.id = database.insert("downloads", cv);
        } else {
            item.id = database.insert("downloads", cv);
        }

        // The row is inserted first. Adding to allTasks and starting happen later, in the runnable
        // posted through ThreadUtils.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                addToAllTasks(item);
                start(item);
            }
        });
    }

    /**
     * Takes the oldest pending item. When none is left, the listener is told only if no streams
     * are running either.
     */
    public final synchronized void startNextTask() {
        if (!pendingQueue.isEmpty()) {
            synchronized (pendingQueue) {
                MediaItem item = pendingQueue.remove(0);
                startTask(item);
            }
        } else {
            notifyIfEmpty();
        }
    }

    /**
     * Writes status 10 to the row, then stops the item by kind. A stream is stopped in
     * QueueManager. The running file download is cancelled and the slot passed on. A waiting file
     * item is just taken out of pendingQueue.
     */
    public void pause(final MediaItem item) {
        item.status = 10;
        database.execute("update downloads set status=? where id=?", String.valueOf(10), String.valueOf(item.id));
        if (item.isStream()) {
            QueueManager.getInstance().stop(item.key);
            if (runningTasks.remove(item)) {
                notifyIfEmpty();
            }
        } else {
            if (currentItem == item) {
                // cancel only sets a flag, and the task stops after its next chunk. Clearing both
                // fields at once frees the slot for startNextTask.
                currentTask.cancel();
                currentTask = null;
                currentItem = null;
                startNextTask();
            } else {
                pendingQueue.remove(item);
            }
        }
        if (listener != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // listener is checked again inside the runnable, because setListener may have
                    // cleared it before the runnable runs.
                    if (listener != null) {
                        listener.onDownloadPaused(item);
                    }
                }
            });
        }
    }

    /**
     * Cancels the download if it is the current one, removes the row, and for streams also the
     * QueueManager entry. Then it deletes the file and drops the item from the list its status
     * puts it in.
     */
    public void delete(final MediaItem item) {
        if (currentItem == item) {
            currentTask.cancel();
            currentTask = null;
            currentItem = null;
            startNextTask();
        }
        database.delete("downloads", "id=?", String.valueOf(item.id));
        if (item.isStream()) {
            if (runningTasks.remove(item)) {
                notifyIfEmpty();
            }
            // The callbacks from the removal are ignored.
            QueueManager.getInstance().remove(item.key, new QueueListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onStart() {
                }
            });
        }
        if (item.filePath != null) {
            // The result of File.delete is ignored, so a missing file is not an error.
            new File(item.filePath).delete();
        }
        // Items with status 13 live in completedTasks; any other item may sit in allTasks and
        // pendingQueue.
        if (item.status == 13) {
            completedTasks.remove(item);
        } else {
            allTasks.remove(item);
            pendingQueue.remove(item);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * A stream goes straight to QueueManager and counts as started (12) at once. A file item goes
     * through startTask, which may queue it.
     */
    public void start(final MediaItem item) {
        if (item.isStream()) {
            item.status = 12;

            if (listener != null) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadStart(item);
                    }
                });
            }

            runningTasks.add(item);
            QueueManager.getInstance().start(item.key);
        } else {
            startTask(item);
        }
    }

    /**
     * Synchronized on this, like startNextTask, so two callers cannot both find the slot free.
     * Only one file download runs at a time; a busy slot appends the item to pendingQueue.
     */
    public final synchronized void startTask(final MediaItem item) {
        if (isTaskRunning()) {
            pendingQueue.add(item);
        } else {
            currentItem = item;
            // item.filePath must be set here; enqueue sets it for every non-stream item.
            currentTask = new DownloadTask(item.key, new File(item.filePath));
            currentTask.setCallback(new DownloadTask.Callback() {

                @Override
                public void onProgress(int percent) {
                    // Apart from onStart, these callbacks run on the OkHttp response thread.
                    // Fields are updated there, and only the listener calls are posted.
                    item.progress = percent;
                    if (listener != null) {
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadProgress(item);
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    // The failed item stays in allTasks with status 14 and its slot is released.
                    item.status = 14;
                    currentTask = null;
                    currentItem = null;
                    if (listener != null) {
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadFailed(item);
                            }
                        });
                    }
                    // The next queued file starts even after a failure.
                    startNextTask();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete() {
                    currentTask = null;
                    currentItem = null;
                    item.status = 13;
                    // Writes status 13 to the row, together with the type and length when known.
                    updateTaskRecord(item);
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list move runs later, in the posted runnable, so startNextTask
                            // below may already have started the next item.
                            allTasks.remove(item);
                            completedTasks.add(0, item);
                            if (listener != null) {
                                listener.onDownloadCompleted(item);
                            }
                        }
                    });
                    startNextTask();
                }

                @Override
                public void onStart() {
                    item.status = 12;
                    if (listener != null) {
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadStart(item);
                            }
                        });
                    }
                }
            });
            currentTask.start();
        }
    }

    @Override
    public void onError(QueueItem queueItem, Throwable error) {
        // Called by QueueManager for a stream. The item is found through tasksByUrl, so
        // addToAllTasks must have registered it.
        final MediaItem item = tasksByUrl.get(queueItem.getKey());
        item.status = 14;
        database.execute("update downloads set status=? where id=?",
                String.valueOf(16), String.valueOf(item.id));
        if (listener != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(item);
                }
            });
        }
    }

    @Override
    public void onProgress(QueueItem queueItem, long bytes, int position, int total) {
        super.onProgress(queueItem, bytes, position, total);
        final MediaItem item = tasksByUrl.get(queueItem.getKey());
        if (bytes > 0) {
            // For streams, each segment's bytes are added to item.contentLength.
            item.contentLength += bytes;
        }
        int progress = item.progress;
        // The fraction is truncated to a whole percent, e.g. 0.456 gives 45. The listener hears
        // only when that whole number changes.
        int newProgress = (int) (queueItem.getProgress() * 100);
        if (progress != newProgress) {
            item.progress = newProgress;
            if (listener != null) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadProgress(item);
                    }
                });
            }
        }
    }

    @Override
    public void onCancel(QueueItem queueItem) {
        super.onCancel(queueItem);
    }

    @Override
    public void onComplete(QueueItem queueItem) {
        final MediaItem item = tasksByUrl.get(queueItem.getKey());
        item.progress = 100;
        // The final size and path come from the queue result and replace the summed segment bytes.
        item.contentLength = queueItem.getResult().getSize();
        item.filePath = queueItem.getResult().getPath();
        item.status = 13;
        database.execute("update downloads set file_path=?,status=?,length=? where id=?",
                queueItem.getResult().getPath(), String.valueOf(13),
                String.valueOf(item.contentLength), String.valueOf(item.id));
        // The mime type is taken from the first info entry, and only when there is one.
        if (queueItem.getResult().getInfos().size() > 0) {
            String mimeType = queueItem.getResult().getInfos().get(0).getMimeType();
            if (mimeType != null) {
                database.execute("update downloads set type=? where id=?", mimeType, String.valueOf(item.id));
                item.mimeType = mimeType;
            }
        }
        // After removal, later callbacks for this key can no longer find the item.
        tasksByUrl.remove(item.key);

        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                allTasks.remove(item);
                completedTasks.add(0, item);
                if (listener != null) {
                    listener.onDownloadCompleted(item);
                }
                // onTaskEmpty can fire only if the item was still in runningTasks.
                if (runningTasks.remove(item)) {
                    notifyIfEmpty();
                }
            }
        });
    }

    /**
     * Newest first. Only streams go into tasksByUrl, since only QueueManager callbacks look items
     * up by key.
     */
    public final void addToAllTasks(MediaItem item) {
        allTasks.add(0, item);
        if (item.isStream()) {
            tasksByUrl.put(item.key, item);
        }
    }

    /**
     * Fires only when no file item waits and no stream runs; a running DownloadTask is not
     * checked.
     */
    public final void notifyIfEmpty() {
        if (listener != null && pendingQueue.isEmpty() && runningTasks.isEmpty()) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskEmpty();
                }
            });
        }
    }

    /**
     * Double-checked load. The first caller loads the lists, sets the folder and registers this
     * manager for queue callbacks; later calls return at once.
     */
    public final void ensureLoaded() {
        if (allTasks == null) {
            synchronized (this) {
                if (allTasks == null) {
                    loadTasks();
                    initDownloadDir();
                    QueueManager.getInstance().register(this);
                }
            }
        }
    }

    /**
     * Takes the current folder from MediaUtils and passes it to QueueSettings when it changed. A
     * null folder keeps the old one. Returns whether any folder is set.
     */
    public boolean initDownloadDir() {
        File newDir = MediaUtils.getDownloadDir(context);
        if ((downloadDir == null || !downloadDir.equals(newDir)) && newDir != null) {
            QueueSettings.get(context).setDirectory(newDir.getAbsolutePath());
            this.downloadDir = newDir;
        }
        return downloadDir != null;
    }

    /**
     * Type and length are written only when known, so an unknown value keeps the stored one.
     * Status is always written.
     */
    public final void updateTaskRecord(MediaItem item) {
        ContentValues values = new ContentValues();
        if (item.mimeType != null) {
            values.put("type", item.mimeType);
        }
        if (item.contentLength > 0) {
            values.put("length", item.contentLength);
        }
        values.put("status", item.status);
        database.update("downloads", item.id, values);
    }

    @NonNull
    public List<MediaItem> getAllTasks() {
        // Returns the live list, so callers see later changes made by the manager.
        ensureLoaded();
        return allTasks;
    }

    @NonNull
    public List<MediaItem> getCompletedTasks() {
        ensureLoaded();
        return completedTasks;
    }

}
