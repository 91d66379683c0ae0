/*
 * Holds six string fields describing media: background, foreground and mask video, music, a
 * foreground webp and a mask base image, each with a plain getter and setter. Nothing is checked
 * or defaulted, so any field stays null until its setter is called, and readers must handle that.
 */
package com.ut.client.model.make;

public class ResourceData {

    private String bgVideo;
    private String fgVideo;
    private String music;
    private String maskVideo;
    private String fgWebp;
    private String maskBaseImage;

    public String getMaskBaseImage() {
        return maskBaseImage;
    }

    public void setMaskBaseImage(String maskBaseImage) {
        this.maskBaseImage = maskBaseImage;
    }

    public String getBgVideo() {
        return bgVideo;
    }

    public void setBgVideo(String bgVideo) {
        this.bgVideo = bgVideo;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getFgVideo() {
        return fgVideo;
    }

    public void setFgVideo(String fgVideo) {
        this.fgVideo = fgVideo;
    }

    public String getMaskVideo() {
        return maskVideo;
    }

    public void setMaskVideo(String maskVideo) {
        this.maskVideo = maskVideo;
    }

    public String getFgWebp() {
        return fgWebp;
    }

    public void setFgWebp(String fgWebp) {
        this.fgWebp = fgWebp;
    }
}
