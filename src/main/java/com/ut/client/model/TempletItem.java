/*
 * Holds one template's server fields next to client-only fields as plain mutable properties. No
 * method derives one field from another, so related values that disagree, such as width, height
 * and aspectRatio, are kept as set. Every field is a primitive or a String, so an instance can go
 * through Java serialization whole.
 */
package com.ut.client.model;

import java.io.Serializable;

/**
 * One template as the list endpoints return it. Fields ending in _pri are kept on the client only
 * (card height cache, local video of a made product) and travel with the item in local JSON stores.
 */
public class TempletItem implements Serializable {

    /**
     * Fixed stream version; changing it makes objects serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String coverUrl;
    private String summary;
    private int width;
    private int height;
    /**
     * Stored apart from width and height and never recomputed: width 720 and height 1280 give
     * 0.5625 here only if that value is set explicitly.
     */
    private float aspectRatio;
    /**
     * An int flag rather than a boolean; this class gives no meaning to any value, and it defaults
     * to 0.
     */
    private int isVip;
    private int duration;
    private int style;
    /**
     * Kept as an unparsed String, unlike the numeric width, height and duration.
     */
    private String frameRate;
    private int version;
    private String downloadUrl;
    /**
     * A String kept apart from the int version field; nothing here compares the two.
     */
    private String androidVersion;
    /**
     * A long with no unit fixed here; 0 until set.
     */
    private long createTime;
    private String videoLocalPath_pri;
    /**
     * Defaults to 0 before any height is cached.
     */
    private int height_pri;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getVideoLocalPath_pri() {
        return videoLocalPath_pri;
    }

    public void setVideoLocalPath_pri(String videoLocalPath_pri) {
        this.videoLocalPath_pri = videoLocalPath_pri;
    }

    public int getHeight_pri() {
        return height_pri;
    }

    public void setHeight_pri(int height_pri) {
        this.height_pri = height_pri;
    }
}
