package app.model;

/**
 * A media resource found on a page.
 */
public class StreamSource {
    public String description;
    public String origin;
    /**
     * The content type that the server reported.
     */
    public String mimeType;
    public long size;

    /**
     * An HLS playlist.
     */
    public boolean isStream() {
        return mimeType != null && mimeType.contains("mpegurl");
    }
}
