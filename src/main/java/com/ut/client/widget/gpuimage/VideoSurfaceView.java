/*
 * Runs an on-demand GLES 2.0 render loop for video frames. In onSurfaceCreated the GL thread
 * creates an external texture and its SurfaceTexture, then hands the MediaPlayer a Surface on it.
 * Each decoded frame sets a flag and requests a render. onDrawFrame then latches that frame, maps
 * texture coordinates through the frame's transform and draws with the current filter. Callers
 * outside the renderer set the source size and queue filters. pendingFilter and frameAvailable are
 * exchanged under the view's lock, and the filter is initialised, swapped and destroyed only
 * inside the renderer callbacks.
 */
package com.ut.client.widget.gpuimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Plays a MediaPlayer's video through a GPUImage filter. The player decodes into a SurfaceTexture
 * (an external texture); each new frame is drawn with the current filter, whose first stage must
 * read that external texture (GpuPassFilter, also the filter used until setFilter is called).
 */
public class VideoSurfaceView extends GLSurfaceView {

    /**
     * Full-viewport quad in clip space, with corners in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates for the same four corners in the same order; the draw path reads them as
     * the untransformed source and never writes to this array.
     */
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private MediaPlayer mediaPlayer;
    private GPUImageFilter filter = new GpuPassFilter();
    /**
     * Written by setFilter on any thread, then taken and cleared by onDrawFrame under the view's
     * lock; if several filters are queued before one draw, only the last is applied.
     */
    private GPUImageFilter pendingFilter;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int sourceWidth, sourceHeight;
    private int outputWidth, outputHeight;
    /**
     * Several frames arriving before one draw lead to a single updateTexImage.
     */
    private boolean frameAvailable;
    /**
     * Identity until the first frame is latched.
     */
    private final float[] transform = new float[16];
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    /**
     * Rewritten in place on each latched frame, so it holds TEXTURE mapped through the latest
     * transform.
     */
    private final FloatBuffer textureBuffer = floatBuffer(TEXTURE);

    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer) {
        super(context);
        this.mediaPlayer = mediaPlayer;
        Matrix.setIdentityM(transform, 0);
        setEGLContextClientVersion(2);
        setRenderer(new VideoRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
        // If the SurfaceTexture does not exist yet, the size is only stored and onSurfaceCreated
        // applies it; zero or negative sizes are stored but never applied.
        if (surfaceTexture != null && width > 0 && height > 0) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    /**
     * The filter is swapped in on the GL thread before the next frame is drawn.
     */
    public void setFilter(GPUImageFilter filter) {
        synchronized (this) {
            pendingFilter = filter;
        }
        // The view renders only on request, so this wakes it and the swap happens even when no new
        // video frame arrives.
        requestRender();
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Direct buffer in native byte order, 4 bytes per float, as GL reads vertex data; the
        // position is reset to 0 so a draw starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private class VideoRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            surfaceTexture = new SurfaceTexture(textureId);
            if (sourceWidth > 0 && sourceHeight > 0) {
                surfaceTexture.setDefaultBufferSize(sourceWidth, sourceHeight);
            }
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    synchronized (VideoSurfaceView.this) {
                        frameAvailable = true;
                    }
                    // Under RENDERMODE_WHEN_DIRTY a new frame is drawn only if it asks for a
                    // render.
                    requestRender();
                }
            });
            // With no player no frames arrive, frameAvailable is never set and onDrawFrame never
            // latches a frame.
            if (mediaPlayer != null) {
                Surface surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(surface);
                surface.release();
            }
            // The initial filter is initialised here, with the GL context current; a filter queued
            // before this point replaces it on the first draw.
            filter.init();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Stored so that a filter swapped in later by onDrawFrame gets the same output size.
            outputWidth = width;
            outputHeight = height;
            GLES20.glViewport(0, 0, width, height);
            filter.onOutputSizeChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GPUImageFilter next;
            boolean update;
            // Both values are read and reset in one locked step, so a frame or filter that arrives
            // during the draw is kept for the next draw.
            synchronized (VideoSurfaceView.this) {
                next = pendingFilter;
                pendingFilter = null;
                update = frameAvailable;
                frameAvailable = false;
            }
            if (next != null) {
                // The old filter is destroyed before its replacement is set up; init and the
                // output size must come before the new filter's first onDraw.
                filter.destroy();
                filter = next;
                filter.init();
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
            if (update) {
                // Latches the newest decoded frame into textureId; this call and the transform
                // query run here because they need the GL thread that owns the texture.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transform);
                // The texture coordinates follow the SurfaceTexture's transform (orientation and
                // crop of the decoded frame).
                float[] in = new float[4];
                float[] out = new float[4];
                textureBuffer.position(0);
                // Each corner of TEXTURE is taken as (s, t, 0, 1) and multiplied by transform.
                // Starting from the constant array every time keeps transforms from compounding.
                // For example, a transform that flips t (t' = 1 - t) turns the corner (1, 0) into
                // (1, 1).
                for (int i = 0; i < 4; i++) {
                    in[0] = TEXTURE[i * 2];
                    in[1] = TEXTURE[i * 2 + 1];
                    in[2] = 0f;
                    in[3] = 1f;
                    Matrix.multiplyMV(out, 0, transform, 0, in, 0);
                    textureBuffer.put(out[0]).put(out[1]);
                }
                textureBuffer.position(0);
            }
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Runs on every render, including one caused only by a filter change, and then shows
            // the last latched frame.
            filter.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
