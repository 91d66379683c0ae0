package com.ut.client.utils.record.a;

/**
 * Path, sample rate and samples per frame are fixed at construction. Speed level and maximum
 * duration stay 0 until their setters are called.
 */
public class FileSegment {

    private int sampleRate;
    private int samplesPerFrame;

    private int speedLevel;
    private String path;
    private long maxDuration;

    public FileSegment(String path, int sampleRate, int samplesPerFrame) {
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        this.path = path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public String getPath() {
        return path;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }
}
