/*
 * A single loop feeds extractor samples to the decoder and renders each decoded frame through the
 * SurfaceTexture and filter group into the encoder's EGL surface. The same loop drains the encoder
 * into the muxer until it reports end of stream, and the audio track is then copied sample by
 * sample. onFrameAvailable and awaitFrame pass each frame between threads through frameLock and
 * frameAvailable. setSourcePath must come before export, and export's finally block releases
 * everything it creates.
 */
package com.ut.client.widget.gpuimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.ut.client.utils.Logger;
import com.ut.client.utils.StorageFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;

/**
 * Writes a copy of a video with a filter applied to every frame, at the strength the preview uses
 * (50 %). MediaCodec decodes the video into a SurfaceTexture; each frame is drawn, as the preview
 * draws it (GpuPassFilter, then the GPUImage filter), into the input surface of an H.264 encoder,
 * and MediaMuxer writes the encoded frames with the source's audio track. export blocks until it
 * has finished.
 */
public class GpuVideoExporter implements SurfaceTexture.OnFrameAvailableListener {

    private static final String VIDEO_MIME = "video/avc";
    /**
     * Each dequeue waits at most 10 ms, so the loop keeps cycling through its three stages instead
     * of blocking on one codec.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Two triangles as a strip covering clip space; TEXTURE lists the matching texture corners in
     * the same order.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private Context context;
    private String sourcePath;
    private FilterTools.FilterType filterType = FilterTools.FilterType.NORMAL;
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    public GpuVideoExporter(Context context) {
        this.context = context;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setFilterType(FilterTools.FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Writes <maker>/<templetId>/filter_videos/product_<templetId>_filter.mp4 and throws when
     * the video can't be decoded, drawn or encoded.
     */
    public void export(String templetId) throws IOException, InterruptedException {
        // Any earlier output is deleted first; nothing here creates the directory, so it must
        // exist for the muxer to open the file.
        String outputPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + "_filter.mp4";
        new File(outputPath).delete();
        Logger.logError("开始导出滤镜视频 " + filterType);
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null, encoder = null;
        MediaMuxer muxer = null;
        EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        Surface encoderSurface = null, decoderSurface = null;
        SurfaceTexture surfaceTexture = null;
        GPUImageFilterGroup filters = null;
        try {
            extractor.setDataSource(sourcePath);
            // Only the first video and first audio track are used.
            int videoTrack = -1, audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/") && videoTrack < 0) videoTrack = i;
                else if (mime.startsWith("audio/") && audioTrack < 0) audioTrack = i;
            }
            if (videoTrack < 0) throw new IOException("没有视频轨道：" + sourcePath);
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH), height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Falls back to 30 fps when the source format gives no frame rate.
            int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            MediaFormat outputFormat = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Bits per second, e.g. 1280x720 at 30 fps gives 1280*720*30/4 = 6,912,000.
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * frameRate / 4);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface is created between configure and start; the encoder then takes its
            // frames from GL drawing instead of input buffers.
            encoderSurface = encoder.createInputSurface();

            // The GL context draws into the encoder's input surface; frames get their time stamps.
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2], configCount = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder.
            int[] configAttribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            if (!EGL14.eglInitialize(display, version, 0, version, 1)
                    || !EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, configCount, 0) || configCount[0] == 0) {
                throw new IOException("EGL 初始化失败：" + EGL14.eglGetError());
            }
            // A GLES 2 context shared with no other; the filters' programs and framebuffers all
            // live in it.
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], encoderSurface, new int[]{EGL14.EGL_NONE}, 0);
            // All GL work below, filter init included, needs this context current, so it all runs
            // on export's calling thread.
            if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) throw new IOException("EGL 绑定失败：" + EGL14.eglGetError());
            encoder.start();

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            // An external texture samples linearly and clamps to its edges by default.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            // This thread has no looper: the frame callbacks come on the main thread.
            surfaceTexture = new SurfaceTexture(textures[0]);
            // Each frame the decoder renders into decoderSurface triggers onFrameAvailable.
            surfaceTexture.setOnFrameAvailableListener(this);
            decoderSurface = new Surface(surfaceTexture);

            // The GPUImage filter of each kind, as the filter list makes them (FilterType's order).
            GPUImageFilter[] kinds = {new GPUImageFilter(), new GPUImageBilateralFilter(), new GPUImageSepiaFilter(45f),
                    new GPUImageGrayscaleFilter(), new GPUImageSketchFilter(), new GPUImageSmoothToonFilter()};
            // A null type falls back to the plain filter.
            GPUImageFilter filter = kinds[filterType == null ? 0 : filterType.ordinal()];
            filters = new GPUImageFilterGroup();
            filters.addFilter(new GpuPassFilter());
            filters.addFilter(filter);
            // At 50 % sepia gets intensity 1.0 (replacing the 45 given to its constructor),
            // bilateral 7.5, smooth toon blur 0.5.
            new FilterTools.GpuFilterIntensity(filter).adjust(50);
            // init compiles the programs, so it must follow eglMakeCurrent; the size call lets the
            // group allocate its intermediate framebuffers at the video size.
            filters.init();
            filters.onOutputSizeChanged(width, height);
            GLES20.glViewport(0, 0, width, height);

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // With an output surface, decoded frames arrive as the external texture rather than in
            // output buffers.
            decoder.configure(inputFormat, decoderSurface, null, 0);
            decoder.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            extractor.selectTrack(videoTrack);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            float[] transform = new float[16], corner = new float[4];
            FloatBuffer cubeBuffer = floatBuffer(CUBE);
            FloatBuffer textureBuffer = floatBuffer(TEXTURE);
            int videoOut = -1, audioOut = -1;
            boolean inputDone = false, decoderDone = false, encoderDone = false;
            while (!encoderDone) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffers()[index], 0);
                        // A negative size marks the end; an empty buffer flagged end of stream is
                        // queued so the decoder drains.
                        inputDone = size < 0;
                        decoder.queueInputBuffer(index, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                if (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        // Zero-size outputs such as a bare end-of-stream buffer are released
                        // without rendering, so no frame is awaited for them.
                        boolean render = info.size != 0;
                        decoder.releaseOutputBuffer(index, render);
                        if (render) {
                            // Waiting for the callback before updateTexImage makes sure this
                            // frame, not the previous one, is latched.
                            awaitFrame();
                            surfaceTexture.updateTexImage();
                            surfaceTexture.getTransformMatrix(transform);
                            // As the preview: the texture coordinates follow the SurfaceTexture's transform.
                            for (int i = 0; i < 4; i++) {
                                // Each corner (s, t, 0, 1) goes through the transform and the new
                                // s, t overwrite textureBuffer; a vertical flip turns (1, 0) into
                                // (1, 1).
                                Matrix.multiplyMV(corner, 0, transform, 0, new float[]{TEXTURE[i * 2], TEXTURE[i * 2 + 1], 0f, 1f}, 0);
                                textureBuffer.put(i * 2, corner[0]).put(i * 2 + 1, corner[1]);
                            }
                            filters.onDraw(textures[0], cubeBuffer, textureBuffer);
                            // EGL wants nanoseconds, so 33,333 µs becomes 33,333,000 ns; the swap
                            // then hands the frame to the encoder.
                            EGLExt.eglPresentationTimeANDROID(display, eglSurface, info.presentationTimeUs * 1000);
                            EGL14.eglSwapBuffers(display, eglSurface);
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // The encoder reads a surface, so its end of stream comes only from
                            // this call; the loop ends when the encoder passes that flag out.
                            encoder.signalEndOfInputStream();
                            decoderDone = true;
                        }
                    }
                }
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The audio track must be added before the muxer starts.
                    videoOut = muxer.addTrack(encoder.getOutputFormat());
                    if (audioTrack >= 0) {
                        audioOut = muxer.addTrack(extractor.getTrackFormat(audioTrack));
                    }
                    muxer.start();
                } else if (index >= 0) {
                    // Codec-config buffers are skipped because the muxer takes that data from the
                    // format given to addTrack; empty buffers are skipped too.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer data = encoder.getOutputBuffers()[index];
                        data.position(info.offset).limit(info.offset + info.size);
                        muxer.writeSampleData(videoOut, data, info);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    // Other negative indices, such as try-again-later, fall through and the loop
                    // cycles.
                    encoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }

            // The source's audio is copied as it is.
            if (audioOut >= 0) {
                // The extractor switches to audio and rewinds, so all audio samples are written
                // after the video ones.
                extractor.unselectTrack(videoTrack);
                extractor.selectTrack(audioTrack);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
                // Each sample is read whole into the 1 MiB buffer; readSampleData returns -1 at
                // the end of the track.
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(audioOut, buffer, info);
                    extractor.advance();
                }
            }
            // Reached only when nothing threw; stop finalises the MP4.
            muxer.stop();
        } finally {
            // EGL is torn down after filters.destroy, so their GL objects are deleted while the
            // context is still current, and the encoder surface goes after the EGL surface that
            // drew into it.
            if (decoder != null) decoder.release();
            if (encoder != null) encoder.release();
            if (muxer != null) muxer.release();
            if (filters != null) filters.destroy();
            if (surfaceTexture != null) surfaceTexture.release();
            if (decoderSurface != null) decoderSurface.release();
            if (display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, eglSurface);
                EGL14.eglDestroyContext(display, eglContext);
                EGL14.eglTerminate(display);
            }
            if (encoderSurface != null) encoderSurface.release();
            extractor.release();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Setting the flag under the lock keeps a frame that arrives before awaitFrame starts
        // waiting from being lost.
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    private void awaitFrame() throws IOException, InterruptedException {
        synchronized (frameLock) {
            // Waits at most 2.5 s; without a frame by then export fails.
            if (!frameAvailable) frameLock.wait(2500);
            if (!frameAvailable) throw new IOException("等待解码帧超时");
            // Clearing the flag consumes the frame, so the next render waits for its own callback.
            frameAvailable = false;
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data from a direct buffer in native byte order; 4 bytes per float, and
        // position 0 so it reads from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
