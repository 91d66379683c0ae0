/*
 * Carries one music list entry, pairing server fields with client-side download state. No method
 * links the two groups, so localPath, the download flag and the progress are each set on their own
 * and nothing here keeps them consistent.
 */
package com.ut.client.model;

/**
 * A music of the music list; durations in seconds. Download state fields (_pri and downLoadProgress)
 * are client-side only.
 */
public class MusicItem {

    private long id;
    private String name;
    private String coverUrl;
    private String audioUrl;
    private int duration;
    /**
     * Null until set; the item itself never checks that the file exists.
     */
    private String localPath;
    private boolean inDownload_pri;
    /**
     * Stored as an int with no range check; it defaults to 0 and is not reset when inDownload_pri
     * changes.
     */
    private int downLoadProgress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isInDownload_pri() {
        return inDownload_pri;
    }

    public void setInDownload_pri(boolean inDownload_pri) {
        this.inDownload_pri = inDownload_pri;
    }

    public int getDownLoadProgress() {
        return downLoadProgress;
    }

    public void setDownLoadProgress(int downLoadProgress) {
        this.downLoadProgress = downLoadProgress;
    }
}
