/*
 * Stores one frame's placement as seven float fields with no checks, so out-of-range fractions or
 * negative sizes are kept as given. MediaItem keeps a list of these as its per-frame placements.
 */
package com.ut.client.model;

/**
 * Placement of a media in one frame: centre, size (fractions of the frame), angle, alpha and blur.
 */
public class FrameItem {

    /**
     * Every field defaults to 0f, so an item built without setters has zero width, zero height and
     * zero alpha.
     */
    private float locationCentreX;
    private float locationCentreY;
    private float width;
    private float height;
    /**
     * Nothing here converts the angle or fixes its unit.
     */
    private float angle;
    private float alpha;
    private float blur;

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

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getBlur() {
        return blur;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }
}
