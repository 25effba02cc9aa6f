package app.billing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.media.AppPrefs;
import billing.core.ConsumeParams;
import d.a.a.a.b;
import d.a.a.a.c_2;
import d.a.a.a.i;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final List<String> events = new ArrayList<>();
    private final BillingManager.PurchaseListener listener = new BillingManager.PurchaseListener() {
        public void onPurchased(String orderId, String purchaseToken, String sku) {
            events.add("purchased " + orderId + " " + sku);
        }

        public void onCancelled() {
            events.add("cancelled");
        }

        public void onError(int responseCode, String errorMsg) {
            events.add("error " + responseCode + " " + errorMsg);
        }
    };
    private Application app;
    private Activity activity;
    private BillingManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        BillingManager.init(app);
        manager = BillingManager.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        c_2.setProducts(new SkuDetails("plan2", "$1.99"));
    }

    private void connectAndLoad() {
        manager.connect((ok, code, msg) -> manager.loadSkuDetails((loaded, c, m) -> events.add("loaded " + loaded)));
        idle();
    }

    private void broadcast(int code, String... purchases) {
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
            .putExtra("RESPONSE_CODE", code)
            .putExtra("DEBUG_MESSAGE", "boom")
            .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(purchases))));
    }

    private static String purchase(String sku, String token) {
        return "{\"orderId\":\"o-" + token + "\",\"purchaseState\":1,\"purchaseToken\":\"" + token
            + "\",\"productIds\":[\"" + sku + "\"]}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastPurchasesAreConsumedOrAcknowledged() {
        manager.billingClient = new c_2(app, manager) {
            @Override
            public void a(d.a.a.a.a params, b responseListener) {
                events.add("ack " + params.purchaseToken);
                super.a(params, responseListener);
            }

            @Override
            public void b(ConsumeParams params, i responseListener) {
                events.add("consume " + params.getPurchaseToken());
                super.b(params, responseListener);
            }
        };
        connectAndLoad();
        assertEquals("$1.99", manager.getSkuDetails().get(0).b());
        // the broadcasts and the end of the stand-in's flow reach the main looper in this order
        broadcast(0, purchase("plan2", "t1"));
        manager.purchaseItem(activity, "plan2", listener);
        broadcast(0, purchase("monthly", "t2"));
        idle();
        assertEquals(Arrays.asList("loaded true", "consume t1", "purchased o-t1 plan2", "ack t2"), events);
    }

    @Test
    public void failedFlowsAreReported() throws Exception {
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
            connectAndLoad();
            manager.purchaseItem(activity, "plan2", listener);
            idle();
            broadcast(6);
            manager.purchaseItem(activity, "plan2", listener);
            idle();
            manager.purchaseItem(activity, "plan4", listener);
            assertEquals(Arrays.asList("loaded true", "cancelled", "error 6 boom",
                "error -2 " + activity.getString(R.string.item_unavailable)), events);

            Map<String, JSONObject> byItem = new HashMap<>();
            for (int n = 0; n < 2; n++) {
                JSONObject report = new JSONObject(reports.poll(10, SECONDS));
                byItem.put(report.getString("item"), report);
            }
            assertEquals("failed", byItem.get("plan2").getString("status"));
            assertEquals(6, byItem.get("plan2").getInt("code"));
            assertEquals("boom", byItem.get("plan2").getString("msg"));
            assertEquals("no item", byItem.get("plan4").getString("msg"));
        } finally {
            server.stop(0);
        }
    }
}
