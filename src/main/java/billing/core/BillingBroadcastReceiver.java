/*
 * Receives purchase-update broadcasts and forwards them to a listener. register() subscribes once,
 * using the receiver its manager owns. For each broadcast, onReceive() turns the intent into a
 * BillingResult and a purchase list and hands both to the listener.
 */
package billing.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zza;

import java.util.List;

public final class BillingBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set after the first successful registration and never cleared here, so every later
     * register() call returns immediately.
     */
    public boolean registered;
    public final BillingBroadcastManager manager;
    public final PurchasesUpdatedListener listener;

    public BillingBroadcastReceiver(BillingBroadcastManager billingBroadcastManager, PurchasesUpdatedListener purchasesUpdatedListener, BroadcastConfig billingBroadcastConfig) {
        this.manager = billingBroadcastManager;
        this.listener = purchasesUpdatedListener;
    }

    public static PurchasesUpdatedListener getListener(BillingBroadcastReceiver receiver) {
        return receiver.listener;
    }

    public final void register(Context context, IntentFilter intentFilter) {
        if (this.registered) {
            return;
        }
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only the system or
        // this app can deliver the broadcast; older versions take no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            // The manager's receiver is this same instance, because the manager constructs it with
            // itself.
            context.registerReceiver(BillingBroadcastManager.getReceiver(this.manager), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(BillingBroadcastManager.getReceiver(this.manager), intentFilter);
        }
        this.registered = true;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The result is read from the intent and the purchase list from its extras by zza helpers,
        // and both reach the listener unchanged.
        BillingResult billingResult = zza.zzg(intent, "BillingBroadcastManager");
        List<Purchase> purchases = zza.zzi(intent.getExtras());
        this.listener.onPurchasesUpdated(billingResult, purchases);
    }
}
