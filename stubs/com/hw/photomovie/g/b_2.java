// Stand-in for PhotoMovie's movie recorder (com.hw.photomovie.g): draws every frame of the movie on a Bitmap and
// encodes it to an MPEG-4 mp4 with JavaCV's FFmpegFrameRecorder, on a background thread. Progress is reported on
// that thread, the end result on the main thread.
package com.hw.photomovie.g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;

public class b_2 {
    private static final String TAG = "GLMovieRecorder";

    public interface b_3 {
        /** onRecordFinish */
        void a(boolean success);

        /** onRecordProgress */
        void a(int recordedFrames, int totalFrames);
    }

    private final Context context;
    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    private int iFrameInterval;
    private String outputPath;
    private com.hw.photomovie.render.b_2 renderer;

    public b_2(Context context) {
        this.context = context;
    }

    /** configOutput(width, height, bitRate, frameRate, iFrameInterval seconds, outputPath) */
    public void a(int width, int height, int bitRate, int frameRate, int iFrameInterval, String outputPath) {
        // the encoder needs even sizes
        this.width = width - width % 2;
        this.height = height - height % 2;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.outputPath = outputPath;
    }

    /** setDataSource(renderer) */
    public void a(com.hw.photomovie.render.b_2 renderer) {
        this.renderer = renderer;
    }

    /** startRecord(listener) */
    public void a(final b_3 listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = record(listener);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.a(ok);
                        }
                    }
                });
            }
        }, "MovieRecorder").start();
    }

    private boolean record(b_3 listener) {
        FFmpegFrameRecorder recorder = null;
        try {
            int duration = renderer.getPhotoMovie().getDuration();
            int total = Math.max(1, (int) ((long) duration * frameRate / 1000));
            recorder = new FFmpegFrameRecorder(outputPath, width, height, 0);
            recorder.setFormat("mp4");
            // Frames are encoded as MPEG-4 Part 2 through FFmpeg in software from a Canvas bitmap.
            // PhotoMovie's recorder instead encodes H.264 with Android's MediaCodec from a GL
            // surface.
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.setFrameRate(frameRate);
            recorder.setVideoBitrate(bitRate);
            recorder.setGopSize(Math.max(1, iFrameInterval * frameRate));
            recorder.start();
            AndroidFrameConverter converter = new AndroidFrameConverter();
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            for (int i = 0; i < total; i++) {
                renderer.drawFrame(canvas, (int) ((long) i * 1000 / frameRate));
                recorder.record(converter.convert(frame), avutil.AV_PIX_FMT_RGBA);
                if (listener != null) {
                    listener.a(i + 1, total);
                }
            }
            recorder.stop();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "recording " + outputPath + " failed", e);
            return false;
        } finally {
            if (recorder != null) {
                try {
                    recorder.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
