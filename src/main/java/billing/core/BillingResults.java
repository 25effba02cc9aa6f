/*
 * One shared BillingResult instance that callers return to report an internal error.
 */
package billing.core;

public final class BillingResults {
    // 6: error
    public static final BillingResult ERROR = new BillingResult(6, "An internal error occurred.");
}
