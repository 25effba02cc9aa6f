package app.billing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.media.AppPrefs;
import billing.core.BillingResult;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void reportsGoOnlyToTheSetServerAndUnreadablePurchasesAreReported() throws Exception {
        boolean[] sent = {true};
        ApiRequest.create("test").send(ok -> sent[0] = ok);
        assertFalse(sent[0]);

        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AppPrefs.getPreferences().edit()
                    .putString("apiUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            // A purchase without a product id.
            BillingManager.getInstance().a(new BillingResult(0, ""),
                    Collections.singletonList(new Purchase("{\"purchaseState\":1}")));
            JSONObject report = new JSONObject(reports.poll(10, SECONDS));
            assertEquals("exception", report.getString("event"));
            assertEquals("onPurchasesUpdated", report.getString("method"));
        } finally {
            server.stop(0);
        }
    }
}
