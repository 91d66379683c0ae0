package com.ut.client.utils.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Shows the camera preview through RecordRenderer (GLES 2). A frame is drawn each time the camera
 * delivers one to the SurfaceTexture.
 */
public class RecordSurfaceView extends GLSurfaceView {

    private RecordRenderer renderer;
    private SurfaceReadyListener surfaceReadyListener;

    public RecordSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        renderer = new RecordRenderer(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Called by the renderer on the GL thread once the preview texture and its context exist.
     */
    void onSurfaceCreated(SurfaceTexture surfaceTexture, EGLContext eglContext) {
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                requestRender();
            }
        });
        if (surfaceReadyListener != null) {
            surfaceReadyListener.onSurfaceReady(surfaceTexture, eglContext);
        }
    }

    public void setOnSurfaceCreatedCallback(SurfaceReadyListener listener) {
        this.surfaceReadyListener = listener;
    }

    public void setFrameListener(FrameListener listener) {
        renderer.setFrameListener(listener);
    }

    public void setPreviewSize(int width, int height) {
        renderer.setFrameSize(width, height);
    }
}
