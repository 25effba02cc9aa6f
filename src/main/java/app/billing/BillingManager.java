/*
 * Manages in-app purchases around one shared billing client. init creates the singleton, and
 * connect builds the client on first use and opens its connection. loadSkuDetails fetches and
 * caches details for four fixed product ids, and purchaseItem starts a flow for a cached product
 * while storing one PurchaseListener. The purchase-update callback a then settles the first
 * purchased item, reports it to that listener and clears the listener. Callers must run connect
 * and loadSkuDetails before purchaseItem. Failures go out as "purchase" or "exception" requests
 * through ApiRequest.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media.AppPrefs;

// Wraps the billing client: purchase updates (d.a.a.a.j) and consume responses (d.a.a.a.i)
public class BillingManager
    implements d.a.a.a.j, d.a.a.a.i
{

    /**
     * Set only by init, so getInstance returns null until init has run.
     */
    public static BillingManager instance;
    public Context context;

    /**
     * Created lazily in connect and reused afterwards; loadSkuDetails, purchaseItem and
     * logPurchaseFailure read it without creating it, so they rely on connect having run first.
     */
    public d.a.a.a.c_2 billingClient;

    /**
     * Product id of the latest flow started by purchaseItem; it is never cleared and is read only
     * when a failed purchase update is logged.
     */
    public String pendingSku;
    /**
     * Stays null until a successful loadSkuDetails; once set it is never reloaded, so later
     * loadSkuDetails calls succeed at once.
     */
    public List<SkuDetails> skuDetails;
    /**
     * Holds one listener for the flow in progress; the update callback clears it on every exit, so
     * each flow is reported at most once.
     */
    public PurchaseListener listener;

    public static BillingManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new BillingManager(context);
    }

    public BillingManager(Context context) {
        this.context = context;
    }

    // Consume response
    @Override
    public void b(@NonNull d.a.a.a.g_2 billingResult, @NonNull String s) {
    }

    // Purchases updated
    @Override
    public void a(@NonNull d.a.a.a.g_2 billingResult, @Nullable List<Purchase> purchases) {

        // Only the first purchase in state 1 is handled: it is settled, reported, and the method
        // returns, so later purchases in the same list are ignored.
        try {
            // response code 0: ok
            if (billingResult.b() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    // purchase state 1: purchased
                    if (purchase.c() == 1) {

                        // Only the first product id decides the branch; an empty id list throws
                        // here, and the catch below turns that into an exception report.
                        String sku = purchase.f().get(0);
                        if ("monthly".equals(sku) || "yearly".equals(sku)) {
                            // subscriptions are acknowledged, other items are consumed
                            if (!purchase.g()) {
                                d.a.a.a.a.a_2 acknowledgeBuilder = d.a.a.a.a.b();
                                acknowledgeBuilder.b(purchase.d());
                                d.a.a.a.a acknowledgeParams = acknowledgeBuilder.a();
                                billingClient.a(acknowledgeParams, new d.a.a.a.b() {
                                    @Override
                                    public void a(@NonNull d.a.a.a.g_2 billingResult) {
                                    }
                                });
                            }
                        } else {
                            billing.core.ConsumeParams.Builder consumeBuilder = billing.core.ConsumeParams.builder();
                            consumeBuilder.setPurchaseToken(purchase.d());
                            // This manager is passed as the consume callback, whose b method
                            // ignores the response.
                            billingClient.b(consumeBuilder.build(), this);
                        }

                        // The listener hears of success as soon as the request is sent, before any
                        // acknowledge or consume result arrives.
                        if (listener != null) listener.onPurchased(purchase.a(), purchase.d(), purchase.f().get(0));

                        return;
                    }
                }
            }
            // 1: user cancelled, 7: item already owned
            if (billingResult.b() == 1) {
                if (listener != null) listener.onCancelled();
            } else if (billingResult.b() == 7) {
                // Code 7 is reported as a cancellation, the same as code 1, and neither case is
                // logged.
                if (listener != null) listener.onCancelled();
            } else {
                // Any other code reaches here, including 0 when no purchase had state 1: with code
                // 0 and only pending purchases, 0 matches neither 1 nor 7, so the listener gets
                // onError(0, ...) and a failure is logged with pendingSku.
                if (listener != null) listener.onError(billingResult.b(), billingResult.a());
                logPurchaseFailure("onPurchasesUpdated", pendingSku, billingResult.b(), billingResult.a());
            }
        } catch (Exception e) {
            // The report carries only the exception message and method name; this branch does not
            // notify the listener, though the finally block still clears it.
            ApiRequest request = ApiRequest.create("exception");
            request.putString("msg", e.getMessage());
            request.putString("method", "onPurchasesUpdated");
            request.send(null);
        } finally {
            // Runs on every exit, including the early return after a purchase, so a later update
            // without a new purchaseItem call reaches no listener.
            if (listener != null) listener = null;
        }

    }

    /**
     * Reports success at once on the caller's thread when a client exists and c() returns true.
     * Otherwise it builds the client if needed, registering this manager through c(this), and
     * starts a connection whose result is posted through ThreadUtils. The connection listener's b
     * method is empty, so it triggers no callback.
     */
    public void connect(@NonNull final ResultCallback callback) {
        if (billingClient == null || !billingClient.c()) {
            if (billingClient == null) {
                d.a.a.a.c_2.a clientBuilder = d.a.a.a.c_2.e(context);
                clientBuilder.b();
                clientBuilder.c(this);
                billingClient = clientBuilder.a();
            }
            billingClient.g(new d.a.a.a.e_2() {
                @Override
                public void a(@NonNull final d.a.a.a.g_2 result) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.b() == 0) {
                                callback.onResult(true, result.b(), result.a());
                            } else {
                                callback.onResult(false, result.b(), result.a());
                            }
                        }
                    });
                }
                @Override
                public void b() {
                }
            });
        } else {
            callback.onResult(true, 0, "");
        }
    }

    /**
     * A cached result answers with a null message, while a fresh successful load passes an empty
     * string, so the message may be null on success.
     */
    public void loadSkuDetails(@NonNull final ResultCallback callback) {
        if (skuDetails != null) {
            callback.onResult(true, 0, null);
        } else {
            d.a.a.a.k.a paramsBuilder = d.a.a.a.k.c();
            // Always queries these four ids with type "inapp"; purchaseItem can only start a flow
            // for a product whose details came back from this query.
            paramsBuilder.b(Arrays.asList("plan1", "plan2", "plan3", "plan4"));
            paramsBuilder.c("inapp");
            billingClient.f(paramsBuilder.a(), new d.a.a.a.l() {
                @Override
                public void a(@NonNull final d.a.a.a.g_2 billingResult,
                    @Nullable final List<SkuDetails> skuDetailsList) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (billingResult.b() == 0 && skuDetailsList != null) {
                                // A null list with code 0 counts as failure and leaves the cache
                                // null, so the next call queries again.
                                skuDetails = skuDetailsList;
                                callback.onResult(true, 0, "");
                            } else {
                                callback.onResult(false, billingResult.b(), billingResult.a());
                            }
                        }
                    });
                }
            });
        }
    }

    @NonNull
    public List<SkuDetails> getSkuDetails() {
        // Never returns null, so callers can iterate before details are loaded.
        return skuDetails == null ? Collections.<SkuDetails>emptyList() : skuDetails;
    }

    public final boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * Code 0 and null strings are left out of the report, so the purchaseItem calls, which pass 0,
     * record only the event, the item and the message.
     */
    public final void logPurchaseFailure(String event, @Nullable String item, @Nullable int code, @Nullable String msg) {

        ApiRequest request = ApiRequest.create("purchase");
        request.putString("status", "failed");
        request.putBoolean("list", skuDetails != null);
        // These flags record the state at failure time: whether details are cached, whether a
        // client exists and c() returns true, AppPrefs.isAccepted, and the network state.
        request.putBoolean("ready", billingClient != null && billingClient.c());
        request.putBoolean("accept", AppPrefs.isAccepted());
        request.putBoolean("network", isNetworkConnected());
        request.putString("event", event);

        if (item != null) request.putString("item", item);
        if (msg != null) request.putString("msg", msg);
        if (code != 0) request.putInt("code", code);

        request.send(null);
    }

    public void purchaseItem(Activity activity, String sku, @NonNull PurchaseListener listener) {

        SkuDetails skuDetail = null;

        if (skuDetails != null) {
            for (SkuDetails details : skuDetails) {
                if (details.c().equals(sku)) {
                    skuDetail = details;
                    break;
                }
            }
        }

        if (skuDetail != null) {
            try {
                // The listener and pending id are stored before the flow starts, so the update
                // callback can report to them.
                this.listener = listener;
                pendingSku = sku;
                d.a.a.a.f_2.a flowBuilder = d.a.a.a.f_2.b();
                flowBuilder.b(skuDetail);
                billingClient.d(activity, flowBuilder.a());
            } catch (NullPointerException e) {
                listener.onError(-2,
                    activity.getString(R.string.no_item)+", "+activity.getString(R.string.did_not_buy));
                logPurchaseFailure("purchaseItem", sku, 0,"no item");
            }
        } else {
            // A product missing from the cache, including when details were never loaded, gets
            // code -2 without the listener being stored.
            listener.onError(-2, activity.getString(R.string.item_unavailable));
            logPurchaseFailure("purchaseItem", sku, 0,"no item");
        }
    }

    public interface ResultCallback {
        /**
         * success is true only for response code 0.
         */
        void onResult(boolean success, int responseCode, String errorMessage);
    }

    public interface PurchaseListener {
        void onPurchased(String orderId, String purchaseToken, String sku);
        void onCancelled();
        void onError(int responseCode, String errorMsg);
    }

}
