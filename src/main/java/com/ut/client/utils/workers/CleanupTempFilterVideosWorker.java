/*
 * Empties the filter_videos/ directory of the template given by "TEMPLET_ID" by deleting each
 * direct entry, while the directory itself stays. That directory is where the combine workers
 * write product_<id>.mp4, so this removes the finished video too. Exceptions are logged and mapped
 * to FAILURE, and a missing directory still counts as SUCCESS.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.utils.StorageFileUtils;

import java.io.File;

public class CleanupTempFilterVideosWorker extends Worker {
    private static final String TAG = CleanupTempFilterVideosWorker.class.getSimpleName();

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public CleanupTempFilterVideosWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // 清理中间视频
        String templetId = getInputData().getString("TEMPLET_ID");
        try {
            File file = new File(StorageFileUtils.getMakerDir() + templetId + "/filter_videos/");
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file2 : files) {
                        // The boolean from delete() is ignored, so entries that cannot be removed
                        // leave the work at SUCCESS; a subdirectory is removed only if it is
                        // empty.
                        file2.delete();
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
