package app.billing;

import android.content.Context;

public class NetworkUtils {
    public static boolean isConnected2(Context context) {
        return new BillingManager(context).isNetworkConnected();
    }
}
