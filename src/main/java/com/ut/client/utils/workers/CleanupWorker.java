/*
 * Removes .png and .jpg files lying directly in the directory from StorageFileUtils.getPicsDir().
 * It reads no input data, so it is not tied to a template. Other files and subdirectories are left
 * alone, and exceptions are logged and reported as FAILURE.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.utils.StorageFileUtils;

import java.io.File;

public class CleanupWorker extends Worker {
    private static final String TAG = CleanupWorker.class.getSimpleName();

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public CleanupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // 清理制作文件之后的文件夹
        try {
            File file = new File(StorageFileUtils.getPicsDir());
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file2 : files) {
                        String fileName = file2.getName();
                        // The suffix test is case-sensitive and exact, so "a.JPG" or "b.jpeg" is
                        // kept while "c.jpg" is deleted.
                        if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".png") || fileName.endsWith(".jpg"))) {
                            // A false return from delete() is not checked, so the work still ends
                            // in SUCCESS.
                            file2.delete();
                        }
                    }
                }
            }
            return ListenableWorker.Result.SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "Error cleaning up", e);
            return ListenableWorker.Result.FAILURE;
        }
    }
}
