package com.ut.client.model;

/**
 * EventBus event with the progress (percent) of combining frames into a video.
 */
public class CombineProgressItem {

    private float progress;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
