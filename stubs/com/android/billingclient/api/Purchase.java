// Stand-in for the billing library's Purchase (short accessor names), read from a purchase's JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final JSONObject json;

    public Purchase(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    // order id
    public String a() {
        return json.optString("orderId");
    }

    // purchase state: 1 purchased
    public int c() {
        return json.optInt("purchaseState");
    }

    // purchase token
    public String d() {
        return json.optString("purchaseToken");
    }

    // product ids
    public ArrayList<String> f() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int n = 0; ids != null && n < ids.length(); n++) skus.add(ids.optString(n));
        return skus;
    }

    // acknowledged
    public boolean g() {
        return json.optBoolean("acknowledged");
    }
}
