/*
 * Draws an external (OES) texture as a full quad and, for part of a repeating cycle of frames,
 * blends a second copy over it that is enlarged and semi-transparent, giving a fading ghost. Each
 * call to draw advances a frame counter and derives fadeProgress from it. It then draws the main
 * quad and, when fadeProgress is above 0, the ghost quad, both with the same texture and shared
 * vertex buffers. The uMvpMatrix and uAlpha locations are cached by the two init hooks and read by
 * draw.
 */
package com.ut.client.utils.record.c;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

public class AlphaFadeFilter extends BaseFilter {

    /**
     * This is the number of no-ghost frames at the end of each cycle: frameIndex 16 to 23 gives a
     * fadeProgress above 1, which is reset to 0.
     */
    private static final int unusedFrameCount = 8; //不使用的帧数
    private static final int fadeFrameCount = 15; // 淡出效果使用的帧数

    private int mvpMatrixLocation; //变换矩阵location
    private int alphaLocation; //透明度的location

    /**
     * Runs from 0 to 23 and then wraps; it is read before being incremented, so the first draw
     * uses 0.
     */
    private int frameIndex = 0; //当前的帧索引
    private float fadeProgress = 0; // 淡出的进度
    private float[] scaleMatrix = new float[16]; //变换矩阵

    private static final String vertexShader = "uniform mat4 uTexMatrix;\n" +
            "attribute vec2 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform mat4 uMvpMatrix;\n" +
            "void main(){\n" +
            "    gl_Position = uMvpMatrix * vec4(aPosition,0.1,1.0);\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            " precision mediump float;\n" +
            " varying vec2 vTextureCoord;\n" +
            " uniform samplerExternalOES uTexture;\n" +
            " uniform float uAlpha;\n" +
            " void main(){\n" +
            "      gl_FragColor = vec4(texture2D(uTexture,vTextureCoord).rgb,uAlpha);\n" +
            " }";

    @Override
    protected void initVertexLocations() {
        super.initVertexLocations();
        mvpMatrixLocation = GLES20.glGetUniformLocation(getProgram(),"uMvpMatrix");
    }

    @Override
    protected void initFragmentLocations() {
        super.initFragmentLocations();
        alphaLocation = GLES20.glGetUniformLocation(getProgram(),"uAlpha");
    }

    @Override
    protected void draw(int texture, float[] matrix) {

        //alpha混合,打开透明度混合
        GLES20.glEnable(GLES20.GL_BLEND); //开启混合
        // The incoming fragment is weighted by its uAlpha and what is already drawn by the
        // framebuffer's own alpha.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_DST_ALPHA);
        // Example: frameIndex 6 gives 0.4, and frameIndex 15 gives exactly 1; frameIndex 16 to 23
        // gives more than 1, which becomes 0, so no ghost is drawn.
        fadeProgress = frameIndex / (float)fadeFrameCount;
        if (fadeProgress > 1){
            fadeProgress = 0;
        }
        frameIndex++;
        // Wraps after 23, giving a 24-draw cycle: frames 0 to 15 fade (0 itself shows no ghost)
        // and frames 16 to 23 are idle.
        if (frameIndex > unusedFrameCount + fadeFrameCount){
            frameIndex = 0;
        }

        onDrawVertex();

        onDrawFragment();

        // The main quad uses the identity so it stays unscaled; the ghost later scales this same
        // matrix in place.
        Matrix.setIdentityM(scaleMatrix,0); //恢复单位矩阵
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false,scaleMatrix, 0);

        //1是完全不透明
        float alpha = 1;
        float outAlpha = 0;

        // With fadeProgress 0.4, outAlpha = 0.2 - 0.08 = 0.12 and alpha = 0.88, so the two alphas
        // sum to 1 whenever the ghost is drawn.
        if (fadeProgress > 0){
            outAlpha = 0.2f - fadeProgress * 0.2f;
            alpha = 1 - outAlpha;
        }
        //设置"uAlpha"变量值
        GLES20.glUniform1f(alphaLocation, alpha);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, matrix, 0);
        VertexBuffers.getVertexBuffer().position(0);
        GLES20.glVertexAttribPointer(positionLocation,2,GLES20.GL_FLOAT,false,0,VertexBuffers.getVertexBuffer());
        VertexBuffers.getTextureCoordBuffer().position(0);
        GLES20.glVertexAttribPointer(texCoordLocation,2,GLES20.GL_FLOAT,false,0,VertexBuffers.getTextureCoordBuffer());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        //指定纹理类型为GL_TEXTURE_EXTERNAL_OES
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,texture);
        //渲染
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);

        if (fadeProgress > 0){
            //绘制残影
            //设置"uAlpha"变量值
            GLES20.glUniform1f(alphaLocation, outAlpha);
            // The ghost grows from 1x toward 2x as fadeProgress rises (1.4x at 0.4), while
            // outAlpha falls to 0 at fadeProgress 1.
            float scale = 1 + 1 * fadeProgress;
            Matrix.scaleM(scaleMatrix,0,scale,scale,scale);
            GLES20.glUniformMatrix4fv(mvpMatrixLocation,1,false,scaleMatrix,0);
            //渲染
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
        }

        //恢复
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,0);
        // Leaves no program, external texture or blending active after this draw.
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);

    }



    @Override
    protected String getVertexShader() {
        return vertexShader;
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }


}
