/*
 * Tracks one queued stream by its key, which both getKey and getId return. It also holds a
 * progress fraction and a Result, both set by QueueManager on its download thread. Both fields are
 * volatile, so other threads read the latest values without locking.
 */
package media.stream.queue.item;

import java.util.List;

/**
 * A stream in the queue, known by its playlist URL.
 */
public class QueueItem {

    private final String key;
    private volatile float progress;
    private volatile Result result;

    public QueueItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getId() {
        return key;
    }

    /**
     * Segments done over all segments, from 0 to 1.
     */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Holds the output file's absolute path, its length read after writing, and one ItemInfo per
     * segment in download order. The list is kept as given.
     */
    public static class Result {

        private final String path;
        private final long size;
        private final List<ItemInfo> infos;

        public Result(String path, long size, List<ItemInfo> infos) {
            this.path = path;
            this.size = size;
            this.infos = infos;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        public List<ItemInfo> getInfos() {
            return infos;
        }
    }
}
