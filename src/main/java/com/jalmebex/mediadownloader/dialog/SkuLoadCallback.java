/*
 * Handles the result of the BillingManager connect started by PurchaseDialog. If the connection
 * fails, it shows a toast. If it succeeds, it requests SKU details and passes itself to
 * PriceUpdateCallback, which reads the view and plan buttons kept here.
 */
package com.jalmebex.mediadownloader.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmebex.mediadownloader.R;

import app.billing.BillingManager;

class SkuLoadCallback implements BillingManager.ResultCallback {
    final View view;
    final Button plan1Button;
    final Button plan2Button;
    final Button plan3Button;
    final Button plan4Button;

    SkuLoadCallback(PurchaseDialog dialog, View view, Button plan1, Button plan2, Button plan3, Button plan4) {
        this.view = view;
        plan1Button = plan1;
        plan2Button = plan2;
        plan3Button = plan3;
        plan4Button = plan4;
    }

    @Override
    public void onResult(boolean success, int responseCode, String debugMessage) {
        // Runs before the success check, so the loading view is hidden even when the connection
        // fails.
        view.findViewById(R.id.loadingView).setVisibility(View.GONE);

        // Show toast hint if failure
        if (!success) {
            Toast.makeText(view.getContext(), R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        // Setup price
        BillingManager.getInstance().loadSkuDetails(new PriceUpdateCallback(this));
    }
}
