/*
 * Holds one animation entry as plain mutable fields: a frame range, start and end values for each
 * animated property, enter and exit transitions with their own frame ranges, and the lists of
 * items it moves. Nothing here interpolates, validates or orders these values, so a start frame
 * after the end frame, or start and end values left at their 0 defaults, are kept as given.
 */
package com.ut.client.model.make;

import java.util.ArrayList;

/**
 * One animation of animation.json: the frames it covers, its type (1 rotate, 2 zoom, 4 move,
 * 8 blur, 16 alpha) with start/end values, enter/exit transitions and the media (or texts) it moves.
 */
public class AnimationItem {

    /**
     * The listed type values are distinct powers of two; any other int is stored without a check.
     */
    private int type;
    /**
     * startFrame and endFrame are not checked against each other or against the enter and exit
     * frame ranges.
     */
    private int startFrame;
    private int endFrame;
    /**
     * This centre is stored apart from each MediaItem's own centre fields, and nothing here
     * chooses between them.
     */
    private float centreX;
    private float centreY;
    private float startAngle;
    private float endAngle;
    /**
     * Start and end values for the zoom type; like the other start/end pairs they default to 0f
     * when never set.
     */
    private float startRatio;
    private float endRatio;
    /**
     * Move coordinates are kept as unparsed strings, unlike the float pairs around them; their
     * format is decided by the code that reads them.
     */
    private String startCoordinate;
    private String endCoordinate;
    private float startBlur;
    private float endBlur;
    private float startAlpha;
    private float endAlpha;
    /**
     * Enter and exit transitions carry their own type and frame range, independent of the main
     * type and range; all default to 0.
     */
    private int enterType;
    private int enterStartFrame;
    private int enterEndFrame;
    private int exitType;
    private int exitStartFrame;
    private int exitEndFrame;
    /**
     * Both lists are stored and returned by reference and stay null, not empty, until set, so a
     * reader has to check for null before iterating.
     */
    private ArrayList<MediaItem> media;
    /**
     * Texts use the same MediaItem type as media, so they share its name, placement and per-frame
     * fields.
     */
    private ArrayList<MediaItem> text;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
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

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public float getStartRatio() {
        return startRatio;
    }

    public void setStartRatio(float startRatio) {
        this.startRatio = startRatio;
    }

    public float getEndRatio() {
        return endRatio;
    }

    public void setEndRatio(float endRatio) {
        this.endRatio = endRatio;
    }

    public String getStartCoordinate() {
        return startCoordinate;
    }

    public void setStartCoordinate(String startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public String getEndCoordinate() {
        return endCoordinate;
    }

    public void setEndCoordinate(String endCoordinate) {
        this.endCoordinate = endCoordinate;
    }

    public float getStartBlur() {
        return startBlur;
    }

    public void setStartBlur(float startBlur) {
        this.startBlur = startBlur;
    }

    public float getEndBlur() {
        return endBlur;
    }

    public void setEndBlur(float endBlur) {
        this.endBlur = endBlur;
    }

    public float getStartAlpha() {
        return startAlpha;
    }

    public void setStartAlpha(float startAlpha) {
        this.startAlpha = startAlpha;
    }

    public float getEndAlpha() {
        return endAlpha;
    }

    public void setEndAlpha(float endAlpha) {
        this.endAlpha = endAlpha;
    }

    public int getEnterType() {
        return enterType;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public int getEnterStartFrame() {
        return enterStartFrame;
    }

    public void setEnterStartFrame(int enterStartFrame) {
        this.enterStartFrame = enterStartFrame;
    }

    public int getEnterEndFrame() {
        return enterEndFrame;
    }

    public void setEnterEndFrame(int enterEndFrame) {
        this.enterEndFrame = enterEndFrame;
    }

    public int getExitType() {
        return exitType;
    }

    public void setExitType(int exitType) {
        this.exitType = exitType;
    }

    public int getExitStartFrame() {
        return exitStartFrame;
    }

    public void setExitStartFrame(int exitStartFrame) {
        this.exitStartFrame = exitStartFrame;
    }

    public int getExitEndFrame() {
        return exitEndFrame;
    }

    public void setExitEndFrame(int exitEndFrame) {
        this.exitEndFrame = exitEndFrame;
    }

    public ArrayList<MediaItem> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<MediaItem> media) {
        this.media = media;
    }

    public ArrayList<MediaItem> getText() {
        return text;
    }

    public void setText(ArrayList<MediaItem> text) {
        this.text = text;
    }
}
