package billing.core;

/**
 * Constructor marker for ConsumeParams; callers pass null.
 */
public final class SyntheticMarker {
}
