/*
 * Static wrapper over the default SharedPreferences that stores an acceptance flag, a counter and
 * an id; init must run before the counter methods, setId or setAccepted are used.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {
    public static boolean accepted;
    public static SharedPreferences prefs;

    public static boolean isAccepted() {
        return accepted;
    }

    public static void addCount(int i) {
        final int c = getCount();
        int s = c + i;
        // Clamps at zero: a count of 3 with addCount(-5) stores 0, and a sum that wraps below zero
        // on overflow also stores 0.
        if (s < 0) s = 0;
        prefs.edit().putInt("c", s).commit();
    }

    public static int getCount() {
        return prefs.getInt("c", 0);
    }

    public static long getId() {
        return prefs == null ? 0 : prefs.getLong("id", 0);
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        accepted = prefs.getBoolean("accept", false);
    }

    public static void setAccepted(boolean value) {
        // Writes only on a change, and the static field caches the value that isAccepted returns.
        if (accepted != value) {
            accepted = value;
            prefs.edit().putBoolean("accept", value).commit();
        }
    }

    public static void setId(long id) {
        prefs.edit().putLong("id", id).commit();
    }
}
