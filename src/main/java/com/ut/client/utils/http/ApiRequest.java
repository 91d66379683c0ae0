/*
 * Each call joins the base url with a relative path, and execute adds headers and enqueues the
 * request, so network work runs off the calling thread. Every outcome is posted to MAIN, and
 * exactly one of onSuccess or onError runs per enqueued call. onError receives ERROR_NETWORK when
 * the call fails, the HTTP status for a non-2xx answer, ERROR_PARSE when the body cannot be read
 * or mapped, or the server's own code.
 */
package com.ut.client.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.d.a.j.c_2;
import com.ut.client.R;
import com.ut.client.model.response.BaseResponse;
import com.ut.client.ui.bitmap.UserSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request to the app's server: GET with the query a ResultCallback prepares, or a form POST with
 * the fields a ParamsCallback builds. It goes over the OkHttpClient and common headers that
 * App.initHttpClient gives the com.d.a library, plus the user's token when signed in. The body is
 * parsed into the caller's class; a BaseResponse whose code is not 0 goes to onError. Callbacks run
 * on the main thread.
 * The server address is the string resource api_base_url, unless the SharedPreferences file
 * PREFS_NAME holds one under KEY_BASE_URL.
 */
public class ApiRequest {

    public static final String PREFS_NAME = "api_settings";
    public static final String KEY_BASE_URL = "api_base_url";
    /** Code passed to onError when the server cannot be reached or its answer cannot be read. */
    public static final int ERROR_NETWORK = -1;
    /**
     * Code passed to onError when the body cannot be read or converted to the requested class.
     */
    public static final int ERROR_PARSE = -2;

    /**
     * OkHttp delivers results on its own threads, so each callback is posted through this
     * main-looper Handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface ResultCallback {
        c_2 prepareRequest(c_2 params);

        void onSuccess(Object response);

        void onError(int errorCode, String msg, Object response);
    }

    public interface ParamsCallback {
        HashMap buildParams(HashMap params);

        void onSuccess(Object response);

        void onError(int errorCode, String msg, Object response);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getBaseUrl(Context context) {
        // An empty stored value counts as unset. The result always ends with "/", so a path should
        // not start with one: a base ending in api plus the path user/info gives api/user/info.
        String url = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.api_base_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static void get(Context context, String path, Class<?> clazz, ResultCallback callback) {
        // The callback fills a fresh params object before the url is built; a null return sends no
        // query.
        c_2 params = callback.prepareRequest(new c_2());
        HttpUrl.Builder url = HttpUrl.get(getBaseUrl(context) + path).newBuilder();
        if (params != null) {
            // Each value of a key becomes its own query parameter, so a key with two values
            // appears twice. HttpUrl.get throws IllegalArgumentException on the calling thread if
            // base plus path is not a valid http or https url.
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    url.addQueryParameter(entry.getKey(), value);
                }
            }
        }
        execute(new Request.Builder().url(url.build()), clazz, callback::onSuccess, callback::onError);
    }

    public static void post(Context context, String path, Class<?> clazz, ParamsCallback callback) {
        // Entries with a null key or a null value are left out; the rest are sent form-encoded as
        // their String.valueOf text.
        HashMap<?, ?> params = callback.buildParams(new HashMap<String, Object>());
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        execute(new Request.Builder().url(getBaseUrl(context) + path).post(form.build()), clazz, callback::onSuccess, callback::onError);
    }

    private interface Success {
        void onSuccess(Object response);
    }

    private interface Failure {
        void onError(int errorCode, String msg, Object response);
    }

    private static void execute(Request.Builder request, final Class<?> clazz, final Success success, final Failure failure) {
        // The common headers are added first, then UT-Token; header() replaces any common header
        // of that name.
        com.d.a.b_2 client = com.d.a.b_2.a();
        client.getCommonHeaders().addTo(request);
        String token = UserSession.getToken();
        if (!TextUtils.isEmpty(token)) {
            request.header("UT-Token", token);
        }
        client.getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> failure.onError(ERROR_NETWORK, "网络连接失败，请稍后重试", null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Object result;
                try {
                    // The body is read in full on the OkHttp thread before the status is checked,
                    // and the finally block closes the response on every path.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        MAIN.post(() -> failure.onError(response.code(), "服务器繁忙（" + response.code() + "）", null));
                        return;
                    }
                    // Any exception here, including a missing body or JSON that does not fit
                    // clazz, ends in ERROR_PARSE.
                    result = JsonUtils.fromJson(body, clazz);
                } catch (Exception e) {
                    MAIN.post(() -> failure.onError(ERROR_PARSE, "数据解析失败", null));
                    return;
                } finally {
                    response.close();
                }
                // Only BaseResponse results have their code checked; a code of 0 or any other
                // class goes to onSuccess. On a server error the parsed object is passed along
                // with its code and message.
                if (result instanceof BaseResponse && ((BaseResponse) result).getCode() != 0) {
                    BaseResponse base = (BaseResponse) result;
                    MAIN.post(() -> failure.onError(base.getCode(), base.getMsg(), result));
                } else {
                    MAIN.post(() -> success.onSuccess(result));
                }
            }
        });
    }
}
