// Stand-in for PhotoMovie (com.hw.photomovie): the transition in which the next photo slides in over the current
// one, from the offset (a2 - a1, a4 - a3) of frame sizes to the centre; g() makes it come from the other side.
package com.hw.photomovie.h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class w extends MovieSegment {
    private float fromX;
    private float fromY;

    public w(float a1, float a2, float a3, float a4, float a5, float a6, int duration) {
        super(duration);
        fromX = a2 - a1;
        fromY = a4 - a3;
    }

    public w(float a1, float a2, float a3, float a4, float a5, int duration) {
        super(duration);
        fromX = a2 - a1;
        fromY = a4 - a3;
    }

    /** Reverses the direction the next photo comes from. */
    public w g() {
        fromX = -fromX;
        fromY = -fromY;
        return this;
    }

    @Override
    public boolean takesNewPhoto() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, float progress, Bitmap current, Bitmap next) {
        canvas.drawColor(Color.BLACK);
        drawPhoto(canvas, current, false, 1f, 0f, 0f, 255);
        float rest = 1f - progress;
        drawPhoto(canvas, next, false, 1f, fromX * rest, fromY * rest, 255);
    }
}
