/*
 * Blends every frame of a template and encodes the results straight into an MP4, without saving
 * result_ files. doWork takes the frame count stored under "FRAME_COUNT" plus the id and runs
 * applyMaskBlend on mask_i and cover_i for i from 0 to count-1. It converts each blend through
 * toIplImage and records it, and the first blend sets up the recorder. The audio of music.mp3
 * follows, finishing filter_videos/product_<id>.mp4. "COMBINE_BITMAP_DEALTYPE" is read but does
 * not affect the range.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.ui.bitmap.ImageEffects;
import com.ut.client.utils.Constants;
import com.ut.client.utils.Logger;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StorageFileUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.opencv.opencv_core.IplImage;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class DealFrameWorker2 extends Worker {
    private static final String TAG = "DealFrameWorker2";

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public DealFrameWorker2(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        int combineDealType = inputData.getInt("COMBINE_BITMAP_DEALTYPE", 0);

        String templetId = getInputData().getString("TEMPLET_ID");
        int count = (Integer) SpUtils.get(getApplicationContext(), "FRAME_COUNT" + templetId, 0);
        int countHalf = count / 2;
        int countHalfStart = 0;

        ArrayList<String> imageMasks = new ArrayList<>();
        ArrayList<String> imageCovers = new ArrayList<>();

        String framesDir = StorageFileUtils.getMakerDir() + templetId + "/frames/";


        // The lists cover all frames, so a count of 5 yields mask_0 to mask_4 and cover_0 to
        // cover_4.
        for (int i = countHalfStart; i < count; i++) {
            imageMasks.add(framesDir + "mask_" + i + Constants.DEFAULT_JPG_EXTENSION);
            imageCovers.add(framesDir + "cover_" + i + Constants.DEFAULT_JPG_EXTENSION);
        }

        try {
            Logger.logError("开始处理单帧图片");
            Mat mat = new Mat();
            Bitmap userImgBitmap = null;
            try {
                mat = Imgcodecs.imread(StorageFileUtils.getMakerDir() + templetId + "/user_pic.png", Imgcodecs.IMREAD_COLOR);

                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2BGRA, 4);
                //转化为bitmap
                userImgBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mat, userImgBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }


            String productPath = null;
            String productName = "product_" + templetId + ".mp4";
            try {
                // This is the same path CombineVideoWorker writes, so whichever of the two runs
                // last determines the file's content.
                productPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + productName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            OpenCVFrameConverter.ToIplImage converter = new OpenCVFrameConverter.ToIplImage();
            // Encode a couple of images
            String musicPath = StorageFileUtils.getMakerDir() + templetId + "/music.mp3";
            FFmpegFrameRecorder recorder = null;
            for (int i = 0; i < imageMasks.size(); i++) {
                Bitmap bitmap = applyMaskBlend(imageMasks.get(i), imageCovers.get(i), userImgBitmap);
                // The logged result_ path only identifies the frame index; nothing is written
                // there.
                Logger.logError("得到处理后的帧：" + (framesDir + "result_" + (i + countHalfStart) + Constants.DEFAULT_JPG_EXTENSION));
                // The first frame also sets up the recorder
                if (i == 0) {
                    // The recorder takes its dimensions from the first blended frame, so later
                    // frames are expected to have the same size.
                    recorder = new FFmpegFrameRecorder(productPath, bitmap.getWidth(), bitmap.getHeight());
                    recorder.setFormat("mp4");
                    recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
                    // At 24 fps, 48 blended frames yield a two-second video track.
                    recorder.setFrameRate(24);
                    recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
                    recorder.setVideoBitrate(2000000);
                    recorder.setAudioOption("crf", "0");
                    recorder.setAudioQuality(0);
                    recorder.setAudioChannels(2);
                    recorder.start();
                }
                // The bitmap is recycled only after record returns, which keeps its pixels alive
                // while the frame is encoded.
                recorder.record(converter.convert(toIplImage(bitmap)));
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            FFmpegFrameGrabber audioGrabber = new FFmpegFrameGrabber(musicPath);
            audioGrabber.start();
            Frame audioFrame = null;
            while ((audioFrame = audioGrabber.grab()) != null) {
                // Audio frames take the grabber's timestamps, so the music is laid out by its own
                // timing from the file start.
                recorder.setTimestamp(audioGrabber.getTimestamp());
                recorder.record(audioFrame);
            }
            audioGrabber.stop();
            audioGrabber.release();
            // An exception from grabbing or encoding skips these calls, and the Throwable catch
            // below then returns FAILURE.
            recorder.stop();
            recorder.release();
            return ListenableWorker.Result.SUCCESS;
        } catch (Throwable throwable) {
            Logger.logError("Error applying blur" + throwable.getMessage());
            return ListenableWorker.Result.FAILURE;
        }

    }

    /**
     * Allocates an 8-bit, 4-channel IplImage of the bitmap's size and copies the pixels into its
     * buffer byte for byte. For ARGB_8888 that is 4 bytes per pixel, so 720 × 1280 gives 3,686,400
     * bytes.
     */
    public IplImage toIplImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        IplImage image = IplImage.create(width, height, 8, 4);
        ByteBuffer buffer = image.getByteBuffer();
        bitmap.copyPixelsToBuffer(buffer);
        return image;
    }


    // Adds the processed mask frame onto the cover frame
    private Bitmap applyMaskBlend(String maskPath, String coverPath, Bitmap userPic) {
        Bitmap mCoverBitmap = null;
        Mat mat = new Mat();
        try {
            mat = Imgcodecs.imread(coverPath, Imgcodecs.IMREAD_COLOR);
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2BGRA, 4);
            //转化为bitmap
            mCoverBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, mCoverBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Mat mat22 = new Mat();
        mat22 = Imgcodecs.imread(maskPath, Imgcodecs.IMREAD_COLOR);
        Imgproc.cvtColor(mat22, mat22, Imgproc.COLOR_BGR2BGRA, 4);
        Bitmap mTempBitmap = Bitmap.createBitmap(mat22.cols(), mat22.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat22, mTempBitmap);
        Mat mat3 = new Mat();
        // Gray and back gives equal B, G and R set to the mask's luminance, so a pure red mask
        // pixel ends up at about 76 per colour channel.
        Imgproc.cvtColor(mat22, mat3, Imgproc.COLOR_BGRA2GRAY, 4);
        Mat matResult = new Mat();
        Imgproc.cvtColor(mat3, matResult, Imgproc.COLOR_GRAY2BGRA, 4);
        Utils.matToBitmap(matResult, mCoverBitmap);// 被遮罩的资源转化成mat并转化成bitmap
        Bitmap newMBitmap = ImageEffects.swapAlphaRed(mCoverBitmap);
        Utils.bitmapToMat(newMBitmap, matResult);
        // 1
        mat3 = new Mat(mat22.rows(), mat22.cols(), CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
        Core.bitwise_and(mat3, matResult, mat22);// 遮罩黑色区域
        Core.bitwise_not(mat22, mat22);
        Utils.matToBitmap(mat22, mTempBitmap);// 透明背景，得到遮罩后的mask区域
        // 2
        Mat matMask = new Mat();
        Utils.bitmapToMat(newMBitmap, matMask);
        // Core.add clips at 255 for 8-bit data, so bright values saturate the cover while zeros
        // leave it unchanged.
        Core.add(matMask, mat, mat);

        // 输出
        Utils.matToBitmap(mat, newMBitmap);
        mat.release();
        mat22.release();
        matResult.release();
        matMask.release();
        mat3.release();
        return ImageEffects.swapRedBlue(newMBitmap);
    }

}
