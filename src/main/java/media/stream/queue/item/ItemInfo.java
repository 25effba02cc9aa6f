/*
 * Holds one downloaded segment's Content-Type header, which is null when the response had none.
 */
package media.stream.queue.item;

/**
 * One downloaded segment.
 */
public class ItemInfo {

    private final String mimeType;

    public ItemInfo(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
