/*
 * Downloads one url into one file with OkHttp, resuming from the bytes already in the file. start
 * reports onStart at once, then sends the request without blocking. The response callback writes
 * the body, reports whole-percent progress and ends with onComplete or onFailure. cancel sets a
 * volatile flag that the copy loop checks after each chunk; a cancelled run skips both results and
 * calls onCancel after closing its streams. setCallback must come before start.
 */
package video.downloader.app.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask {
    /**
     * volatile because cancel is called from a different thread than the one copying the body.
     */
    public volatile boolean cancelled;

    public String url;
    public File file;
    public Callback callback;

    public DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void cancel() {
        cancelled = true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onProgress(int percent);

        void onFailure();

        void onCancel();

        void onComplete();

        void onStart();
    }

    public void start() {
        // onStart runs on the caller's thread before any network work begins.
        callback.onStart();

        Request.Builder builder = new Request.Builder().url(url);
        if (file.length() > 0) {
            // With 5000 bytes already saved, the header is "bytes=5000-".
            builder.header("range", String.format("bytes=%d-", file.length()));
        }
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors report failure without checking the cancel flag.
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                RandomAccessFile randomAccess = null;
                byte[] bytes = new byte[4096];
                try {
                    // An error status fails the download, so its page never reaches the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    if (!file.exists()) {
                        // Creates any missing parent folders and an empty file.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }

                    randomAccess = new RandomAccessFile(file, "rw");
                    // Writes append after the existing bytes when the server answers the range
                    // (206). Any other answer holds the whole file, which replaces them.
                    if (response.code() != 206) {
                        randomAccess.setLength(0);
                    }
                    // After setLength(0) the file length is 0, so this seeks to the start.
                    randomAccess.seek(file.length());

                    inputStream = response.body().byteStream();
                    // total counts bytes already on disk plus bytes read. max adds this response's
                    // content length to the bytes on disk. Fresh file, max 8000, after 2000 bytes: 25.
                    // With no known length (-1) no percent is reported.
                    long total = file.length();
                    long length = response.body().contentLength();
                    long max = total + length;
                    int len, lastProgress = -1;
                    while ((len = inputStream.read(bytes)) != -1) {
                        randomAccess.write(bytes, 0, len);

                        total += len;
                        int progress = (int) (total * 1.f / max * 100);
                        // Fires only when the whole percent changes, so each percent value is
                        // reported once.
                        if (length >= 0 && lastProgress != progress) {
                            lastProgress = progress;
                            callback.onProgress(progress);
                        }
                        // Checked after the chunk is written, so up to 4096 more bytes reach the
                        // file after cancel.
                        if (cancelled) {
                            break;
                        }
                    }
                    if (!cancelled) {
                        callback.onComplete();
                    }
                } catch (Exception throwable) {
                    // Errors after a cancel are not reported as failures; onCancel in the finally
                    // block covers that case.
                    if (!cancelled) {
                        callback.onFailure();
                    }
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (randomAccess != null) {
                        try {
                            randomAccess.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Closing the response releases the connection whether or not the body was
                    // read to the end.
                    response.close();
                    if (cancelled) {
                        callback.onCancel();
                    }
                }
            }
        });
    }

}
