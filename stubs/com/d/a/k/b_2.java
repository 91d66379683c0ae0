// Stand-in for the HTTP/download library written com.d.a (OkGo-like, on OkHttp 3.12): a GET request, executed
// asynchronously; the body is streamed to the callback's file with progress on the main thread.
package com.d.a.k;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.d.a.c.d_2;
import com.d.a.j.e_2;
import com.d.a.j.f_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class b_2<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Progress is posted at most once every 100 ms here, more often than OkGo's default refresh
     * interval of 300 ms.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private Object tag;
    private Call call;

    public b_2(String url) {
        this.url = url;
    }

    /** tag(Object) */
    public b_2<T> a(Object tag) {
        this.tag = tag;
        return this;
    }

    /** execute(callback) */
    public void b(final d_2 callback) {
        final com.d.a.b_2 okGo = com.d.a.b_2.a();
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        okGo.getCommonHeaders().addTo(builder);
        final Request request = builder.build();
        call = okGo.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            private int retries = 0;

            @Override
            public void onFailure(Call failed, IOException e) {
                if (!failed.isCanceled() && retries < okGo.getRetryCount()) {
                    retries++;
                    call = okGo.getOkHttpClient().newCall(request);
                    call.enqueue(this);
                    return;
                }
                postError(callback, e);
            }

            @Override
            public void onResponse(Call done, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    final File file = save(response.body(), callback);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.c(new f_2<>(file, null));
                        }
                    });
                } catch (IOException e) {
                    postError(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private File save(ResponseBody body, final d_2 callback) throws IOException {
        File file = callback.getDestFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long total = body.contentLength();
        long written = 0;
        long lastPost = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                    lastPost = now;
                    postProgress(callback, written, total);
                }
            }
        }
        postProgress(callback, written, total < 0 ? written : total);
        return file;
    }

    private void postProgress(final d_2 callback, long current, long total) {
        final e_2 progress = new e_2();
        progress.B = total;
        progress.C = current;
        progress.A = total > 0 ? Math.min(1f, current / (float) total) : 0f;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.b(progress);
            }
        });
    }

    private void postError(final d_2 callback, final Throwable e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.b(new f_2<File>(null, e));
            }
        });
    }
}
