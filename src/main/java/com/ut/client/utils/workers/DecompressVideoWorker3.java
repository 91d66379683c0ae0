/*
 * Decodes a video into one JPG per frame for a template id, as a background WorkManager job.
 * doWork reads the video path, file-name prefix, deal type and template id from the input data. It
 * rejects an empty path, then passes these values to extractFrames, and any throwable from either
 * step becomes a FAILURE result. extractFrames opens two FFmpeg grabbers and stores the smaller of
 * their frame counts in shared preferences under "FRAME_COUNT" plus the id. It then writes each
 * grabbed image under the maker directory's id/frames folder, which UnzipWorker in this package
 * creates and extractFrames does not.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.utils.Constants;
import com.ut.client.utils.Logger;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StorageFileUtils;

import java.util.ArrayList;

import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.global.opencv_imgcodecs;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.OpenCVFrameConverter;

/**
 * 分解视频生成帧图
 */
public class DecompressVideoWorker3 extends Worker {

    private static final String logTag = DecompressVideoWorker3.class.getSimpleName();

    public DecompressVideoWorker3(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        String videoPath = getInputData().getString("VIDEO_PATH");
        String bitmapName = getInputData().getString("DECOMPRESS_BITMAP_NAME");
        int dealType = getInputData().getInt("DECOMPRESS_DEALTYPE", 0);

        // A missing TEMPLET_ID is concatenated as the text "null" into both the output folder and
        // the preference key.
        String id = getInputData().getString("TEMPLET_ID");

        try {

            // TextUtils.isEmpty is true for null or "". The exception thrown here is caught below,
            // so the job ends as FAILURE instead of crashing.
            if (TextUtils.isEmpty(videoPath)) {
                Log.e(logTag, "Invalid input uri");
                throw new IllegalArgumentException("Invalid input uri");
            }

            // 视频解码为帧图并保存
            extractFrames(videoPath, videoPath, new ArrayList<>(), bitmapName, dealType, id);

            // SUCCESS does not mean every frame was written, because extractFrames logs single
            // grab failures and keeps going.
            return Worker.Result.SUCCESS;
        } catch (Throwable throwable) {
            Log.e(logTag, "Error applying blur", throwable);
            return Result.FAILURE;
        }

    }

    /**
     * Writes each decoded video frame as a JPG named prefix + index into <maker dir>/<id>/frames/
     * and appends its path to framePaths. A failure to start the grabbers is logged and thrown, so
     * the work fails.
     */
    public void extractFrames(String filePath, String audiofilePath, ArrayList<String> framePaths, String bitmapName, int dealType, String id) {

        // Both grabbers are FFmpegFrameGrabber instances, which the casts further down rely on.
        org.bytedeco.javacv.FrameGrabber grabber = new FFmpegFrameGrabber(filePath);
        org.bytedeco.javacv.FrameGrabber audiograbber = new FFmpegFrameGrabber(audiofilePath);
        AndroidFrameConverter converterToBitmap = new AndroidFrameConverter();
        try {
            // Each grabber must be started before its length is read or any frame is grabbed.
            grabber.setFormat("mp4");
            grabber.start();
            audiograbber.setFormat("mp4");
            audiograbber.start();
        } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
            Logger.logError("Failed to start grabber" + e);
            throw new RuntimeException(e);
        }
        // The loop below runs exactly videoFrameCount times. The stored count is the smaller
        // length, so lengths of 250 and 248 store 248.
        int videoFrameCount = ((FFmpegFrameGrabber) grabber).getLengthInVideoFrames();
        int musicFrameCount = ((FFmpegFrameGrabber) audiograbber).getLengthInVideoFrames();
        SpUtils.put(getApplicationContext(), "FRAME_COUNT" + id, Math.min(videoFrameCount, musicFrameCount));// 保存帧数
        Logger.logError("共" + Math.min(videoFrameCount, musicFrameCount) + " 帧");
        // Logs the duration in seconds as frames divided by the video frame rate, so 250 frames at
        // 25 fps logs 10.0.
        Logger.logError("时长 " + (Math.min(videoFrameCount, musicFrameCount) / grabber.getFrameRate()));
        Logger.logError("开始获取帧：" + System.currentTimeMillis());
        OpenCVFrameConverter.ToMat converterToMat = new OpenCVFrameConverter.ToMat();
        // i counts loop passes, not saved images, so a null or failed grab still advances it and
        // leaves that number out of the file names.
        int i = 0;
        while (true) {
            try {

                org.bytedeco.javacv.Frame vFrame = null;
                org.bytedeco.javacv.Frame aFrame = null;

                vFrame = ((FFmpegFrameGrabber) grabber).grabImage();
                aFrame = audiograbber.grabFrame();

                if (vFrame != null) {
                    // Index numbers are not padded, so prefix "f" with i = 12 gives "f12" followed
                    // by the JPG extension.
                    String imageName = bitmapName + i + Constants.DEFAULT_JPG_EXTENSION;
                    String imagePath = StorageFileUtils.getMakerDir() + id + "/frames/"; // 图片路径

                    Mat frame = converterToMat.convert(vFrame);
                    opencv_imgproc.cvtColor(frame, frame, opencv_imgproc.COLOR_BGR2BGRA);
                    opencv_imgcodecs.imwrite(imagePath + imageName, frame);
                    // Frees the Mat's native pixel buffer as soon as its file is written, once per
                    // frame.
                    frame.release();

                    framePaths.add(imagePath + imageName);

                }

            } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
                // A failed grab is only logged, and the loop moves on to the next index.
                Logger.logError("video grabFrame failed: " + e);
            }

            // The loop stops on the count alone, not on a null frame, so if the stream ends early
            // the remaining passes grab null and write nothing.
            if (++i >= videoFrameCount)
                break;

        }

        try {
            // Stop errors are logged and not rethrown, so they cannot turn the work into a
            // failure.
            grabber.stop();
        } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
            Log.e("javacv", "failed to stop video grabber", e);
        }


    }

}
