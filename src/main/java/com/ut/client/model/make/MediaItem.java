/*
 * Describes one item an animation moves as plain mutable fields. It holds two separate centre
 * pairs and an optional list of FrameItem placements, and nothing here chooses between them or
 * checks that the list length matches the animation's frame range.
 */
package com.ut.client.model.make;

import com.ut.client.model.FrameItem;
import java.util.ArrayList;

/**
 * A media (or text) an animation moves: its name, fixed placement (fractions) and optional per-frame placements.
 */
public class MediaItem {

    private String name;
    /**
     * centreX and centreY are a different pair from locationCentreX and locationCentreY; neither
     * is derived from the other.
     */
    private float centreX;
    private float centreY;
    private float locationCentreX;
    private float locationCentreY;
    private float width;
    private float height;
    /**
     * Null, not empty, when no per-frame placements are given; the list is returned by reference,
     * so changes made through it show in this item.
     */
    private ArrayList<FrameItem> frames;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getCentreX() {
        return centreX;
    }

    public void setCentreX(float centreX) {
        this.centreX = centreX;
    }

    public float getCentreY() {
        return centreY;
    }

    public void setCentreY(float centreY) {
        this.centreY = centreY;
    }

    public float getLocationCentreX() {
        return locationCentreX;
    }

    public void setLocationCentreX(float locationCentreX) {
        this.locationCentreX = locationCentreX;
    }

    public float getLocationCentreY() {
        return locationCentreY;
    }

    public void setLocationCentreY(float locationCentreY) {
        this.locationCentreY = locationCentreY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public ArrayList<FrameItem> getFrames() {
        return frames;
    }

    public void setFrames(ArrayList<FrameItem> frames) {
        this.frames = frames;
    }
}
