package com.ut.client.model.make;

/**
 * A text box of a snapshot: a template text with its placement (fractions of the template).
 */
public class SnapshotTextItem extends TextItem {

    private float centreX;
    private float centreY;
    private float width;
    private float height;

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
