/*
 * Mixes the current input frame with the previous output through a shader and a lookup texture,
 * keeping the result across calls in offscreen buffers. On each draw, the base filter renders the
 * input into firstPass. The current-frame program then combines firstPass, the stored previous
 * frame and the lookup texture, drawing once to whatever framebuffer is bound after firstPass is
 * released and once into thirdPass. drawCommon then draws thirdPass into secondPass, which becomes
 * the previous frame for the next call.
 */
package com.ut.client.utils.record.c;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ut.client.R;
import com.ut.client.ui.App;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.record.d.OffscreenBuffer;
import com.ut.client.utils.record.gles.ProgramFactory;

public class VertigoFilter extends BaseFilter {

    private OffscreenBuffer firstPass;
    /**
     * Holds the previous output, sampled as the second texture of the current-frame program.
     */
    private OffscreenBuffer secondPass;
    private OffscreenBuffer thirdPass;

    private int commonProgram;
    private int currentFrameProgram;
    private int lookupTexture;

    /**
     * While this is true, the current-frame program receives firstPass as both its current and its
     * previous input, because secondPass has not been written yet.
     */
    private boolean firstFrame = true;

    @Override
    public void draw(int texture, float[] matrix, int width, int height){

        // Buffers, programs and the lookup texture are created on the first call, using that
        // call's width and height; later size changes do not resize them.
        if (firstPass == null){
            firstPass = new OffscreenBuffer(GLES20.GL_TEXTURE8, width, height);
            secondPass = new OffscreenBuffer(GLES20.GL_TEXTURE9, width, height);
            thirdPass = new OffscreenBuffer(GLES20.GL_TEXTURE10, width, height);

            commonProgram = ProgramFactory.createProgram(
                    StorageFileUtils.readRawResource(R.raw.vertex_common)
                    , StorageFileUtils.readRawResource(R.raw.fragment_common));

            currentFrameProgram = ProgramFactory.createProgram(StorageFileUtils.readRawResource(R.raw.vertex_common)
                    , StorageFileUtils.readRawResource(R.raw.fragment_current_frame));

            // texImage2D below uploads the bitmap into whatever texture is bound to GL_TEXTURE_2D
            // on the active unit, so no other 2D texture may be bound between createTexture and
            // that upload.
            lookupTexture = ProgramFactory.createTexture();

            //用bitmap绑定纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0, BitmapFactory.decodeResource(App.getInstance().getResources(),R.raw.lookup_vertigo),0);
        }

        //绘制输入纹理,将纹理内容渲染到firstPass对应的FBO上
        firstPass.bind();
        // Output of the base filter lands in firstPass while that buffer is bound.
        super.draw(texture,matrix,width,height);
        firstPass.unbind();

        //清屏
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        //绘制当前帧
        drawCurrentFrame();

        // Rendering straight into secondPass would write to the texture this program reads as the
        // previous frame, so the output goes to thirdPass first.
        thirdPass.bind();
        drawCurrentFrame();
        thirdPass.unbind();

        //保存结果,作为下一帧使用的上一帧
        secondPass.bind();
        drawCommon();
        secondPass.unbind();

        firstFrame = false;
    }

    private void drawCommon(){
        GLES20.glUseProgram(commonProgram);
        // Only thirdPass is bound, on unit 0 as uTexture0.
        drawQuad(commonProgram,new int[]{thirdPass.getTexture()});
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void drawCurrentFrame() {
        GLES20.glUseProgram(currentFrameProgram);

        int textureId = firstPass.getTexture();
        int previousTexture = textureId;
        if (!firstFrame){
            previousTexture = secondPass.getTexture();
        }

        // These three textures are bound to units 0, 1 and 2 as uTexture0, uTexture1 and
        // uTexture2.
        drawQuad(currentFrameProgram, new int[]{textureId,previousTexture,lookupTexture});
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Selects the program, points its aPosition and aTextureCoord at the shared vertex buffers,
     * and binds each texture i to unit GL_TEXTURE0 + i with the sampler uniform uTexture + i. It
     * issues no draw call, so callers clear and draw afterwards. Locations are looked up again on
     * every call.
     */
    private void drawQuad(int program, int[] textures) {
        GLES20.glUseProgram(program);
        int positionLocation = GLES20.glGetAttribLocation(program,"aPosition");
        int coordLocation = GLES20.glGetAttribLocation(program,"aTextureCoord");
        VertexBuffers.getVertexBuffer().position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation,2,GLES20.GL_FLOAT,false,0,VertexBuffers.getVertexBuffer());
        VertexBuffers.getTextureCoordBuffer().position(0);
        GLES20.glEnableVertexAttribArray(coordLocation);
        GLES20.glVertexAttribPointer(coordLocation,2,GLES20.GL_FLOAT,false,0,VertexBuffers.getTextureCoordBuffer());

        for (int i = 0; i < textures.length; i++) {
            int uTexture = GLES20.glGetUniformLocation(program,"uTexture" + i);
            //指定纹理单元GLES20.GL_TEXTURE0 + i, 同时让片段着色器中的纹理和这里指定编号的纹理相关联
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(uTexture, i);
        }

    }


}
