// Stand-in for the HTTP/download library written com.d.a (OkGo-like, on OkHttp 3.12): the global settings
// (client, common headers, cache mode, retries) and the entry point for requests.
package com.d.a;

import android.app.Application;

import com.d.a.j.a_2;

import okhttp3.OkHttpClient;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private Application context;
    private OkHttpClient okHttpClient;
    private com.d.a.b.b_2 cacheMode = com.d.a.b.b_2.NO_CACHE;
    private long cacheTime = -1L;
    private int retryCount = 3;
    private a_2 commonHeaders = new a_2();

    /** getInstance() */
    public static b_2 a() {
        return INSTANCE;
    }

    /** get(url) */
    public static <T> com.d.a.k.b_2<T> a(String url) {
        return new com.d.a.k.b_2<>(url);
    }

    /** init(app) */
    public b_2 a(Application app) {
        this.context = app;
        return this;
    }

    /** setOkHttpClient */
    public b_2 a(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    /** setCacheMode */
    public b_2 a(com.d.a.b.b_2 cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** setCacheTime (-1: never expires) */
    public b_2 a(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** setRetryCount */
    public b_2 a(int retryCount) {
        this.retryCount = Math.max(0, retryCount);
        return this;
    }

    /** addCommonHeaders */
    public b_2 a(a_2 headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    /** cancelAll(): cancels every queued and running call of the client. */
    public void k() {
        getOkHttpClient().dispatcher().cancelAll();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public a_2 getCommonHeaders() {
        return commonHeaders;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
