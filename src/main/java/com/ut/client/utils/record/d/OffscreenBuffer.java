package com.ut.client.utils.record.d;

import android.opengl.GLES20;

import com.ut.client.utils.record.gles.ProgramFactory;

/**
 * A framebuffer object with one RGBA colour texture of a fixed size. While bound, drawing goes to
 * the texture instead of the screen.
 */
public class OffscreenBuffer {

    private int framebuffer;
    private int texture;

    /**
     * @param textureUnit the unit the colour texture is created on, e.g. GLES20.GL_TEXTURE8
     */
    public OffscreenBuffer(int textureUnit, int width, int height) {
        GLES20.glActiveTexture(textureUnit);
        texture = ProgramFactory.createTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        framebuffer = framebuffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTexture() {
        return texture;
    }
}
