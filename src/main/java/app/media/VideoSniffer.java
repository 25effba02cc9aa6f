/*
 * Sets up a WebView for browsing and, while AppPrefs reports acceptance, probes loaded resources
 * in the background, passing those whose content type marks video, an mpegurl playlist or audio to
 * a PageListener. Page starts, finishes and titles go to the same listener, and a ProgressBar
 * tracks loading. The callbacks share seenUrls, which is cleared at each page start, and
 * requestHistoryClear sets a flag that the next finished page consumes.
 */
package app.media;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.billing.MediaUtils;
import app.model.StreamSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

public class VideoSniffer {
    public WebView webView;
    public ProgressBar progressBar;
    public PageListener listener;
    public HashSet<String> seenUrls;
    public boolean clearHistoryPending;

    public VideoSniffer(WebView webView, ProgressBar progressBar) {
        this.webView = webView;
        this.progressBar = progressBar;
        this.seenUrls = new HashSet<>();
        // setupWebView is final, so calling it from the constructor cannot reach a subclass
        // override.
        setupWebView();
    }

    public void requestHistoryClear() {
        clearHistoryPending = true;
    }

    public final void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later, media does not start playing without a user gesture.
            settings.setMediaPlaybackRequiresUserGesture(true);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for every resource the page loads; nothing is probed until acceptance is
                // set, and URLs containing youtube.com are always skipped.
                if (AppPrefs.isAccepted() && ! url.contains("youtube.com")) {
                    try {
                        // The extension test is a substring check against the pipe-joined text, so
                        // an extension is skipped if it appears anywhere in it: "mp4" does not
                        // appear and is probed, and a null extension is never probed.
                        String ext = MediaUtils.getExtension(url);

                        // skip page assets, probe only resources that may be media
                        if (ext != null && !"html|js|css|json|svg|woff2|jpg|php|jsp|apkjpeg|png|gif|bmp|webp|ts|ico".contains(ext)) {
                            // A URL enters seenUrls, as loaded, only after a successful match, so
                            // it may be probed again until then but is reported once.
                            if (!seenUrls.contains(url)) {
                                // origin starts as the loaded URL, and fetchMediaInfo may replace
                                // it with a redirect target or the final URL.
                                final StreamSource source = new StreamSource();
                                source.description = MediaUtils.getFileName(url);
                                source.origin = url;

                                // The callback runs on the main thread after the background
                                // request finishes. At that point source.mimeType holds the content
                                // type, or null.
                                fetchMediaInfo(source, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (source.mimeType != null) {
                                            // Lowercased first so that a type such as "Video/MP4"
                                            // still matches the checks below.
                                            source.mimeType = source.mimeType.toLowerCase();

                                            // Accepts video types and playlist types containing
                                            // mpegurl, such as application/x-mpegurl, but rejects
                                            // any type containing mp2t: "video/mp2t" fails here
                                            // and again at the audio test, so it is not reported.
                                            boolean supported = (source.mimeType.startsWith("video/") ||
                                                    source.mimeType.contains("mpegurl")) && !source.mimeType.contains("mp2t");
                                            if (!supported) {
                                                supported = source.mimeType.startsWith("audio");
                                            }

                                            // seenUrls is keyed by the URL the page loaded, not by
                                            // source.origin, so when a second probe of that URL
                                            // finishes, add returns false and nothing is reported.
                                            if (supported && seenUrls.add(url)) {
                                                if (listener != null) {
                                                    listener.onVideo(source);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is consumed by the next finished load, so history is cleared once,
                // after that page has loaded rather than when the clear was requested.
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    webView.clearHistory();
                }

                if (listener != null) {
                    listener.onPageFinished();
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset per page so that media reported on an earlier page can be reported again.
                seenUrls.clear();

                if (listener != null) listener.onPageStart(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading non-HTTP schemes such as mailto:,
                // while https also starts with http and loads normally.
                return !url.startsWith("http");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar appears at the first progress below 100 while it is hidden, and at 100
                // it hides and resets to 0 for the next load.
                if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                    progressBar.setProgress(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }
        });
    }

    /**
     * doInBackground runs the request off the main thread and writes its results into source, and
     * onPostExecute then runs the callback on the main thread whether the request succeeded or
     * not.
     */
    public final void fetchMediaInfo(final StreamSource source, final Runnable callback) {
        new AsyncTask<String, Integer, Integer>() {

            @Override
            public Integer doInBackground(String... strings) {
                HttpURLConnection conn = null;

                try {
                    URL url = new URL(source.origin);
                    conn = (HttpURLConnection) url.openConnection();
                    // A connect or read that takes longer than 6 seconds throws an IOException,
                    // and the task then returns -1.
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(6000);
                    conn.connect();

                    String contentType = conn.getContentType();
                    // A Location header is present when the connection returned a redirect without
                    // following it, and that target becomes origin; otherwise getURL gives the URL
                    // after any redirects the connection followed.
                    String redirectUrl = conn.getHeaderField("Location");

                    if (redirectUrl == null) {
                        source.origin = conn.getURL().toExternalForm();
                    } else {
                        source.origin = redirectUrl;
                    }

                    source.mimeType = contentType;
                    source.size = conn.getContentLength();

                    // no content type reported: guess from the path
                    if (source.mimeType == null) {
                        String path = source.origin;

                        int p = path.indexOf('?');
                        if (p > 0) {
                            path = path.substring(0, p);
                        }

                        // Only .mp4 is recognized. Any other path keeps a null type, and the
                        // callback reports nothing.
                        if (path.endsWith(".mp4")) {
                            source.mimeType = "video/mp4";
                        }
                    }

                    return 1;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }

                return -1;
            }

            @Override
            public void onPostExecute(Integer n) {
                // On the IOException path, fields not yet reached keep their earlier values, and
                // the callback decides from mimeType alone.
                callback.run();
                super.onPostExecute(n);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public interface PageListener {
        void onVideo(StreamSource source);
        void onReceivedTitle(String title);
        void onPageStart(String url);
        void onPageFinished();
    }
}
