/*
 * Builds a JSON body through chained put calls and posts it asynchronously with OkHttp. create
 * seeds the event name and the typed put methods add fields. send looks up the target URL only
 * when called, so a request built before the URL is stored can still reach it.
 */
package app.billing;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.media.AppPrefs;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports an event to the app's server as a JSON object, posted to the "apiUrl" preference.
 */
public class ApiRequest {
    /**
     * One client shared by every request, so connections and threads are pooled across sends.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final JSONObject body = new JSONObject();

    public static ApiRequest create(String name) {
        // Under "name", so a caller's own "event" does not replace it.
        return new ApiRequest().put("name", name);
    }

    public ApiRequest putString(String key, String value) {
        return put(key, value);
    }

    public ApiRequest putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public ApiRequest putInt(String key, int value) {
        return put(key, value);
    }

    /**
     * Turns org.json's checked JSONException into an unchecked IllegalArgumentException so the
     * builder calls can chain.
     */
    private ApiRequest put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void send(@Nullable final Callback callback) {
        SharedPreferences prefs = AppPrefs.getPreferences();
        String url = prefs == null ? null : prefs.getString("apiUrl", null);
        // With no preferences or no stored URL nothing is sent, and the callback hears false at
        // once on the calling thread.
        if (url == null) {
            if (callback != null) callback.onResult(false);
            return;
        }
        Request request = new Request.Builder()
            .url(url)
            .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
            .build();
        // enqueue returns immediately, and both callbacks below run on an OkHttp worker thread,
        // not the main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) callback.onResult(false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The body is never read, so it is closed first; success means a 2xx status.
                response.close();
                if (callback != null) callback.onResult(response.isSuccessful());
            }
        });
    }

    public interface Callback {
        void onResult(boolean success);
    }
}
