package app.model;

/**
 * A download, as stored in the downloads table.
 */
public class MediaItem {
    public String key;
    public String name;
    public String mimeType;
    public String filePath;
    /**
     * 10 paused, 11 queued, 12 running, 13 completed, 14 failed.
     */
    public int status;
    /**
     * The row id.
     */
    public long id;
    /**
     * The length in bytes that the server announced.
     */
    public long contentLength;
    /**
     * Bytes on disk.
     */
    public long downloadedLength;
    /**
     * Percent done.
     */
    public int progress;

    public boolean isStream() {
        return mimeType != null && mimeType.contains("mpegurl");
    }
}
