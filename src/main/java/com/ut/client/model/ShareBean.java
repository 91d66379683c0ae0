/*
 * Describes one share request as mutable fields for the sharing code to read. The type value
 * decides how imgUrl is read, and nothing here checks that the two agree.
 */
package com.ut.client.model;

/**
 * What to share: type 2 shares a local image (imgUrl is a file path), else a web page.
 */
public class ShareBean {

    /**
     * An unset type is 0 and so falls to the web page case.
     */
    private int type;
    private String title;
    private String text;
    private String imgUrl;
    private String shareUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
