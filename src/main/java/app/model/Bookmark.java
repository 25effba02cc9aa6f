package app.model;

public class Bookmark {
    /**
     * The bookmark's row id: BookmarkManager keys the last-open time by it.
     */
    public int id;
    public String title;
    public String url;

    public Bookmark(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }
}
