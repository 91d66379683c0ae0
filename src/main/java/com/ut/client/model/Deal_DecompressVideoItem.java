/*
 * Plain holder for one video item: a deal type, a video type, a second video path, a list of
 * bitmap paths and a name, each stored by its setter and returned unchanged by its getter, with no
 * checks or defaults.
 */
package com.ut.client.model;

import java.util.ArrayList;

public class Deal_DecompressVideoItem {
    /**
     * Its value is the same text as its name; nothing in this class reads it.
     */
    public static final String VIDEO_PATH = "VIDEO_PATH";
    private int dealType;
    private int videoType;
    private String videoPath2;
    private ArrayList<String> bitmapPaths;
    private String name;

    public String getVideoPath2() {
        return videoPath2;
    }

    public void setVideoPath2(String videoPath2) {
        this.videoPath2 = videoPath2;
    }


    public int getDealType() {
        return dealType;
    }

    public void setDealType(int dealType) {
        this.dealType = dealType;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public ArrayList<String> getBitmapPaths() {
        return bitmapPaths;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getBitmapPaths.
     */
    public void setBitmapPaths(ArrayList<String> bitmapPaths) {
        this.bitmapPaths = bitmapPaths;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
