/*
 * Empties the app's temp directory as a background job, deleting each entry directly inside it. A
 * missing or empty directory still counts as success.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.utils.StorageFileUtils;

import java.io.File;

/**
 * 处理完视频，删除临时文件
 */
public class MakeFirstCleanupWorker extends Worker {

    private static final String logTag = MakeFirstCleanupWorker.class.getSimpleName();

    public MakeFirstCleanupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try{
            File outputDir = new File(StorageFileUtils.getTempDir());
            if(outputDir.exists()) {
                // listFiles returns null when the path is not a directory or cannot be read, which
                // is why null is checked.
                File[] entries = outputDir.listFiles();
                if (entries != null && entries.length > 0) {
                    for (File entry: entries) {
                        // The boolean result is ignored. File.delete only removes files and empty
                        // folders, so a folder that still has contents is left in place.
                        entry.delete();
                    }
                }
            }
            return Result.SUCCESS;
        } catch (Exception ex) {
            Log.e(logTag, "Error cleaning up", ex);
            return Result.FAILURE;
        }
    }
}
