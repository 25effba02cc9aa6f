/*
 * Holds one SQLiteOpenHelper for media.db, created by init and reached through getInstance, which
 * returns null before init runs. onCreate builds the bookmark and downloads tables on first open.
 * The query and change methods are synchronized on the helper, so calls from different threads run
 * one at a time.
 */
package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: bookmarks and downloads. Every call takes its values as parameters.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, "media.db", null, 1);
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new DatabaseHelper(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table bookmark (id integer primary key autoincrement, url text, name text,"
                + " last_open_time integer default 0)");
        db.execSQL("create table downloads (id integer primary key autoincrement, name text, type text,"
                + " url text, file_path text, length integer, status integer default 0)");
    }

    /**
     * Nothing happens on a version change, so raising the version passed to the constructor leaves
     * existing tables untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void execute(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }

    /**
     * The first column of the first row, or 0 when there is no row.
     */
    public synchronized int queryInt(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // For example "select count(*) from downloads" over three rows yields 3; an empty
            // result yields 0, which cannot be told apart from a stored 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public synchronized long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    public synchronized int update(String table, long id, ContentValues values) {
        return getWritableDatabase().update(table, values, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * A null where clause deletes every row in the table; the return value is the number of rows
     * removed.
     */
    public synchronized int delete(String table, String where, String... args) {
        return getWritableDatabase().delete(table, where, args);
    }
}
