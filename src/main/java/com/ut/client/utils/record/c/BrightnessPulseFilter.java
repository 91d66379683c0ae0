/*
 * Brightens every pixel of an external texture by one offset that rises and falls linearly over a
 * repeating cycle of frames. onDrawFragment computes the offset from a frame counter, advances the
 * counter, and sends the offset to uAdditionalColor, which the shader adds to red, green and blue.
 */
package com.ut.client.utils.record.c;

import android.opengl.GLES20;

public class BrightnessPulseFilter extends BaseFilter {

    //片元着色器
    private static final String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "uniform float uAdditionalColor;\n" +
            "void main(){\n" +
            "    vec4 color = texture2D(uTexture,vTextureCoord);\n" +
            "    gl_FragColor = vec4(color.r + uAdditionalColor,color.g + uAdditionalColor,color.b + uAdditionalColor,color.a);\n" +
            "}";
    private int brightnessLocation; //亮度变化 location
    private int frameIndex; //当前帧
    private int frameCount = 8; //完成一个亮度波动需要的帧数
    /**
     * Computed once from frameCount when the object is built; later changes to frameCount do not
     * update it.
     */
    private int halfFrameCount = frameCount / 2; //完成一半亮度波动需要的帧数

    @Override
    protected void initFragmentLocations() {
        super.initFragmentLocations();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(),"uAdditionalColor"); //亮度
    }

    @Override
    protected void onDrawFragment() {
        super.onDrawFragment();
        float brightness = 0;
        // With halfFrameCount 4, counter values 0 to 8 give 0, 0.25, 0.5, 0.75, 1, 0.75, 0.5, 0.25
        // and 0, so one cycle is nine draws.
        if (frameIndex <= halfFrameCount){
            brightness = 1f * frameIndex / halfFrameCount; //亮度变化
        }else{
            brightness = 2f - 1f * frameIndex/halfFrameCount; //亮度变化
        }

        frameIndex++;
        // Reset only after 8 has been used, so the cycle ends and restarts with offset 0 on two
        // draws in a row (8, then 0).
        if (frameIndex >frameCount){
            frameIndex = 0;
        }
        GLES20.glUniform1f(brightnessLocation,brightness);
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }
}
