/*
 * Holds one picture slot of a snapshot as plain mutable fields with no checks; centre, width and
 * height are not clamped, so values outside 0 to 1 are kept as given.
 */
package com.ut.client.model.make;

/**
 * A picture slot of a snapshot: placement (fractions of the template) and its demo image.
 */
public class SnapshotMediaItem {

    private String name;
    /**
     * A string reference to the slot's sample image; null until set, and nothing here loads it.
     */
    private String demoImage;
    private float centreX;
    private float centreY;
    private float width;
    private float height;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDemoImage() {
        return demoImage;
    }

    public void setDemoImage(String demoImage) {
        this.demoImage = demoImage;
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
}
