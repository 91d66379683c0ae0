/*
 * Renders the camera preview for a GLSurfaceView from a SurfaceTexture bound to an external OES
 * texture, and hands every frame to a FrameListener for recording. onSurfaceCreated makes the
 * texture and the SurfaceTexture and passes them, with the current EGL context, to the view.
 * onDrawFrame latches the newest image, emits FrameData, prepares the drawer, releases a replaced
 * drawer, and then draws into the viewport set in onSurfaceChanged.
 */
package com.ut.client.utils.record;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import com.ut.client.utils.record.c.BaseFilter;
import com.ut.client.utils.record.gles.ProgramFactory;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RecordRenderer implements android.opengl.GLSurfaceView.Renderer {
    private RecordSurfaceView surfaceView;
    private BaseFilter drawer;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private int viewWidth, viewHeight, frameWidth, frameHeight;
    private float[] transformMatrix = new float[16];
    private FrameListener frameListener;
    private List<BaseFilter> drawers;
    private BaseFilter previousDrawer;

    public RecordRenderer(RecordSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        textureId = ProgramFactory.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // A re-created surface replaces the texture of the one before, which is freed here.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        // EGL14 needs API 17, so older devices get no context handoff to the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            surfaceView.onSurfaceCreated(surfaceTexture, EGL14.eglGetCurrentContext());
        }
        // A drawer that is kept is released here; onDrawFrame calls prepare on it before it draws
        // again.
        if (drawer == null) {
            drawer = new BaseFilter();
        } else {
            drawer.release();
        }
    }

    public void setFrameSize(int width, int height) {
        this.frameHeight = height;
        this.frameWidth = width;
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    public void setDrawer(BaseFilter drawer) {
        // The old drawer is not released here but in the next onDrawFrame, which GLSurfaceView
        // runs on its GL thread.
        this.previousDrawer = this.drawer;
        this.drawer = drawer;
    }

    public void setDrawers(List<BaseFilter> drawers) {
        this.drawers = drawers;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (drawer == null) {
            return;
        }
        // A new array for each frame, because FrameData is handed to another thread while
        // transformMatrix is rewritten every frame.
        float[] frameMatrix = new float[16];
        if (surfaceTexture != null) {
            // updateTexImage latches the newest image, so the matrix and timestamp read next
            // belong to that image.
            surfaceTexture.updateTexImage();
        }
        surfaceTexture.getTransformMatrix(frameMatrix);
        if (frameListener != null) {
            frameListener.onFrame(new FrameData(drawer, frameMatrix, surfaceTexture.getTimestamp(), textureId));
        }
        // The new drawer is prepared before the replaced one is released.
        drawer.prepare();
        if (previousDrawer != null) {
            previousDrawer.release();
            previousDrawer = null;
        }
        surfaceTexture.getTransformMatrix(transformMatrix);
        // A non-empty drawers list takes over the screen, with each filter drawing the same
        // texture in list order; the recorder still gets the single drawer.
        if (drawers == null || drawers.isEmpty()) {
            drawer.draw(textureId, transformMatrix, viewWidth, viewHeight);
        } else {
            for (BaseFilter filter : drawers) {
                filter.draw(textureId, transformMatrix, viewWidth, viewHeight);
            }
        }
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }
}
