/*
 * Takes a thumbnail every 500 ms from a finished product video and saves each one as a JPG at a
 * tenth of its size. doWork builds the video path from the template id and an optional name, reads
 * the duration, works out how many samples fit and makes the sample_frames folder. It then calls
 * saveSampleFrame once per index. All of these calls share one MediaMetadataRetriever, which is
 * released after the loop, and any exception ends the job as FAILURE.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;

import java.io.File;

/**
 * 从成品视频中每隔500毫秒抽取缩小的采样帧
 */
public class GetSampleFramesResultWorker extends Worker {

    private static final String logTag = GetSampleFramesResultWorker.class.getSimpleName();

    public GetSampleFramesResultWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        String id = getInputData().getString("TEMPLET_ID");
        String nameStr = getInputData().getString("nameStr");

        try {
            // With id "12" and nameStr "a" the path is makerDir +
            // "12/filter_videos/product_12_a.mp4". An empty nameStr drops the "_a" part.
            String videoPath
                    = StorageFileUtils.getMakerDir() + id + "/"
                    + "filter_videos" + "/"
                    + "product_" + id
                    + (StringUtils.isEmpty(nameStr) ? "" : "_" + nameStr)
                    + ".mp4";

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // setDataSource is called only when the video file exists on disk.
            if (new File(videoPath).exists()) {
                retriever.setDataSource(videoPath);
            }
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // METADATA_KEY_DURATION is a millisecond string. Null or empty becomes 0, which gives
            // zero samples.
            long duration = TextUtils.isEmpty(dur) ? 0 : Long.valueOf(dur);
            long intervalTime = 500L;
            // Integer division drops the remainder: 2300 ms gives 4 samples, taken at 0, 500 and
            // 1000 ms, with the last one at 2300.
            int sampleCount = (int) (duration / intervalTime);
            String sample_frames_path = StorageFileUtils.getMakerDir() + id
                    + "/"
                    + "sample_frames"
                    + "/";
            File file = new File(sample_frames_path);
            // mkdir creates only the last folder, so the maker/id folder must already exist.
            if (!file.exists()) file.mkdir();
            for (int i = 0; i < sampleCount; i++) {
                // The last index is taken at the full duration rather than at its 500 ms step.
                // With one sample (500–999 ms), index 0 is therefore taken at the end.
                if (i == sampleCount - 1)
                    saveSampleFrame(retriever, duration, i, sample_frames_path, nameStr);
                else
                    saveSampleFrame(retriever, intervalTime * i, i, sample_frames_path, nameStr);
            }


            retriever.release();


            return Result.SUCCESS;
        } catch (Exception ex) {
            Log.e(logTag, "Error cleaning up", ex);
            return Result.FAILURE;
        }
    }

    /**
     * time is in milliseconds, and getFrameAtTime takes microseconds, hence the *1000.
     * CLOSEST_SYNC can give neighbouring samples the same image. Names look like nameStr_0007.jpg,
     * padded to 4 digits. Returns null when no frame decodes.
     */
    private String saveSampleFrame(MediaMetadataRetriever retriever, long time, int index, String sample_frames_path, String nameStr) {

        String outPath = null;
        Bitmap bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (bitmap != null) {
            // Width and height are divided by 10 using integer division, so 1080x1920 becomes
            // 108x192.
            outPath = StorageFileUtils.saveBitmapScaled(bitmap, bitmap.getWidth() / 10, bitmap.getHeight() / 10
                    , sample_frames_path
                    , nameStr + "_" + String.format("%04d", index) + ".jpg");

            // Frees the pixels of the full-size bitmap once its scaled copy is saved, because
            // every sample decodes a new bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

        }

        return outPath;

    }

}
