package com.ut.client.utils.record.video;

import android.opengl.EGLContext;

/**
 * Settings of one video clip: output file, the GL context to share textures with, frame size,
 * bit rate, speed and the longest clip length in microseconds.
 */
public class VideoConfig {

    private String outputPath;
    private EGLContext eglContext;
    private int width;
    private int height;
    private int bitRate;
    private float speed = 1f;
    private long maxDuration;

    public VideoConfig(String outputPath, EGLContext eglContext, int width, int height, int bitRate) {
        this.outputPath = outputPath;
        this.eglContext = eglContext;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setDuration(long duration) {
        this.maxDuration = duration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }
}
