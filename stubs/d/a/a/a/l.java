// Stand-in for the billing client's product details response listener, under its shortened name.
package d.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface l {
    void a(g_2 billingResult, List<SkuDetails> skuDetailsList);
}
