/*
 * Scales the drawn quad up and back down about the clip-space origin over a repeating cycle of
 * frames, giving a zoom pulse. The vertex shader multiplies each position by uMvpMatrix. On every
 * draw, onDrawVertex rebuilds that matrix from a frame counter, uploads it, and then advances the
 * counter. initVertexLocations caches the uniform's location.
 */
package com.ut.client.utils.record.c;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class ScalePulseFilter extends BaseFilter {

    /**
     * The peak extra scale: at mid-cycle the quad is 1.3 times its size.
     */
    private static final float scaleAmplitude = 0.3f; //缩放幅度
    //顶点着色器
    private static final String vertexShader =
            "uniform mat4 uTexMatrix;\n" +
                    "attribute vec2 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform mat4 uMvpMatrix;\n" +
                    "void main(){\n" +
                    "    gl_Position = uMvpMatrix * vec4(aPosition,0.1,1.0);\n" +
                    "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                    "}\n" +
                    "\n";
    private int mvpMatrixLocation; // 变换矩阵locaiton
    private int frameCount = 14; //完成一个缩放需要的帧数
    /**
     * Fixed at 7 when the object is built, and not recomputed if frameCount changes.
     */
    private int halfFrameCount = frameCount / 2; //完成一半缩放的帧数
    private int frameIndex; //当前帧
    private float[] scaleMatrix = new float[16]; //变换矩阵


    @Override
    protected void initVertexLocations() {
        super.initVertexLocations();
        mvpMatrixLocation = GLES20.glGetUniformLocation(getProgram(),"uMvpMatrix");
    }

    @Override
    protected String getVertexShader() {
        return vertexShader;
    }

    //在这里设置缩放矩阵
    @Override
    protected void onDrawVertex() {
        super.onDrawVertex();

        // Reset on each draw so the scale is not compounded onto the previous frame's matrix.
        Matrix.setIdentityM(scaleMatrix,0);

        float pulse = 0;
        if (frameIndex <= halfFrameCount){ //变大的过程
            // frameIndex 3 gives 3/7 ≈ 0.429 and a scale of about 1.129; frameIndex 7 gives the
            // peak of 1.3.
            pulse = frameIndex * 1f / halfFrameCount; //0 -- 1
        }else{ //变小的过程
            // For example, frameIndex 10 gives pulse = 2 - 10/7 ≈ 0.571 and scale ≈ 1.171.
            pulse = 2f - frameIndex * 1f / halfFrameCount;//1 - 0
        }
        float scale = 1 + pulse * scaleAmplitude; // 1 - 1.3 - 1
        Matrix.scaleM(scaleMatrix,0,scale,scale,scale);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation,1,false,scaleMatrix,0);

        frameIndex++;
        // Wraps after 14, so each cycle is fifteen draws that start and end at scale 1.
        if (frameIndex > frameCount){
            frameIndex = 0;
        }
    }
}
