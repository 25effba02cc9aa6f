package app.billing;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.model.MediaItem;

public class MediaUtils {

    /**
     * The last path segment of the URL without its query, or null.
     */
    private static String lastSegment(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        String name = path.substring(slash + 1);
        return name.isEmpty() ? null : name;
    }

    /**
     * The lower-case extension of the URL's file name, e.g. "mp4" for ".../clip.MP4?x=1", or null.
     */
    public static String getExtension(String url) {
        String name = lastSegment(url);
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase();
    }

    /**
     * The URL's file name without its extension, e.g. "clip" for ".../clip.mp4".
     */
    public static String getFileName(String url) {
        String name = lastSegment(url);
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String sanitizeFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
    }

    /**
     * The public download folder when storage permission is granted, else the app's own folder;
     * null when neither can be made.
     */
    public static File getDownloadDir(Context context) {
        File dir = null;
        if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    context.getString(R.string.app_name));
        }
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) dir = new File(context.getFilesDir(), "downloads");
        }
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static void openMedia(Activity activity, MediaItem item) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(item.filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, item.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_viewer, Toast.LENGTH_SHORT).show();
        }
    }
}
