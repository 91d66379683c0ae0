/*
 * Records one H.264 clip into an MP4 file from rendered camera frames. prepare stores the config
 * and starts a "video" handler thread. configure builds the encoder, its input surface and the
 * muxer, and start creates a SurfaceEncoder on that thread. Each encodeFrame posts a draw onto the
 * encoder surface followed by a drain into the muxer. stop posts the final drain and teardown,
 * then reports a ClipInfo. All codec, muxer and EGL work runs on the handler thread, in the order
 * it was posted.
 */
package com.ut.client.utils.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.ut.client.model.ClipInfo;
import com.ut.client.ui.activity.record.RecordConfig.VideoEncodeConfig;
import com.ut.client.utils.Logger;
import com.ut.client.utils.record.encoder.SurfaceEncoder;
import com.ut.client.utils.record.video.VideoConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoRecorder implements Recorder<VideoConfig> {
    private Handler handler;
    private MediaCodec mediaCodec;
    private Surface surface;
    private EGLContext eglContext;
    private VideoConfig config;
    private SurfaceEncoder surfaceEncoder;
    private MediaMuxer muxer;
    private ClipListener listener;
    /**
     * firstTimeUs is the scaled timestamp of the first written sample, and recordedTimeUs is the
     * scaled time since that sample; prepare resets both.
     */
    private long firstTimeUs, recordedTimeUs, lastTimeUs;
    private int trackIndex;
    private DurationListener progressListener;
    /**
     * Encoder timestamps are divided by this config speed before they are muxed.
     */
    private float timeScale;
    /**
     * Set on the caller's thread before posting, so encodeFrame stops queueing frames as soon as
     * stop is called; frames already queued still run before the teardown.
     */
    private boolean recording = false;

    @Override
    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    public void setProgressListener(DurationListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void prepare(VideoConfig config) {
        this.config = config;
        // Each prepare starts a new thread, and stopEncoder quits it, so every clip needs prepare
        // and configure again.
        handler = BackgroundHandlers.createHandler("video");
        timeScale = config.getSpeed();
        firstTimeUs = recordedTimeUs = 0;
    }

    @Override
    public void start() {
        if (recording) {
            throw new RuntimeException("VideoRecorder is already started");
        }
        // Without a codec from configure, start does nothing and recording stays false.
        if (mediaCodec == null) {
            return;
        }
        recording = true;
        handler.post(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                startEncoder();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void startEncoder() {

        // Built on the handler thread, where its later drawFrame calls also run, from the context
        // and input surface set in configure.
        surfaceEncoder = new SurfaceEncoder(eglContext, surface);
        mediaCodec.start();
    }

    @Override
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    stopEncoder();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void stopEncoder() {
        Logger.logError("video stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            drainEncoder(true);
        }
        // The encoder is drained first so every sample is written before the codec stops and the
        // muxer closes.
        mediaCodec.stop();
        mediaCodec.release();
        mediaCodec = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // muxer.stop throws if the muxer never started, for example when no output format
            // arrived. The error is logged, the muxer is still released and cleanup continues.
            try {
                muxer.stop();
            } catch (Exception e) {
                Logger.logError(e.getMessage());
            } finally {
                muxer.release();
            }

        }
        muxer = null;
        // Read here because config is cleared below.
        String outputPath = config.getOutputPath();
        surfaceEncoder.release();
        surfaceEncoder = null;
        surface = null;
        eglContext = null;
        config = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The loop ends once this task and any messages already due have finished, and the
            // thread then exits.
            handler.getLooper().quitSafely();
        }

        handler = null;
        if (listener != null) {
            // Reported last, after the file is closed and this clip's state is cleared, so the
            // listener may start the next clip. recordedTimeUs is the clip length.
            listener.onClip(new ClipInfo(outputPath, recordedTimeUs, getType()));
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void configure() throws IOException {
        // Reads size and bit rate from the config stored in prepare, so configure must follow
        // prepare.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.getWidth(), config.getHeight());

        // COLOR_FormatSurface makes the encoder take its input through the surface created below
        // rather than through input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate());

        format.setInteger(MediaFormat.KEY_FRAME_RATE, VideoEncodeConfig.FRAME_RATE);

        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VideoEncodeConfig.I_FRAME_INTERVAL);

        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // MediaCodec allows createInputSurface only after configure and before start.
        surface = mediaCodec.createInputSurface();

        eglContext = config.getEglContext();

        // The video track is added only when the encoder reports its output format, in
        // drainEncoder.
        muxer = new MediaMuxer(config.getOutputPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void release() {

        if (handler != null) {
            handler.getLooper().quitSafely();
        }
        // A configure that failed part way leaves the codec and its input surface to free.
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    public void encodeFrame(final FrameData frameData) {
        if (!recording) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    feedFrame(frameData);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void feedFrame(FrameData frameData) {
        if (surfaceEncoder == null) {
            return;
        }
        // Draws with the drawer and matrix captured when the frame was rendered, not with the
        // renderer's current ones.
        surfaceEncoder.drawFrame(frameData.getDrawer(), frameData.getTransformMatrix(),
                frameData.getTextureId(), frameData.getTimestamp());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // A non-final drain takes only the output that is ready, and returns after a 10 ms
            // wait that brings nothing.
            drainEncoder(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drainEncoder(boolean endOfStream) {
        // After the end-of-input signal the loop keeps waiting until the buffer flagged end of
        // stream has been released.
        if (endOfStream) {
            mediaCodec.signalEndOfInputStream();
        }
        ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();
        while (true) {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mediaCodec.getOutputBuffers();
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mediaCodec.getOutputFormat();
                // The first format change adds the single track and starts the muxer, because
                // writeSampleData is valid only after start.
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
            } else if (outputIndex < 0) {
                Logger.logError("unexpected result from encoder.dequeueOutputBuffer: " + outputIndex);

            } else {
                ByteBuffer outputBuffer = encoderOutputBuffers[outputIndex];
                if (outputBuffer != null) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Codec config data reaches the muxer through the output format,
                        // so this buffer is not written as a sample.
                        bufferInfo.size = 0;
                    }
                    if (bufferInfo.size != 0) {

                        adjustTimestamp(bufferInfo);

                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                        if (progressListener != null) {
                            progressListener.onDurationChanged(recordedTimeUs);
                        }
                        // Reaching the limit calls stop on this same thread, which posts the
                        // teardown behind the current task; during the final drain recording is
                        // already false, so stop returns at once.
                        if (recordedTimeUs >= config.getMaxDuration()) {
                            stop();
                        }
                    }

                    // Every buffer goes back to the codec, whether written or not; false because
                    // nothing is rendered to a surface.
                    mediaCodec.releaseOutputBuffer(outputIndex, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }

                } else {
                    throw new RuntimeException("encoderOutputBuffer " + outputIndex + " was null");
                }
            }
        }
    }


    private void adjustTimestamp(MediaCodec.BufferInfo bufferInfo) {
        // Example: with speed 2.0, a sample at 4,000,000 microseconds becomes 2,000,000. The first
        // scaled stamp becomes firstTimeUs, and zero counts as unset. A later sample at 3,500,000
        // against a firstTimeUs of 1,000,000 gives a recordedTimeUs of 2,500,000.
        bufferInfo.presentationTimeUs = (long) (bufferInfo.presentationTimeUs / timeScale);
        if (firstTimeUs == 0) {
            firstTimeUs = bufferInfo.presentationTimeUs;
        } else {
            recordedTimeUs = bufferInfo.presentationTimeUs - firstTimeUs;
        }
        lastTimeUs = bufferInfo.presentationTimeUs;
    }

    @Override
    public int getType() {
        return 1;
    }
}
