/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget): one thumb of a RangeSeekBar, its value and the
 * text shown above it (c(text) sets that text).
 */
package com.jaygoo.widget;

public class SeekBar {

    private final RangeSeekBar owner;
    float value;
    String indicatorText = "";

    SeekBar(RangeSeekBar owner, float value) {
        this.owner = owner;
        this.value = value;
    }

    /** Sets the text shown above the thumb. */
    public void c(String text) {
        indicatorText = text == null ? "" : text;
        owner.invalidate();
    }
}
