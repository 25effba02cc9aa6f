/*
 * Handles the result of BillingManager.loadSkuDetails. On success it sets each matching plan
 * button kept by the SkuLoadCallback to the text of its SkuDetails entry. On failure it only shows
 * a network toast and leaves the buttons as they were.
 */
package com.jalmebex.mediadownloader.dialog;

import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.jalmebex.mediadownloader.R;

import app.billing.BillingManager;

import java.util.List;

class PriceUpdateCallback implements BillingManager.ResultCallback {
    final SkuLoadCallback callback;

    PriceUpdateCallback(SkuLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success, int responseCode, String debugMessage) {
        // Show toast hint if failure
        if (!success) {
            // The toast gets its context from the dialog view stored in the SkuLoadCallback.
            Toast.makeText(callback.view.getContext(), R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        // Update plan details text
        List<SkuDetails> details = BillingManager.getInstance().getSkuDetails();
        // Entries whose key matches none of plan1 to plan4 are skipped, and if two entries share a
        // key, the later one sets the text.
        for (SkuDetails d : details) {
            String key = d.c();
            if ("plan1".equals(key)) {
                callback.plan1Button.setText(d.b());
            } else if ("plan2".equals(key)) {
                callback.plan2Button.setText(d.b());
            } else if ("plan3".equals(key)) {
                callback.plan3Button.setText(d.b());
            } else if ("plan4".equals(key)) {
                callback.plan4Button.setText(d.b());
            }
        }
    }
}
