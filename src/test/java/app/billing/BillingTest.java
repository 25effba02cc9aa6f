/*
 * Checks report sending. Before ReportServer sets "apiUrl", ApiRequest's send callback gets false.
 * Once the server is up, passing BillingManager.a a purchase with no product id produces an
 * "exception" report naming onPurchasesUpdated.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import billing.core.BillingResult;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void reportsGoOnlyToTheSetServerAndUnreadablePurchasesAreReported() throws Exception {
        // The value starts as true, so assertFalse also requires that the callback ran.
        boolean[] sent = {true};
        ApiRequest.create("test").send(ok -> sent[0] = ok);
        assertFalse(sent[0]);

        // try-with-resources stops the server even when an assertion fails.
        try (ReportServer server = new ReportServer()) {
            // A purchase without a product id.
            BillingManager.getInstance().a(new BillingResult(0, ""),
                    Collections.singletonList(new Purchase("{\"purchaseState\":1}")));
            // Waits up to 10 seconds for the report to arrive.
            JSONObject report = server.next(10000);
            assertEquals("exception", report.getString("name"));
            assertEquals("onPurchasesUpdated", report.getString("method"));
        }
    }
}
