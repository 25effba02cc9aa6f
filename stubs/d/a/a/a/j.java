// Stand-in for the billing client's purchases-updated listener under its shortened name: the same
// listener as billing.core.PurchasesUpdatedListener.
package d.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

import billing.core.BillingResult;
import billing.core.PurchasesUpdatedListener;

public interface j extends PurchasesUpdatedListener {
    void a(g_2 billingResult, List<Purchase> purchases);

    @Override
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        a(billingResult, purchases);
    }
}
