package app.billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Always posts, so the runnable runs after the caller's current work.
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * Runs at once when already on the main thread, else posts.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
