// Stand-in for PhotoMovie (com.hw.photomovie): the photo fitted inside the frame on a background colour.
package com.hw.photomovie.h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class e_2 extends MovieSegment {
    private int backgroundColor = Color.BLACK;

    public e_2(int duration) {
        super(duration);
    }

    /** setBackgroundColor */
    public e_2 a(int color) {
        backgroundColor = color;
        return this;
    }

    @Override
    public void draw(Canvas canvas, float progress, Bitmap current, Bitmap next) {
        canvas.drawColor(backgroundColor);
        drawPhoto(canvas, current, true, 1f, 0f, 0f, 255);
    }
}
