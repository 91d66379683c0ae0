/*
 * Unpacks the template archive <zipsDir>/<id>.zip into <makerDir>/<id>/ and prepares a frames
 * subfolder. Both folders get a .nomedia entry. A missing archive returns FAILURE before anything
 * is unpacked, and any throwable during unpacking or folder setup also gives FAILURE.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.utils.Logger;
import com.ut.client.utils.StorageFileUtils;

import java.io.File;

/**
 * 解压模板zip，并在id目录和frames目录下创建.nomedia
 */
public class UnzipWorker extends Worker {

    private static final String logTag = "UnzipWorker";

    public UnzipWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Worker.Result doWork() {

        String id = getInputData().getString("TEMPLET_ID");

        // A missing TEMPLET_ID makes this path end in "null.zip".
        File zipFile = new File(StorageFileUtils.getZipsDir() + id + ".zip");

        if(!zipFile.exists()){
            return Result.FAILURE;
        }

        String targetZipAddress = StorageFileUtils.getMakerDir() + id + "/";

        try {

            StorageFileUtils.unzip(zipFile, targetZipAddress);

            //在id目录下创建.nomedia，用以隐藏相册中的图片
            File nomedia = new File(targetZipAddress + ".nomedia");
            // .nomedia is made as a directory. If a plain file with that name already exists,
            // mkdir returns false and leaves the file as it is.
            if (nomedia.exists() && nomedia.isDirectory()) {
                Logger.logError("id目录下的nomedia已存在");
            } else {
                nomedia.mkdir();
                Logger.logError("在id目录下创建 nomedia");
            }


            //创建frames目录，并在其下创建.nomedia
            String path = targetZipAddress + "frames" + "/";

            File pathFile = new File(path);
            // Creates frames when the archive did not include it. DecompressVideoWorker3 writes
            // its frame images into this folder.
            if (!pathFile.exists()) pathFile.mkdir();

            File pathNomedia = new File(path + ".nomedia");
            if (pathNomedia.exists() && pathNomedia.isDirectory()) {
                Logger.logError("frames目录下的nomedia已存在");
            } else {
                pathNomedia.mkdir();
                Logger.logError("在frames目录下创建 nomedia");
            }

            Logger.logError("开始分解视频 " + System.currentTimeMillis());

            // The mkdir results are not checked, so SUCCESS depends only on unzip and the folder
            // steps not throwing.
            return Result.SUCCESS;
        } catch (Throwable throwable) {
            Logger.logError("Error applying blur" + throwable.getMessage());
            return Result.FAILURE;
        }

    } // doWork

}
