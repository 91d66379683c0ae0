// Stand-in for the platform SDK behind com.ut.sdk.SdkFacade (com.platform.sdk, not served):
// HTTP part, written from its caller; the request goes out on OkHttp.
package com.platform.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ut.sdk.SdkCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts "action" and "device_id" as a form to the url and hands back the response body.
 */
public class ApiClient {

    private static ApiClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private Request build(String action, String url, String deviceId) {
        FormBody body = new FormBody.Builder()
                .add("action", action)
                .add("device_id", deviceId)
                .build();
        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * Blocking: the body text, or null when the request fails or the status is not 2xx.
     */
    public String request(String action, String url, String deviceId) {
        try (Response response = client.newCall(build(action, url, deviceId)).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The callback runs on the main thread.
     */
    public void requestAsync(String action, String url, String deviceId, final SdkCallback callback) {
        client.newCall(build(action, url, deviceId)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body() == null ? "" : response.body().string();
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callback.onSuccess(body);
                        } else {
                            callback.onError(code, body);
                        }
                    }
                });
            }
        });
    }
}
