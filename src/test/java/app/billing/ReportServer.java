package app.billing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.media.AppPrefs;

/**
 * The app's report server on 127.0.0.1: the "apiUrl" preference points at it, and it keeps each
 * report's JSON.
 */
public class ReportServer implements AutoCloseable {
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public ReportServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        AppPrefs.getPreferences().edit()
                .putString("apiUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    /** The next report, or null when none comes within the time. */
    public JSONObject next(long millis) throws Exception {
        String report = reports.poll(millis, MILLISECONDS);
        return report == null ? null : new JSONObject(report);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
