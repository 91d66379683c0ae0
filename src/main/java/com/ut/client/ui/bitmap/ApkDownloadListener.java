/*
 * Handles the download callbacks of an a_2 base built with a target folder. It logs each stage and
 * forwards progress, errors and the finished file to a DownloadCallback. The Context is used only
 * to format byte sizes and to show a toast.
 */
package com.ut.client.ui.bitmap;

import android.content.Context;
import android.text.format.Formatter;

import com.ut.client.utils.Logger;
import com.ut.client.utils.toast.ToastUtils;

import java.io.File;

public class ApkDownloadListener extends com.d.b.a.a_2 {

    private DownloadCallback callback;
    private Context context;

    public ApkDownloadListener(String folder, Context context, DownloadCallback callback) {
        super(folder);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void a(com.d.a.j.e_2 progress) {
        Logger.logError("onStart");
    }

    @Override
    public void b(com.d.a.j.e_2 progress) {
        long totalSize = progress.B;
        long downSize = progress.C;
        Logger.logError("progress: " + Formatter.formatFileSize(context, downSize) + "/" + Formatter.formatFileSize(context, totalSize));
        if (callback != null && totalSize > 0) {
            // This is the percentage done, in whole numbers 0-100. For example, 3 MB of 12 MB
            // gives 25. Without a known total size no percentage is reported.
            callback.onProgress((int) ((downSize * 100) / totalSize));
        }
    }

    @Override
    public void a(File file, com.d.a.j.e_2 progress) {
        Logger.logError("onFinish");
        // Only an existing file reaches the callback; otherwise a short toast is shown and the
        // callback hears nothing.
        if (file.exists()) {
            Logger.logError("apk dir: " + file.getAbsolutePath());
            callback.onFinish(file);
        } else {
            ToastUtils.showShort(context, "下载失败, 请稍后重试");
        }
    }

    @Override
    public void d(com.d.a.j.e_2 progress) {
        Logger.logError("onRemove");
    }

    @Override
    public void c(com.d.a.j.e_2 progress) {
        Logger.logError("onError");
        // The callback is told of the error before any stored Throwable's stack trace is printed.
        if (callback != null) {
            callback.onError();
        }
        Throwable throwable = progress.L;
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    /**
     * Implemented by the owner of the download; onProgress receives whole percentages from 0 to
     * 100.
     */
    public interface DownloadCallback {

        void onError();

        void onProgress(int progress);

        void onFinish(File file);
    }
}
