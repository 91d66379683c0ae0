/*
 * Callback that passes a SurfaceTexture together with an EGLContext.
 */
package com.ut.client.utils.record;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

public interface SurfaceReadyListener {

    void onSurfaceReady(SurfaceTexture surfaceTexture, EGLContext eglContext);
}
