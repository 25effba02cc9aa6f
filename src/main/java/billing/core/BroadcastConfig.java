package billing.core;

/**
 * Receiver options; BillingBroadcastManager passes none.
 */
public final class BroadcastConfig {
}
