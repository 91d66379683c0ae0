/*
 * Extracts the frames of a template video named in resource.json and writes each one as an image
 * in the template's frames directory, named DECOMPRESS_BITMAP_NAME plus the frame index. doWork
 * picks the foreground or mask video by VIDEO_TYPE. extractFrameImages opens the video with
 * FFmpeg, stores its frame count in SpUtils under FRAME_COUNT plus the template id, and converts
 * each kept frame to an OpenCV Mat for imwrite. DealFrameWorker3 uses that count and those indexes
 * to find its mask_ and cover_ files. Any Throwable from the path check or the extraction returns
 * Result.FAILURE.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.model.make.ResourceData;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.utils.Constants;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StringUtils;

import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.global.opencv_imgcodecs;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.OpenCVFrameConverter;

public class DecompressVideoWorker2 extends Worker {

    private static final String TAG = DecompressVideoWorker2.class.getSimpleName();

    public DecompressVideoWorker2(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String templetId = getInputData().getString("TEMPLET_ID");
        // VIDEO_TYPE 1 takes fgVideo and 2 takes maskVideo from resource.json. Any other value, or
        // an empty resource.json, leaves videoPath empty and the work fails below.
        int videoType = getInputData().getInt("VIDEO_TYPE", 0);//1 前景视频 2 遮罩视频
        String resourceStr = StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/resource.json");
        String videoPath = "";
        if (!StringUtils.isEmpty(resourceStr)) {
            ResourceData resourceData = JsonUtils.fromJson(resourceStr, ResourceData.class);
            if (videoType == 1) {
                videoPath = StorageFileUtils.getMakerDir() + templetId + "/" + resourceData.getFgVideo();
            } else if (videoType == 2) {
                videoPath = StorageFileUtils.getMakerDir() + templetId + "/" + resourceData.getMaskVideo();
            }
        }
        String bitmapName = getInputData().getString("DECOMPRESS_BITMAP_NAME");
        // Any dealType other than 1 or 2 extracts every frame.
        int dealType = getInputData().getInt("DECOMPRESS_DEALTYPE", 0);//1 前半部分帧 2 后半部分帧
        try {
            if (TextUtils.isEmpty(videoPath)) {
                Logger.logError("Invalid input uri");
                throw new IllegalArgumentException("Invalid input uri");
            }
            extractFrameImages(videoPath, bitmapName, dealType, templetId);
        } catch (Throwable throwable) {
            Log.e(TAG, "Error applying blur", throwable);
            return Result.FAILURE;
        }
        return Result.SUCCESS;
    }

    public void extractFrameImages(String videoPathStr, String bitmapName, int dealType, String templetId) {
        FrameGrabber grabber = new FFmpegFrameGrabber(videoPathStr);
        Frame frame = null;
        try {
            grabber.setFormat("mp4");
            grabber.start();
        } catch (FrameGrabber.Exception e) {
            Logger.logError("Failed to start grabber" + e);
            throw new RuntimeException(e);
        }
        FFmpegFrameGrabber ffmpegGrabber=(FFmpegFrameGrabber)grabber;
        int frameAllLength = ffmpegGrabber.getLengthInVideoFrames();
        // Both video types write the same FRAME_COUNT key for a template, so the value from
        // whichever worker runs last is the one kept.
        SpUtils.put(getApplicationContext(),"FRAME_COUNT"  + templetId,frameAllLength);
        // With 25 frames, medFrame is 12, so dealType 1 writes indexes 0 to 11 and dealType 2
        // writes 12 to 24.
        int medFrame = frameAllLength / 2;
        Logger.logError("\u5171" + frameAllLength + " \u5e27");
        Logger.logError("\u65f6\u957f " + frameAllLength / grabber.getFrameRate());
        Logger.logError("\u5f00\u59cb\u83b7\u53d6\u5e27\uff1a" + System.currentTimeMillis());
        int i = 0;
        OpenCVFrameConverter.ToMat converter = new OpenCVFrameConverter.ToMat();
        do {
            try {
                // Frames before medFrame are still grabbed so the stream reaches the second half.
                // i counts grabs, so each file index matches the frame's position even when a grab
                // returns null or fails.
                frame = ffmpegGrabber.grabImage();
                if (dealType == 2 && i < medFrame) {//抽取原视频，只保留后半部分帧
                    i++;
                    // continue in a do-while goes straight to the loop condition, so a skipped
                    // frame is counted once, here.
                    continue;
                }
                if (frame != null) {
                    Logger.logError("成功得到帧" + i);
                    String filePathName = bitmapName + i + Constants.DEFAULT_JPG_EXTENSION;
                    String filePath = StorageFileUtils.getMakerDir() + templetId + "/frames/";
                    Logger.logError("写到本地：" + filePath + filePathName);
                    // imwrite chooses the image format from the file extension. The Mat is
                    // released after each write, and a null conversion is only logged, so that
                    // index has no file.
                    Mat matFrame = converter.convert(frame);
                    if (matFrame != null) {
                        opencv_imgcodecs.imwrite(filePath + filePathName, matFrame);
                        matFrame.release();
                    } else {
                        Logger.logError("帧 " + i + " 写入失败");
                    }
                }
            } catch (FrameGrabber.Exception e) {
                Logger.logError("video grabFrame failed: " + e);
            }
            i++;
        } while (i < (dealType == 1 ? medFrame : frameAllLength));//抽取原视频，保留前半部分帧
        try {
            grabber.stop();
        } catch (FrameGrabber.Exception e) {
            Log.e("javacv", "failed to stop video grabber", e);
        }
    }

}
