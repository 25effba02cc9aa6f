// Stand-in for the Play billing client under its shortened name. It answers unpaid: it knows only
// the products that a test gives setProducts, a launched purchase flow ends cancelled, and a
// purchase arrives only as a PURCHASES_UPDATED broadcast.
package d.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.core.BillingBroadcastManager;
import billing.core.BillingResult;
import billing.core.ConsumeParams;

/**
 * Answers every call in process, never contacting Google Play as the real client does: setup,
 * acknowledge and consume report success synchronously, inside the call itself.
 */
public class c_2 {
    private static final List<SkuDetails> products = new ArrayList<>();

    private final Context context;
    private final j listener;
    private boolean ready;

    public c_2(Context context, j listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void setProducts(SkuDetails... details) {
        products.clear();
        products.addAll(Arrays.asList(details));
    }

    public static a e(Context context) {
        return new a(context);
    }

    public boolean c() {
        return ready;
    }

    public void g(e_2 stateListener) {
        new BillingBroadcastManager(context, listener).register();
        ready = true;
        stateListener.a(new BillingResult(0, ""));
    }

    public void f(k params, l responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (params.skus.contains(details.c())) found.add(details);
        }
        responseListener.a(new BillingResult(0, ""), found);
    }

    public g_2 d(Activity activity, f_2 params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new BillingResult(1, "User canceled"), null);
            }
        });
        // The launch itself reports success; the cancel reaches the listener later, posted to the
        // main thread.
        return new BillingResult(0, "");
    }

    public void a(d.a.a.a.a params, b responseListener) {
        responseListener.a(new BillingResult(0, ""));
    }

    public void b(ConsumeParams params, i responseListener) {
        responseListener.b(new BillingResult(0, ""), params.getPurchaseToken());
    }

    public static class a {
        private final Context context;
        private j listener;

        a(Context context) {
            this.context = context;
        }

        // enable pending purchases
        public void b() {
        }

        public void c(j listener) {
            this.listener = listener;
        }

        public c_2 a() {
            return new c_2(context, listener);
        }
    }
}
