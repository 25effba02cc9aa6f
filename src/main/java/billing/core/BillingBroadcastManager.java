/*
 * Connects a purchases-updated listener to a broadcast receiver. The constructor builds the
 * receiver around the listener, and register() subscribes that receiver to purchase-update
 * broadcasts through the stored context.
 */
package billing.core;

import android.content.Context;
import android.content.IntentFilter;

public final class BillingBroadcastManager {
    public final Context context;
    public final BillingBroadcastReceiver receiver;

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.receiver = new BillingBroadcastReceiver(this, purchasesUpdatedListener, null);
    }

    public static BillingBroadcastReceiver getReceiver(BillingBroadcastManager billingBroadcastManager) {
        return billingBroadcastManager.receiver;
    }

    public final PurchasesUpdatedListener getPurchasesListener() {
        return BillingBroadcastReceiver.getListener(this.receiver);
    }

    public final void register() {
        // Registration goes through the receiver, which returns early once registered, so repeated
        // register() calls do not register it twice.
        this.receiver.register(this.context, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
    }
}
