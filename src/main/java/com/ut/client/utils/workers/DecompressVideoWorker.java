/*
 * Decodes the video at VIDEO_PATH with FFmpeg and saves all of its frames, or half of them, as
 * image files in the template's frames directory, named DECOMPRESS_BITMAP_NAME plus the frame
 * index. The frame count is stored in SpUtils under FRAME_COUNT plus the template id, which
 * DealFrameWorker3 reads to split its work into four ranges. doWork checks the path and hands off
 * to extractFrames. Any Throwable, including a grabber that fails to start, ends in
 * Result.FAILURE.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.utils.Constants;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.SpUtils;

import java.util.ArrayList;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class DecompressVideoWorker extends Worker {

    private static final String TAG = DecompressVideoWorker.class.getSimpleName();

    public DecompressVideoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String videoPath = getInputData().getString("VIDEO_PATH");//获取帧视频生成全部帧图片
        String bitmapName = getInputData().getString("DECOMPRESS_BITMAP_NAME");
        int dealType = getInputData().getInt("DECOMPRESS_DEALTYPE", 0);
        String templetId = getInputData().getString("TEMPLET_ID");
        try {
            if (TextUtils.isEmpty(videoPath)) {
                Log.e(TAG, "Invalid input uri");
                throw new IllegalArgumentException("Invalid input uri");
            }
            ArrayList<String> bitmapUris = new ArrayList<>();
            extractFrames(videoPath, bitmapUris, bitmapName, dealType, templetId);
        } catch (Throwable throwable) {
            Log.e(TAG, "Error applying blur", throwable);
            return Result.FAILURE;
        }
        return Result.SUCCESS;
    }


    public void extractFrames(String videoPath, ArrayList<String> result, String bitmapName, int dealType, String templetId) {
        FrameGrabber grabber = new FFmpegFrameGrabber(videoPath);
        AndroidFrameConverter converter = new AndroidFrameConverter();
        Frame frame = null;
        try {
            grabber.setFormat("mp4");
            grabber.start();
        } catch (FrameGrabber.Exception e) {
            Logger.logError("Failed to start grabber" + e);
            throw new RuntimeException(e);
        }
        
        FFmpegFrameGrabber ffmpegGrabber=(FFmpegFrameGrabber)grabber;
        int frameCount = ffmpegGrabber.getLengthInVideoFrames();
        SpUtils.put(getApplicationContext(),"FRAME_COUNT"  + templetId,frameCount);
        // dealType 1 keeps frames 0 to medFrame - 1, dealType 2 keeps medFrame to the end, and any
        // other value keeps every frame. With 25 frames, medFrame is 12: type 1 writes 0 to 11 and
        // type 2 writes 12 to 24.
        int medFrame = frameCount / 2;
        Logger.logError("\u5171" + frameCount + " \u5e27");
        Logger.logError("\u65f6\u957f " + frameCount / grabber.getFrameRate());
        Logger.logError("\u5f00\u59cb\u83b7\u53d6\u5e27\uff1a" + System.currentTimeMillis());
        int i = 0;
        do {
            try {
                // Frames before medFrame are still grabbed so the stream advances. i counts grabs,
                // so a null frame or a grab error leaves a gap in the file names instead of
                // shifting later ones.
                frame = ffmpegGrabber.grabImage();
                if (dealType == 2 && i < medFrame) {
                    // continue in a do-while jumps to the loop condition, so this is the only
                    // increment for a skipped frame.
                    i++;
                    continue;
                }
                if (frame != null) {
                    Bitmap itemBitmap = converter.convert(frame);
                    String filePathName = bitmapName + i + Constants.DEFAULT_JPG_EXTENSION;
                    String filePath = StorageFileUtils.getMakerDir() + templetId + "/frames/";
                    StorageFileUtils.saveBitmap(itemBitmap, filePath, filePathName);
                    if (itemBitmap != null && !itemBitmap.isRecycled()) {
                        itemBitmap.recycle();
                    }
                    // The saved path is appended to result for the caller after saveBitmap has
                    // returned and the bitmap has been recycled.
                    result.add(filePath + filePathName);

                }
            } catch (FrameGrabber.Exception e) {
                Logger.logError("video grabFrame failed: " + e);
            }
            i++;
        } while (i < (dealType == 1 ? medFrame : frameCount));
        try {
            grabber.stop();
        } catch (FrameGrabber.Exception e) {
            Log.e("javacv", "failed to stop video grabber", e);
        }
    }

}
