/*
 * Stores bookmarks in the bookmark table through the shared DatabaseHelper, keeping URLs unique
 * and listing them most recently opened first. Adding or removing a bookmark notifies one optional
 * listener; updating the open time does not, though it changes the list order.
 */
package app.media;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing.DatabaseHelper;
import app.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkManager {
    public static BookmarkManager instance;
    public DatabaseHelper dbHelper;
    public BookmarkListener listener;

    public BookmarkManager() {
        dbHelper = DatabaseHelper.getInstance();
    }

    public static BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager();
        }

        return instance;
    }

    public void addBookmark(Bookmark bookmark) {
        // An already bookmarked URL is ignored, so the listener is not notified for a duplicate.
        if (isBookmarked(bookmark.url)) return;

        String sql = "insert into bookmark (url,name) values (?,?)";
        // The bookmark's title goes into the name column.
        dbHelper.execute(sql, bookmark.url, bookmark.title);

        if (listener != null) {
            listener.onBookmarkChanged();
        }
    }

    public boolean isBookmarked(String url) {
        // The query selects the constant 1 for a matching row, so a result of 1 is taken to mean
        // the URL is stored.
        return dbHelper.queryInt("select 1 from bookmark where url=?", url) == 1;
    }

    public List<Bookmark> getBookmarks() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.query("bookmark", new String[] {"id","name","url"},  null, null, null, null, "last_open_time desc");
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        int nameIndex = cursor.getColumnIndex("name");
        int idIndex = cursor.getColumnIndex("id");
        int urlIndex = cursor.getColumnIndex("url");

        while (cursor.moveToNext()) {
            bookmarks.add(
                    new Bookmark(cursor.getInt(idIndex), cursor.getString(nameIndex), cursor.getString(urlIndex)));
        }

        // Both the cursor and the database are closed only after every row has been copied into
        // the list.
        cursor.close();
        db.close();
        return bookmarks;
    }

    public void updateLastOpenTime(int id) {
        String sql = "update bookmark set last_open_time=? where id=?";
        // Milliseconds since the epoch are stored as text, and getBookmarks sorts on this column
        // in descending order.
        dbHelper.execute(sql, Long.toString(System.currentTimeMillis()), String.valueOf(id));
    }

    public void removeBookmark(int id) {
        dbHelper.delete("bookmark", "id=?", Integer.toString(id));

        // Notifies even when no row had that id.
        if (listener != null) {
            listener.onBookmarkChanged();
        }
    }

    public void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    public interface BookmarkListener {
        void onBookmarkChanged();
    }
}
