// Stand-in for the billing client's purchase flow parameters, under their shortened name.
package d.a.a.a;

import com.android.billingclient.api.SkuDetails;

public class f_2 {
    public final SkuDetails skuDetails;

    f_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private SkuDetails skuDetails;

        public void b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }

        public f_2 a() {
            return new f_2(skuDetails);
        }
    }
}
