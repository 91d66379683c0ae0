/*
 * Deletes intermediate files of one template, named by the "TEMPLET_ID" input, from the maker
 * directory. In frames/ only entries whose names contain "result" are removed, and in
 * sample_frames/ every direct entry goes. An exception is logged and reported to WorkManager as
 * FAILURE. Otherwise the work returns SUCCESS, even when neither directory exists.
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

public class CleanupDealFrameResultWorker extends Worker {
    private static final String TAG = CleanupDealFrameResultWorker.class.getSimpleName();

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public CleanupDealFrameResultWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // 清理制作文件之后的文件夹
        String templetId = getInputData().getString("TEMPLET_ID");
        try {
            // A missing TEMPLET_ID is concatenated as the text "null", so the lookup then targets
            // a directory of that name.
            File file = new File(StorageFileUtils.getMakerDir() + templetId + "/frames/");
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file2 : files) {
                        String fileName = file2.getName();
                        // Matching on "result" removes result_0, result_1 and so on, but leaves
                        // mask_N and cover_N in place.
                        if (!TextUtils.isEmpty(fileName) && fileName.contains("result")) {
                            // delete() reports failure by returning false rather than throwing, so
                            // a file that stays does not turn the outcome into FAILURE.
                            file2.delete();
                        }
                    }
                }
            }
            file = new File(StorageFileUtils.getMakerDir() + templetId + "/sample_frames/");
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file2 : files) {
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
