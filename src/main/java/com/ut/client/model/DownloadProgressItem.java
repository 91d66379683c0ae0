package com.ut.client.model;

/**
 * EventBus event with the download progress (percent) of the app update.
 */
public class DownloadProgressItem {

    private float progress;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
