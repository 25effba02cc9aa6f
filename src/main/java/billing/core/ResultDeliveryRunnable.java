/*
 * Each time it runs, this Runnable reports BillingResults.ERROR to the wrapped callback, so
 * posting it delivers a failure result.
 */
package billing.core;

public final class ResultDeliveryRunnable implements Runnable {
    public final ResultCallback callback;

    @Override // java.lang.Runnable
    public final void run() {
        this.callback.onResult(BillingResults.ERROR);
    }

    public ResultDeliveryRunnable(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }
}
