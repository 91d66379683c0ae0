/*
 * Carries one rendered camera frame from RecordRenderer to VideoRecorder: the drawer, the
 * transform matrix, the SurfaceTexture timestamp and the external texture id. The matrix array is
 * kept as given; the renderer creates a new one for each frame.
 */
package com.ut.client.utils.record;

import com.ut.client.utils.record.c.BaseFilter;

public class FrameData {
    private BaseFilter drawer;
    private float[] transformMatrix;
    private int textureId;
    private long timestamp;

    public FrameData(BaseFilter drawer, float[] transformMatrix, long timestamp, int textureId) {
        this.drawer = drawer;
        this.transformMatrix = transformMatrix;
        this.timestamp = timestamp;
        this.textureId = textureId;
    }

    public BaseFilter getDrawer() {
        return drawer;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTextureId() {
        return textureId;
    }
}
