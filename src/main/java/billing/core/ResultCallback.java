/*
 * Receives a BillingResult; ResultDeliveryRunnable calls it with an error result.
 */
package billing.core;

import androidx.annotation.NonNull;

public interface ResultCallback {
    void onResult(@NonNull BillingResult billingResult);
}
