/*
 * One snapshot entry: a foreground image string plus lists of media and text items, each set and
 * returned by reference with no copying.
 */
package com.ut.client.model.make;

import java.util.ArrayList;

public class SnapshotItem {

    private String foregroundImage;
    /**
     * Both lists start null, so readers must tell an unset list from an empty one.
     */
    private ArrayList<SnapshotMediaItem> media;
    private ArrayList<SnapshotTextItem> text;

    public String getForegroundImage() {
        return foregroundImage;
    }

    public void setForegroundImage(String foregroundImage) {
        this.foregroundImage = foregroundImage;
    }

    public ArrayList<SnapshotMediaItem> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<SnapshotMediaItem> media) {
        this.media = media;
    }

    public ArrayList<SnapshotTextItem> getText() {
        return text;
    }

    public void setText(ArrayList<SnapshotTextItem> text) {
        this.text = text;
    }
}
