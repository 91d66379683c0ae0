package com.ut.client.model;

/**
 * A finished clip of a recording: its file, its length in microseconds and the type of the recorder
 * that wrote it (1 video).
 */
public class ClipInfo {

    private String path;
    private long duration;
    private int type;

    public ClipInfo(String path, long duration, int type) {
        this.path = path;
        this.duration = duration;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }
}
