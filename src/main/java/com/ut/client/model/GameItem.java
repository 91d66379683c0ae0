/*
 * Pairs a display name with an Android drawable resource id; imgRes stays 0, meaning no resource,
 * until set.
 */
package com.ut.client.model;

/**
 * A name with a local drawable.
 */
public class GameItem {

    private String name;
    private int imgRes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }
}
