/*
 * Holds the purchase token for a consume request. Callers get a Builder from builder(), set the
 * token and call build(); the built object's token is written only through the static setter that
 * build() uses.
 */
package billing.core;

import androidx.annotation.NonNull;

public final class ConsumeParams {
    public String purchaseToken;

    public ConsumeParams(SyntheticMarker syntheticMarker) {
    }

    /**
     * Writes the token into the given params and returns the same string, which lets build() fill
     * an instance created with no fields set.
     */
    public static String setPurchaseToken(ConsumeParams consumeParams, String string) {
        consumeParams.purchaseToken = string;
        return string;
    }


    @NonNull
    public static Builder builder() {
        return new Builder(null);
    }

    @NonNull
    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public static final class Builder {
        public String purchaseToken;

        public Builder(SyntheticMarker syntheticMarker) {
        }


        @NonNull
        public Builder setPurchaseToken(@NonNull String string) {
            this.purchaseToken = string;
            return this;
        }

        @NonNull
        public ConsumeParams build() {
            String purchaseToken = this.purchaseToken;
            // Only null is rejected: an empty token passes and is stored as given.
            if (purchaseToken != null) {
                ConsumeParams consumeParams = new ConsumeParams(null);
                ConsumeParams.setPurchaseToken(consumeParams, purchaseToken);
                return consumeParams;
            }
            throw new IllegalArgumentException("Purchase token must be set");
        }
    }
}
