/*
 * Answers connectivity by asking a newly constructed BillingManager for the given context.
 */
package app.billing;

import android.content.Context;

public class NetworkUtils {
    public static boolean isConnected(Context context) {
        return new BillingManager(context).isNetworkConnected();
    }
}
