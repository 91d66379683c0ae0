package com.ut.client.model;

/**
 * EventBus event with the download progress (percent) of the app update.
 */
public class DownloadProgressItem {

    private float progress;

    /** Set when the download failed: the screens close their progress dialog. */
    private boolean failed;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
