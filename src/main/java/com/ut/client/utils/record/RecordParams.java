/*
 * Holds the settings of one recording: output path, audio and video configs, speed level, mute
 * flag and duration. The path comes from the constructor and the rest from setters. getSpeed and
 * the static speedForLevel turn the level into a speed factor, which AudioEncoder and
 * RecordSession also call directly.
 */
package com.ut.client.utils.record;

import com.ut.client.utils.record.a.FileSegment;
import com.ut.client.utils.record.video.VideoConfig;

public class RecordParams {

    private String path;
    private FileSegment audioParams;
    private VideoConfig videoConfig;

    private int speedLevel;
    private boolean muted;
    private long duration;

    public RecordParams(String path) {
        this.path = path;
    }

    public void setSpeedLevel(int level) {
        this.speedLevel = level;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setSources(FileSegment audioParams, VideoConfig videoConfig) {
        this.audioParams = audioParams;
        this.videoConfig = videoConfig;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getPath() {
        return this.path;
    }

    public int getSpeedLevel() {
        return this.speedLevel;
    }

    public VideoConfig getVideoConfig() {
        return this.videoConfig;
    }

    public FileSegment getAudioParams() {
        return this.audioParams;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public float getSpeed() {
        return speedForLevel(this.speedLevel);
    }

    /**
     * Levels 1 to 5 give 1/3, 1/2, 1, 2 and 3. Any other level gives 1, including the 0 of an
     * unset speedLevel. For example, level 2 gives 0.5f, and 0.33333334f is the float nearest 1/3.
     */
    public static float speedForLevel(int level) {
        float speed;
        switch (level) {
            case 1:
                speed = 0.33333334f;
                break;
            case 2:
                speed = 0.5f;
                break;
            case 3:
                speed = 1f;
                break;
            case 4:
                speed = 2f;
                break;
            case 5:
                speed = 3f;
                break;
            default:
                speed = 1f;
        }
        return speed;
    }
}
