package media.stream.queue;

import android.content.Context;

/**
 * Where streams are written, kept in memory for the process.
 */
public class QueueSettings {

    private static final QueueSettings INSTANCE = new QueueSettings();

    private volatile String directory;

    public static QueueSettings get(Context context) {
        return INSTANCE;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }
}
