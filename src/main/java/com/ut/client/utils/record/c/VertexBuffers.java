/*
 * Holds a full-screen quad's positions and matching texture coordinates as direct native-order
 * float buffers. Both are built once when the class loads.
 */
package com.ut.client.utils.record.c;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One full-screen quad as a triangle strip, shared by all filters. Callers reset position(0)
 * before use.
 */
public class VertexBuffers {

    private static final float[] VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /**
     * Pairs line up with VERTICES by index, e.g. vertex (-1,-1) samples (0,0) and (1,1) samples
     * (1,1).
     */
    private static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    private static final FloatBuffer vertexBuffer = createBuffer(VERTICES);
    private static final FloatBuffer textureCoordBuffer = createBuffer(TEXTURE_COORDS);

    public static FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public static FloatBuffer getTextureCoordBuffer() {
        return textureCoordBuffer;
    }

    private static FloatBuffer createBuffer(float[] data) {
        // 4 bytes per float: 8 floats make 32 bytes. GL needs direct, native-order memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }
}
