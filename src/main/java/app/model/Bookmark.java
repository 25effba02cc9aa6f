package app.model;

public class Bookmark {
    /**
     * The bookmark's row id: BookmarkManager keys the last-open time by it.
     */
    public int sortOrder;
    public String title;
    public String url;

    public Bookmark(int sortOrder, String title, String url) {
        this.sortOrder = sortOrder;
        this.title = title;
        this.url = url;
    }
}
