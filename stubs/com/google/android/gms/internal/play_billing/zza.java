// Stand-in for the billing library's internal helper that reads a PURCHASES_UPDATED broadcast:
// the response code and debug message, and the purchases as a list of purchase JSON.
package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import billing.core.BillingResult;

public final class zza {
    // 6: error
    public static BillingResult zzg(Intent intent, String tag) {
        return new BillingResult(intent.getIntExtra("RESPONSE_CODE", 6), intent.getStringExtra("DEBUG_MESSAGE"));
    }

    public static List<Purchase> zzi(Bundle extras) {
        ArrayList<String> data = extras == null ? null : extras.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (data == null) return null;
        List<Purchase> purchases = new ArrayList<>();
        for (String json : data) {
            try {
                purchases.add(new Purchase(json));
            } catch (JSONException e) {
                Log.w("BillingBroadcastManager", "Invalid purchase: " + e.getMessage());
            }
        }
        return purchases;
    }
}
