/*
 * Encodes the blended frames of one template into an MP4 and adds the template's music to it.
 * doWork reads "TEMPLET_ID" and calls combineFrames, which takes the frame count stored in SpUtils
 * under "FRAME_COUNT" plus the id. It records frames/result_0 through result_(count-1) and then
 * appends every audio frame of music.mp3, writing filter_videos/product_<id>.mp4. The result_
 * files must already exist, so this has to run after the frame-blending workers. Exceptions thrown
 * inside end the work as FAILURE.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.utils.Constants;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StorageFileUtils;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.helper.opencv_imgcodecs;
import org.bytedeco.opencv.opencv_core.IplImage;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.OpenCVFrameConverter;

public class CombineVideoWorker extends Worker {
    private static final String TAG = CombineVideoWorker.class.getSimpleName();

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public CombineVideoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        String templetId = getInputData().getString("TEMPLET_ID");
        try {
            combineFrames(templetId);
            return ListenableWorker.Result.SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "Error cleaning up", e);
            return ListenableWorker.Result.FAILURE;
        }
    }

    private void combineFrames(String templetId) {
        String productPath = null;
        String productName = "product_" + templetId + ".mp4";
        try {
            productPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + productName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String templetDir = StorageFileUtils.getMakerDir() + templetId + "/";

            String musicPath = templetDir + "music.mp3";

            String framesDir = templetDir + "frames/";

            // Frames are read as result_0 up to the frame count the decompress workers stored.
            int count = (Integer) SpUtils.get(getApplicationContext(), "FRAME_COUNT" + templetId, 0);
            // Encode a couple of images
            Bitmap firstFrame = BitmapFactory.decodeFile(framesDir + "result_" + "0" + Constants.DEFAULT_JPG_EXTENSION);
            // Width and height come from result_0 alone, so every later frame is expected to have
            // that size.
            FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(productPath, firstFrame.getWidth(), firstFrame.getHeight());


            recorder.setFormat("mp4");
            // The video is MPEG-4 in YUV 4:2:0 at 2 Mbit/s, and at 24 fps a count of 48 yields a
            // two-second video track.
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);

            recorder.setFrameRate(24);
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);

            recorder.setVideoBitrate(2000000);
            recorder.setAudioOption("crf", "0");
            recorder.setAudioQuality(0);
            // Declaring two audio channels before start() makes the recorder set up an audio
            // stream, which the music frames below need.
            recorder.setAudioChannels(2);

            recorder.start();

            OpenCVFrameConverter.ToIplImage converter = new OpenCVFrameConverter.ToIplImage();
            for (int j = 0; j < count; j++) {
                IplImage img = opencv_imgcodecs.cvLoadImage(framesDir + "result_" + j + Constants.DEFAULT_JPG_EXTENSION);
                recorder.record(converter.convert(img));
                // Each IplImage is released right after it is recorded, so native memory does not
                // grow with the frame count.
                opencv_core.cvReleaseImage(img);
            }

            FFmpegFrameGrabber audioGrabber = new FFmpegFrameGrabber(musicPath);
            audioGrabber.start();

            Frame audioFrame = null;
            while ((audioFrame = audioGrabber.grab()) != null) {
                // The recorder's timestamp follows the grabber's, so audio is placed by its own
                // timing in music.mp3, counted from the file start rather than from the end of the
                // video.
                recorder.setTimestamp(audioGrabber.getTimestamp());
                recorder.record(audioFrame);
            }
            audioGrabber.stop();
            audioGrabber.release();

            // stop() finishes the mp4 before release() frees the encoder; exceptions here are
            // printed and passed on to doWork, which reports FAILURE.
            recorder.stop();
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
