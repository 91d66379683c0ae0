/*
 * Compiles a shader program in prepare, reading the attribute and uniform locations through
 * overridable hooks. draw binds the program, sets the texture matrix and the quad pointers from
 * VertexBuffers, binds the external texture on unit 0, draws four vertices and unbinds. Subclasses
 * swap shaders via getVertexShader and getFragmentShader and set extra state in the onDraw hooks.
 * prepare must run before draw; after release, the next prepare rebuilds.
 */
package com.ut.client.utils.record.c;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ut.client.utils.record.gles.ProgramFactory;

/**
 * Draws an external (camera) texture on a full-screen quad. Subclasses change the shaders and set
 * their own uniforms in onDrawVertex / onDrawFragment. All calls must run on a GL thread.
 */
public class BaseFilter {

    /**
     * Positions are 2D with a fixed z of 0.1. Texture coordinates are multiplied by the matrix
     * passed to draw before sampling.
     */
    private static final String vertexShader = "uniform mat4 uTexMatrix;\n" +
            "attribute vec2 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main(){\n" +
            "    gl_Position = vec4(aPosition,0.1,1.0);\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * samplerExternalOES needs the OES extension line. It matches the GL_TEXTURE_EXTERNAL_OES
     * binding in draw.
     */
    private static final String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main(){\n" +
            "    gl_FragColor = texture2D(uTexture,vTextureCoord);\n" +
            "}\n";

    private int program;

    protected int positionLocation;
    protected int texCoordLocation;
    protected int texMatrixLocation;
    protected int textureLocation;

    /**
     * Builds the program once; later calls do nothing until release().
     */
    public void prepare() {
        // GL never returns 0 for a valid program, so 0 marks "not built yet".
        if (program != 0) {
            return;
        }
        program = ProgramFactory.createProgram(getVertexShader(), getFragmentShader());
        // Locations are read only after the program exists. Subclass overrides of these hooks can
        // read extra uniforms from getProgram.
        initVertexLocations();
        initFragmentLocations();
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    public void draw(int textureId, float[] texMatrix, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        draw(textureId, texMatrix);
    }

    protected void draw(int textureId, float[] texMatrix) {
        onDrawVertex();
        onDrawFragment();

        // glUniform applies to the current program, so onDrawVertex must already have called
        // glUseProgram.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        VertexBuffers.getVertexBuffer().position(0);
        // Two floats per vertex with stride 0 matches the tightly packed pairs in VertexBuffers.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, VertexBuffers.getVertexBuffer());
        VertexBuffers.getTextureCoordBuffer().position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, VertexBuffers.getTextureCoordBuffer());

        // Unit 0 matches the value 0 that onDrawFragment writes into uTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Four vertices in a strip form two triangles covering the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // The texture and program are unbound afterwards, so later GL code starts with nothing
        // bound.
        GLES20.glUseProgram(0);
    }

    /**
     * Overrides should call super, or no program is in use when draw sets uniforms and pointers.
     */
    protected void onDrawVertex() {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
    }

    protected void onDrawFragment() {
        GLES20.glUniform1i(textureLocation, 0);
    }

    protected void initVertexLocations() {
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    protected void initFragmentLocations() {
        textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
    }

    protected int getProgram() {
        return program;
    }

    protected String getVertexShader() {
        return vertexShader;
    }

    protected String getFragmentShader() {
        return fragmentShader;
    }
}
