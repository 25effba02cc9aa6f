// Stand-in for the billing library's SkuDetails (short accessor names): a product and its price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    // formatted price
    public String b() {
        return price;
    }

    // product id
    public String c() {
        return sku;
    }
}
