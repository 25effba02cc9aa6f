package app.billing;

import ads.placement.CompletionCallback;
import app.media.AppPrefs;

/**
 * Reports usage events to the app's server and answers whether ads may use the user's consent.
 */
public class UsageTracker {

    /**
     * params alternate key and value; integers are sent as numbers, anything else as text.
     */
    public static void logEvent(String event, Object... params) {
        ApiRequest request = ApiRequest.create(event);
        for (int i = 0; i + 1 < params.length; i += 2) {
            String key = String.valueOf(params[i]);
            Object value = params[i + 1];
            if (value instanceof Integer)
                request.putInt(key, (Integer) value);
            else
                request.putString(key, String.valueOf(value));
        }
        request.send(null);
    }

    /**
     * Consent is the user's acceptance of the terms.
     */
    public static void checkConsent(int ad, String tag, CompletionCallback callback) {
        callback.onResult(AppPrefs.isAccepted());
    }
}
