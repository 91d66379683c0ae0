/*
 * Holds the server's share configuration as four mutable String fields; each stays null when never
 * set, and nothing here checks them or builds a share from them.
 */
package com.ut.client.model.response;

/**
 * App configuration from the server (share texts).
 */
public class ConfigData {

    private String shareTitle;
    private String shareSummery;
    /**
     * A thumbnail address kept as an unparsed string; nothing here loads it.
     */
    private String shareThumbnail;
    private String shareUrl;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareSummery() {
        return shareSummery;
    }

    public void setShareSummery(String shareSummery) {
        this.shareSummery = shareSummery;
    }

    public String getShareThumbnail() {
        return shareThumbnail;
    }

    public void setShareThumbnail(String shareThumbnail) {
        this.shareThumbnail = shareThumbnail;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
