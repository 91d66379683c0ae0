/*
 * The constructor initialises the default EGL display and chooses a recordable RGBA8888 ES2
 * config. It then creates a context sharing sharedContext and a window surface over the given
 * Surface, and reads the surface size. drawFrame makes that pair current, draws through a
 * BaseFilter over the whole surface, stamps the frame time and swaps. release undoes the setup in
 * reverse order.
 */
package com.ut.client.utils.record.encoder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.ut.client.utils.record.c.BaseFilter;

/**
 * Draws camera frames into an encoder's input Surface. Its EGL context shares textures and
 * programs with the preview context, so the preview's texture id can be drawn here. Create, draw
 * and release on the same thread.
 */
@TargetApi(17)
public class SurfaceEncoder {

    /**
     * EGL_RECORDABLE_ANDROID from EGLExt (API 26), marks a config usable for a MediaCodec surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * The NO_* values mark an absent handle; release tests the display and resets all three, so a
     * second release skips the teardown.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int width;
    private int height;

    public SurfaceEncoder(EGLContext sharedContext, Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major version goes into index 0 and the minor into index 1 of the same array.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }

        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested; numConfigs 0 means no config matched, e.g. no recordable
        // one.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find a recordable EGL config");
        }

        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Sharing with sharedContext makes the preview's texture ids valid in this context.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext, contextAttributes, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create EGL context: " + EGL14.eglGetError());
        }

        int[] surfaceAttributes = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, surfaceAttributes, 0);
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create EGL window surface: " + EGL14.eglGetError());
        }

        // The size is read once. drawFrame uses it as the viewport, so the frame fills the whole
        // encoder surface.
        int[] value = new int[1];
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, value, 0);
        width = value[0];
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, value, 0);
        height = value[0];
    }

    /**
     * @param timestampNs presentation time of the frame in nanoseconds
     */
    public void drawFrame(BaseFilter drawer, float[] texMatrix, int textureId, long timestampNs) {
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        // prepare builds the program only on its first call; a program from a shared context is
        // usable here as well.
        drawer.prepare();
        drawer.draw(textureId, texMatrix, width, height);
        // The timestamp must be set before the swap, since the swap hands the buffer to the
        // encoder.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampNs);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    public void release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context and surface are unbound first, so destroying them is not deferred by
            // their being current.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            // Android counts eglInitialize calls, so this ends only this encoder's use of the
            // display.
            EGL14.eglTerminate(eglDisplay);
        }
        // The handles are reset even if teardown was skipped, which makes release idempotent.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
