/*
 * Holds one template text and its style as plain mutable fields; SnapshotTextItem extends it with
 * a placement, and CustomData carries a list of these. No method applies the style or enforces the
 * limits, so content longer than wordLimit or rowLimit is stored unchanged.
 */
package com.ut.client.model.make;

/**
 * A text of the template with its style.
 */
public class TextItem {

    private String name;
    private String content;
    private int fontSize;
    /**
     * Colour is kept as an unparsed string; its format is decided by the reader.
     */
    private String fontColor;
    /**
     * wordLimit and rowLimit default to 0 when unset; this class gives 0 no special meaning.
     */
    private int wordLimit;
    /**
     * align, valign and direction are plain ints whose values this class does not define.
     */
    private int align;
    private int valign;
    private int rowLimit;
    private int direction;
    private String fontUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public int getWordLimit() {
        return wordLimit;
    }

    public void setWordLimit(int wordLimit) {
        this.wordLimit = wordLimit;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getValign() {
        return valign;
    }

    public void setValign(int valign) {
        this.valign = valign;
    }

    public int getRowLimit() {
        return rowLimit;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }
}
