package com.ut.client.utils.record.a;

/**
 * Path and frame size are fixed at construction. Position and timestamp stay 0 until their setters
 * are called.
 */
public class FileSegment {

    private int width;
    private int height;

    private int position;
    private String path;
    private long timestamp;

    public FileSegment(String path, int width, int height) {
        this.width = width;
        this.height = height;
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
