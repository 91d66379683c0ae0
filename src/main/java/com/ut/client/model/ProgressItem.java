package com.ut.client.model;

/**
 * Progress (percent) of preparing a template; values above 100 are status codes of the caller.
 */
public class ProgressItem {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
