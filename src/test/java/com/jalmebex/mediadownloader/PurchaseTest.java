/*
 * Exercises the purchase dialog with a billing client subclass placed in the BillingManager
 * singleton and a ReportServer that receives the app's reports as JSON. Purchase results arrive as
 * PURCHASES_UPDATED broadcasts carrying a response code, a debug message and a list of purchase
 * JSON. The tests then click a plan and check the coins in AppPrefs, the done callback, the
 * dialogs and toasts, and the next report. setUp dismisses the startup dialog, swaps the client
 * and sets prices for three products; tearDown closes the server.
 */
package com.jalmebex.mediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.jalmebex.mediadownloader.activity.MainActivity;
import com.jalmebex.mediadownloader.dialog.PurchaseDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.billing.BillingManager;
import app.billing.ReportServer;
import app.media.AppPrefs;
import app.media.BookmarkManager;
import billing.core.BillingResult;
import billing.core.ConsumeParams;
import d.a.a.a.c_2;
import d.a.a.a.e_2;
import d.a.a.a.i;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Records acknowledge and consume calls as "ack token" and "consume token", in call order.
     */
    private final List<String> client = new ArrayList<>();
    private ReportServer server;
    private MainActivity activity;
    private BillingManager manager;
    /**
     * Set only by the completion callback passed to PurchaseDialog.
     */
    private boolean done;

    @Before
    public void setUp() throws Exception {
        BookmarkManager.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dismissed, the startup dialog no longer counts as showing in click().
        ShadowDialog.getLatestDialog().dismiss();
        server = new ReportServer();
        manager = BillingManager.getInstance();
        // Both overrides record the token before delegating to super, so the real flow still runs.
        manager.billingClient = new c_2(activity.getApplication(), manager) {
            public void a(d.a.a.a.a params, d.a.a.a.b listener) {
                client.add("ack " + params.purchaseToken);
                super.a(params, listener);
            }

            public void b(ConsumeParams params, i listener) {
                client.add("consume " + params.getPurchaseToken());
                super.b(params, listener);
            }
        };
        // Only plans 1 to 3 get prices; plan4 keeps its string label and is treated as
        // unavailable.
        c_2.setProducts(new SkuDetails("plan1", "$0.99"), new SkuDetails("plan2", "$1.99"),
                new SkuDetails("plan3", "$2.99"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private View open() {
        PurchaseDialog.newInstance(() -> done = true).show(activity.getSupportFragmentManager(), "purchaseDialog");
        idle();
        return ((PurchaseDialog) activity.getSupportFragmentManager().findFragmentByTag("purchaseDialog")).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a plan and gives the message of the app's failure dialog, if one shows. */
    private String click(View dialog, int plan) {
        dialog.findViewById(plan).performClick();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Gives null when the latest dialog is not an appcompat AlertDialog or is no longer
        // showing; the platform AlertDialog from Play services counts as no message.
        return shown instanceof AlertDialog && shown.isShowing() ? text(shown.getWindow().getDecorView(), android.R.id.message) : null;
    }

    /**
     * DEBUG_MESSAGE is always "boom", so a failure message of "boom" comes straight from the
     * broadcast.
     */
    private void broadcast(int code, String... purchases) {
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", code)
                .putExtra("DEBUG_MESSAGE", "boom")
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(purchases))));
    }

    /**
     * For example, purchase("plan3", "t1") has order id "o-t1", token "t1" and purchaseState 1.
     */
    private static String purchase(String sku, String token) {
        return "{\"orderId\":\"o-" + token + "\",\"purchaseState\":1,\"purchaseToken\":\"" + token
                + "\",\"productIds\":[\"" + sku + "\"]}";
    }

    private JSONObject report() throws Exception {
        // Blocks in next() with 10000 as its wait limit.
        return server.next(10000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogShowsPricesAndAPurchaseAddsCoins() throws Exception {
        View dialog = open();
        // A mask behind the dialog is shown while it is open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingView).getVisibility());
        assertEquals("$0.99", text(dialog, R.id.plan1));
        assertEquals("$2.99", text(dialog, R.id.plan3));
        assertEquals(activity.getString(R.string.plan4), text(dialog, R.id.plan4));

        // The store's broadcast reaches the app before the stand-in's flow ends.
        broadcast(0, purchase("plan3", "t1"));
        click(dialog, R.id.plan3);
        // Buying plan3 adds 20 coins to a starting count of 0.
        assertEquals(20, AppPrefs.getCount());
        assertTrue(done);
        // The dialog closes itself and the mask hides again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("purchaseDialog"));
        assertEquals(View.GONE, activity.findViewById(R.id.mask).getVisibility());
        JSONObject report = report();
        assertEquals("purchase", report.getString("name"));
        assertEquals("o-t1", report.getString("order_id"));
        assertEquals("plan3", report.getString("sku"));

        // One purchase is already acknowledged and one is not, so only t3 is acknowledged. The
        // client log is therefore consume t1, from the coin purchase, followed by ack t3.
        broadcast(0, purchase("yearly", "t2").replace("}", ",\"acknowledged\":true}"));
        broadcast(0, purchase("monthly", "t3"));
        idle();
        assertEquals(Arrays.asList("consume t1", "ack t3"), client);
    }

    @Test
    public void failedPurchasesShowWhyAndAreReported() throws Exception {
        View dialog = open();
        // With no broadcast, and again after code 7, clicking shows no failure dialog.
        assertNull(click(dialog, R.id.plan2));
        broadcast(7);
        assertNull(click(dialog, R.id.plan2));

        broadcast(6);
        // Code 6 shows the broadcast's debug message and sends a failed report naming code 6 and
        // item plan2.
        assertEquals("boom", click(dialog, R.id.plan2));
        JSONObject report = report();
        assertEquals("purchase onPurchasesUpdated", report.getString("name") + " " + report.getString("event"));
        assertEquals("failed", report.getString("status"));
        assertEquals(6, report.getInt("code"));
        assertEquals("plan2", report.getString("item"));

        // With no active network, code 2 shows the no-network message instead; its report is read
        // and dropped.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        broadcast(2);
        assertEquals(activity.getString(R.string.no_network_connection), click(dialog, R.id.plan1));
        report();

        // plan4 has no product details, so it shows item_unavailable and reports msg "no item".
        assertEquals(activity.getString(R.string.item_unavailable), click(dialog, R.id.plan4));
        assertEquals("no item", report().getString("msg"));
        // No failed path adds coins or calls the done callback.
        assertEquals(0, AppPrefs.getCount());
        assertFalse(done);
    }

    @Test
    public void billingUnavailableChecksPlayServices() {
        manager.billingClient = new c_2(activity, manager) {
            // This override hands its listener BillingResult(3, "unavailable") at once. open()
            // then shows the check-network toast and leaves the plans with their string labels.
            public void g(e_2 listener) {
                listener.a(new BillingResult(3, "unavailable"));
            }
        };
        View dialog = open();
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingView).getVisibility());
        assertEquals(activity.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.plan1), text(dialog, R.id.plan1));

        assertNull(click(dialog, R.id.plan1));
        // Play services' own dialog, as they are missing here.
        android.app.AlertDialog services = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(services.isShowing());
        assertTrue(shadowOf(services).getMessage().toString().contains("Google Play services"));
        // The app also shows its own not-supported toast.
        assertEquals(activity.getString(R.string.error_not_support_purchase), ShadowToast.getTextOfLatestToast());
    }
}
